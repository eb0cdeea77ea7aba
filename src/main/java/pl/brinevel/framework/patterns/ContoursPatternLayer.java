/*
 * Layer that keeps a list of contour segments in layer coordinates, each colored by a 1-based
 * palette index. insertEntry checks each new segment against the pattern's palette and clips it to
 * the layer size. getEntryTrimmedToPattern shifts a segment by the layer offset and clips it to
 * the pattern. setSize rescales the stored segments. clearColor and mergeColors renumber colors
 * after palette changes.
 */
package pl.brinevel.framework.patterns;

import java.util.ArrayList;

public class ContoursPatternLayer extends PatternLayer
{
    private ArrayList<ContoursEntry> _Entries = null;

    public ContoursPatternLayer(String Name)
    {
        super(Name);
        _Entries = new ArrayList<ContoursEntry>();
    }

    public ContoursPatternLayer()
    {
        this("");
    }

    public int getEntriesCount()
    {
        return ((_Entries != null) ? _Entries.size() : 0);
    }

    /**
     * Returns a copy, so changes made by the caller do not reach the stored list; returns null for
     * an index out of range.
     */
    public ContoursEntry getEntry(int Index)
    {
        ContoursEntry Result = null;
        if ((Index >= 0) && (Index < _Entries.size()))
        {
            Result = new ContoursEntry();
            ContoursEntry Entry = _Entries.get(Index);
            Result.setX1(Entry.getX1());
            Result.setX2(Entry.getX2());
            Result.setY1(Entry.getY1());
            Result.setY2(Entry.getY2());
            Result.setLineHeight(Entry.getLineHeight());
            Result.setColor(Entry.getColor());
        }
        return Result;
    }

    /**
     * Moves the segment by the layer's _X/_Y into pattern coordinates and clips it to 0..width and
     * 0..height. Gives null with no pattern, for a bad index, or when nothing is left inside.
     */
    public ContoursEntry getEntryTrimmedToPattern(int Index)
    {
        ContoursEntry Result = null;
        if (_Pattern != null)
        {
            if ((Index >= 0) && (Index < _Entries.size()))
            {
                Result = new ContoursEntry();
                ContoursEntry Entry = _Entries.get(Index);
                Result.setX1(Entry.getX1() + _X);
                Result.setX2(Entry.getX2() + _X);
                Result.setY1(Entry.getY1() + _Y);
                Result.setY2(Entry.getY2() + _Y);
                Result.setLineHeight(Entry.getLineHeight());
                Result.setColor(Entry.getColor());

                Result = ContoursEntry.trimEntry(Result, 0, 0, _Pattern.getWidth(), _Pattern.getHeight());
            }
        }
        return Result;
    }

    public void addEntry(ContoursEntry Entry)
    {
        // New entries go to the front, so index 0 is always the latest one added.
        insertEntry(0, Entry);
    }

    /**
     * A segment is stored only when the layer has a pattern, the color is in 1..palette count, and
     * the line height is above 0. Segments inside the layer are copied; others are clipped, e.g.
     * on a 100x50 layer (-10,25)-(50,25) becomes (0,25)-(50,25). Segments that fail a check, or
     * that are a single point, are dropped without notice.
     */
    public void insertEntry(int Index, ContoursEntry Entry)
    {
        boolean OK = false;
        if (Entry != null)
            if ((Index >= 0) && (Index <= getEntriesCount()))
                if ((_Pattern != null) && (Entry.getColor() > 0) && (Entry.getColor() <= _Pattern.getPaletteEntries().getCount()) && (Entry.getLineHeight() > 0))
                    if ((Entry.getX1() >= 0) && (Entry.getX1() <= _Width) &&
                        (Entry.getX2() >= 0) && (Entry.getX2() <= _Width) &&
                        (Entry.getY1() >= 0) && (Entry.getY1() <= _Height) &&
                        (Entry.getY2() >= 0) && (Entry.getY2() <= _Height))
                    {
                        ContoursEntry NewEntry = new ContoursEntry();
                        NewEntry.setX1(Entry.getX1());
                        NewEntry.setX2(Entry.getX2());
                        NewEntry.setY1(Entry.getY1());
                        NewEntry.setY2(Entry.getY2());
                        NewEntry.setLineHeight(Entry.getLineHeight());
                        NewEntry.setColor(Entry.getColor());
                        Entry = NewEntry;
                        OK = true;
                    }
                    else
                    {
                        ContoursEntry NewEntry = ContoursEntry.trimEntry(Entry, 0, 0, _Width, _Height);
                        if (NewEntry != null)
                        {
                            Entry = NewEntry;
                            OK = true;
                        }
                    }

        if (OK)
            if ((Entry.getX1() != Entry.getX2()) || (Entry.getY1() != Entry.getY2()))
                _Entries.add(Index, Entry);
    }

    public void removeEntry(int Index)
    {
        if ((Index >= 0) && (Index < _Entries.size()))
            _Entries.remove(Index);
    }

    public void setSize(int Width, int Height)
    {
        // Endpoints scale by new size over old size; e.g. width 100 to 200 doubles every X. Stored
        // entries are changed in place.
        double Ax = (double)Width / _Width;
        double Ay = (double)Height / _Height;

        _Width = Width;
        _Height = Height;

        for (int i = 0; i < _Entries.size(); i++)
        {
            ContoursEntry Entry = _Entries.get(i);
            Entry.setX1(Entry.getX1() * Ax);
            Entry.setX2(Entry.getX2() * Ax);
            Entry.setY1(Entry.getY1() * Ay);
            Entry.setY2(Entry.getY2() * Ay);
        }
    }

    /**
     * Colors are 1-based, so palette index Index matches color Index+1. Segments of that color are
     * removed and higher colors move down by one to keep pointing at the same palette entries.
     * Example: removing index 1 drops color 2 and turns color 3 into 2. The loop runs backward so
     * removals do not skip entries.
     */
    protected void clearColor(int Index)
    {
        for (int i = _Entries.size() - 1; i >= 0; i--)
        {
            if (_Entries.get(i).getColor() == Index + 1)
                _Entries.remove(i);
            else if (_Entries.get(i).getColor() > Index + 1)
                _Entries.get(i).setColor(_Entries.get(i).getColor() - 1);
        }
    }

    /**
     * Only relabels segments. Afterwards no segment carries MergedIndex+1, so a later clearColor
     * for that index removes none of them and only shifts the higher colors.
     */
    protected void mergeColors(int Index, int MergedIndex)
    {
        for (int i = 0; i < _Entries.size(); i++)
        {
            if (_Entries.get(i).getColor() == MergedIndex + 1)
                _Entries.get(i).setColor(Index + 1);
        }
    }

    public boolean canMove()
    {
        return true;
    }

    public boolean canResize()
    {
        return true;
    }

    /**
     * The entries are copied one by one, so the clone and this layer can change their segments
     * separately; the clone belongs to DestinationPattern.
     */
    protected PatternLayer clone(Pattern DestinationPattern)
    {
        ContoursPatternLayer Result = new ContoursPatternLayer();
        Result._Id = _Id;
        Result._Name = _Name;
        Result._X = _X;
        Result._Y = _Y;
        Result._Active = _Active;
        Result._Pattern = DestinationPattern;
        Result._Width = _Width;
        Result._Height = _Height;

        for (int i = 0; i < _Entries.size(); i++)
        {
            ContoursEntry Entry = new ContoursEntry();
            ContoursEntry ToClone = _Entries.get(i);
            Entry.setX1(ToClone.getX1());
            Entry.setX2(ToClone.getX2());
            Entry.setY1(ToClone.getY1());
            Entry.setY2(ToClone.getY2());
            Entry.setLineHeight(ToClone.getLineHeight());
            Entry.setColor(ToClone.getColor());
            Result._Entries.add(Entry);
        }

        return Result;
    }

}
