/*
 * Units a pattern size can be given in: Stitch, Inch, Centimeter.
 */
package pl.brinevel.framework;

public enum PatternSizeUnit
{
    Stitch, Inch, Centimeter
}
