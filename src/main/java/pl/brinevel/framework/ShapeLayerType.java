/*
 * Three shape layer kinds: Line, Rectangle and Ellipse.
 */
package pl.brinevel.framework;

public enum ShapeLayerType
{
    Line,
    Rectangle,
    Ellipse
}
