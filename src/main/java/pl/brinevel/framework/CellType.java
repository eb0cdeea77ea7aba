/*
 * Four cell kinds; CellPatternLayer reports FullStitch by default.
 */
package pl.brinevel.framework;

public enum CellType
{
    Unknown, FullStitch, HalfStitchRight, HalfStitchLeft
}
