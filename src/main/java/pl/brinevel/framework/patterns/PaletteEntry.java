/*
 * Palette slot pairing a thread color with stitched/stitching flags, an id and a count. Entries
 * built from a color get a fresh id from IdGenerator, while the no-argument constructor leaves the
 * id at 0. clone keeps the id and copies the thread color into a new ThreadColor.
 */
package pl.brinevel.framework.patterns;

import pl.brinevel.framework.IdGenerator;
import pl.brinevel.framework.threads.ThreadColor;

public class PaletteEntry
{
    private ThreadColor _ThreadColor;
    private boolean _Stitched;
    private boolean _Stitching;

    protected int _Id;
    protected long _Count;

    protected PaletteEntry() {
        _Count = 0;
        _ThreadColor = null;
        _Id = 0;
        _Stitched = false;
        _Stitching = false;
    }

    protected PaletteEntry(ThreadColor Color) {
        _Count = 0;
        _Id = 0;
        _Stitched = false;
        _Stitching = false;
        _ThreadColor = Color;
        _Id = IdGenerator.getId();
    }

    public int getId()
    {
        return _Id;
    }

    public long getCount()
    {
        return _Count;
    }

    public ThreadColor getThreadColor()
    {
        return _ThreadColor;
    }

    public void setThreadColor(ThreadColor Value)
    {
        // A null color is ignored, so an entry set up with a color keeps a non-null one.
        if (Value != null)
            _ThreadColor = Value;
    }

    public boolean getStitched()
    {
        return _Stitched;
    }

    public void setStitched(boolean Value)
    {
        _Stitched = Value;
    }

    public boolean getStitching()
    {
        return _Stitching;
    }

    public void setStitching(boolean Value)
    {
        _Stitching = Value;
    }

    /**
     * The copy keeps the same id, so getById finds the matching entry in a cloned palette.
     */
    protected PaletteEntry clone()
    {
        PaletteEntry pe = new PaletteEntry();
        pe._Count = _Count;
        pe._Id = _Id;
        pe._Stitched = _Stitched;
        pe._Stitching = _Stitching;
        pe._ThreadColor = new ThreadColor(_ThreadColor.getName(), _ThreadColor.getPaletteName(), _ThreadColor.getR(),
                _ThreadColor.getG(), _ThreadColor.getB());
        return pe;
    }
}
