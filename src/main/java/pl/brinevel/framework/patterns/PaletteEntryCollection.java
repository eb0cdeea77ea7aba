/*
 * Ordered list of palette entries whose positions are the 0-based form of the 1-based color values
 * that layers store. When a pattern is attached, remove and merge tell it first so it can renumber
 * colors before the list changes. getById searches linearly for an entry's id. clone copies each
 * entry with its id for a destination pattern.
 */
package pl.brinevel.framework.patterns;

import java.util.ArrayList;

import pl.brinevel.framework.threads.ThreadColor;

public class PaletteEntryCollection
{
    protected Pattern _Pattern = null;
    private ArrayList<PaletteEntry> _List = new ArrayList<PaletteEntry>();

    protected PaletteEntryCollection()
    {
    }

    /**
     * Empties the list without telling the pattern, unlike clear.
     */
    protected void clearFast()
    {
        _List.clear();
    }

    public int getCount()
    {
        return _List.size();
    }

    public PaletteEntry get(int Index)
    {
        return _List.get(Index);
    }

    public void clear()
    {
        // Removes from the end through remove, so the pattern hears of each removal while the
        // other indices stay the same.
        for (int i = _List.size() - 1; i >= 0; i--)
            remove(i);
    }

    public void add(ThreadColor Color)
    {
        if (Color != null)
        {
            PaletteEntry Entry = new PaletteEntry(Color);
            _List.add(Entry);
        }
    }

    public void remove(int Index)
    {
        if (Index >= 0 && Index < this.getCount())
        {
            // The pattern is told while the entry is still at Index, before the list shifts.
            if (_Pattern != null)
                _Pattern.clearColor(Index);

            _List.remove(Index);
        }
    }

    public void merge(int Index, int MergedIndex)
    {
        // Out-of-range indices and merging an entry into itself are ignored.
        if ((Index >= 0) && (Index < getCount()) &&
                (MergedIndex >= 0) && (MergedIndex < getCount()) &&
                (Index != MergedIndex))
        {
            if (_Pattern != null)
                _Pattern.mergeColors(Index, MergedIndex);

            // Removing the merged entry shifts higher colors down through the same path as remove.
            remove(MergedIndex);
        }
    }

    public int getById(int Id)
    {
        // Returns the list position of the first entry with Id, or -1 when there is none.
        int Result = -1;
        boolean Found = false;
        for (int i = 0; (i < _List.size()) && !Found; i++)
            if (_List.get(i)._Id == Id)
            {
                Found = true;
                Result = i;
            }
        return Result;
    }

    protected PaletteEntryCollection clone(Pattern DestinationPattern)
    {
        PaletteEntryCollection Result = new PaletteEntryCollection();
        Result._Pattern = DestinationPattern;

        for (int i = 0; i < _List.size(); i++)
            Result._List.add(_List.get(i).clone());

        return Result;
    }
}
