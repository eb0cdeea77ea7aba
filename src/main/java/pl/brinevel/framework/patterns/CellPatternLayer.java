/*
 * Base for layers that store one color value per cell, where the value is a 1-based index into the
 * owning pattern's palette. Activation, resizing and moving go to PatternLayer first and then ask
 * the pattern to recount colors. The base getValue and getCellType return fixed values and the
 * setters do nothing. set writes only when canDraw() allows it.
 */
package pl.brinevel.framework.patterns;

import pl.brinevel.framework.CellType;

public abstract class CellPatternLayer extends PatternLayer
{

    public CellPatternLayer()
    {
    }

    public CellPatternLayer(String Name)
    {
        super(Name);
    }

    public void setActive(boolean Value)
    {
        // The base state is updated first, so the recount sees the new activity; nothing is
        // recounted while the layer has no pattern.
        super.setActive(Value);
        if (_Pattern != null)
            _Pattern.refreshColorCount();
    }

    public void setSize(int Width, int Height)
    {
        super.setSize(Width, Height);

        // A layer that cannot resize leaves the counts alone, since its cells are unchanged.
        if (canResize())
            if (_Pattern != null)
                _Pattern.refreshColorCount();
    }

    public void setPosition(int X, int Y)
    {
        super.setPosition(X, Y);

        if (canMove())
            if (_Pattern != null)
                _Pattern.refreshColorCount();
    }

    /**
     * Returns 0 in every cell, which getPaletteEntry treats as no color.
     */
    public int getValue(int X, int Y)
    {
        int Result = 0;
        return Result;
    }

    public void setValue(int X, int Y, int Value)
    {
    }

    public CellType getCellType(int X, int Y)
    {
        CellType Result = CellType.FullStitch;
        return Result;
    }

    public void setCellType(int X, int Y, CellType Value)
    {
    }

    public int get(int X, int Y)
    {
        return getValue(X, Y);
    }

    public void set(int X, int Y, int Value)
    {
        if (canDraw())
        {
            setValue(X, Y, Value);
        }
    }

    // Cell values are 1-based palette indices; 0 means no color
    public PaletteEntry getPaletteEntry(int X, int Y)
    {
        PaletteEntry Result = null;

        if (_Pattern != null)
        {
            int Index = get(X, Y);
            // Example: with 5 palette entries, a value of 3 gives entry 2; values of 0, below 0 or
            // above 5 give null.
            if (Index > 0 && Index <= _Pattern.getPaletteEntries().getCount())
            {
                Result = _Pattern.getPaletteEntries().get(Index - 1);
            }
        }

        return Result;
    }
}
