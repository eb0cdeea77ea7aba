/*
 * Two dithering choices: FloydSteinberg or NoDithering.
 */
package pl.brinevel.framework;

public enum DitheringMode
{
    FloydSteinberg, NoDithering
}
