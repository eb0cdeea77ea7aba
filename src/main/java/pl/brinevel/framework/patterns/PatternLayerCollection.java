package pl.brinevel.framework.patterns;

import java.util.ArrayList;

/**
 * Collection of layers.
 * 
 */
public class PatternLayerCollection {

    // Items
    private ArrayList<PatternLayer> _List = null;
	
	// Parent pattern
	protected Pattern _Pattern = null;
	
	/**
	 * Constructor.
	 */
	public PatternLayerCollection() {
		_List = new ArrayList<PatternLayer>();
	}
	
	/**
	 * Gets number of items
	 * @return Number of items
	 */
	public int getCount() {
		return _List.size();
	}
	
	/**
	 * Gets item of given index
	 * @param Index Index of item
	 * @return Item of given index
	 */
	public PatternLayer get(int Index) {
		if (Index >= 0 && Index < getCount()) {
			return _List.get(Index);
		}
		return null;
	}

	/**
	 * Clears list
	 */
	public void clear() {
		_List.clear();
		
		// Removing all layers also empties the palette of the attached pattern.
		if (_Pattern != null) _Pattern.getPaletteEntries().clearFast();
	}
	
	/**
	 * Adds item to list
	 * @param Item Item to add
	 */
	public void add(PatternLayer Item) {
		if (Item != null) {
			Item._Pattern = _Pattern;
			// New layers go to index 0, the top, so in Pattern.get they cover existing layers.
			_List.add(0, Item);
			if (_Pattern != null) _Pattern.refreshColorCount();
		}
	}
	
	/**
	 * Inserts item to list
	 * @param Index Index of insertion
	 * @param Item Item to add
	 */
	public void insert(int Index, PatternLayer Item) {
		if (Item != null) {
			// Index may equal the count, which appends at the bottom. Other out-of-range indexes
			// are ignored.
			if (Index >= 0 && Index <= getCount()) {
				// The layer is attached to this collection's pattern before colours are recounted.
				Item._Pattern = _Pattern;
				_List.add(Index, Item);
				if (_Pattern != null) _Pattern.refreshColorCount();
			}
		}
	}
	
	/**
	 * Removes item from list 
	 * @param Index Index of deleted item
	 */
	public void remove(int Index) {
		if (Index >= 0 && Index < getCount()) {
			_List.remove(Index);
			if (_Pattern != null) _Pattern.refreshColorCount();
		}
	}
	
	/**
	 * Moves item to another position on list
	 * @param Index Index of moved item
	 * @param NewIndex New index of item
	 */
	public void move(int Index, int NewIndex) {
		if (Index >= 0 && Index < getCount()) {
			// NewIndex counts positions after the removal. Moving 0 to 2 in [A, B, C] gives [B, C,
			// A].
			if (NewIndex >= 0 && NewIndex < getCount()) {
				PatternLayer Item = _List.get(Index);
				_List.remove(Index);
				_List.add(NewIndex, Item);
				if (_Pattern != null) _Pattern.refreshColorCount();
			}
		}
	}
	
	/**
	 * Gets index of item by identifier
	 * @param Id Identifier of item
	 * @return Index of item
	 */
	public int getById(int Id) {
		int Index = -1;
		boolean Found = false;
		for (int i = 0; i < _List.size() && ! Found; i++) {
			// The first matching layer wins, and -1 is returned when none matches.
			if (_List.get(i)._Id == Id) {
				Index = i;
				Found = true;
			}
		}
		return Index;
	}
	
	/**
	 * Gets index of item by name
	 * @param Name Name of item
	 * @return Index of item
	 */
	public int getByName(String Name) {
		int Index = -1;
		boolean Found = false;
		for (int i = 0; i < _List.size() && ! Found; i++) {
			// Names are compared after trimming and are case-sensitive. A null Name throws
			// NullPointerException once the list is non-empty.
			if (_List.get(i).getName().trim().equals(Name.trim())) {
				Index = i;
				Found = true;
			}
		}
		return Index;
	}
	
	/**
	 * Creates copy of collection attached to given pattern.
	 * @param DestinationPattern Target pattern
	 * @return PatternLayerCollection
	 */
	protected PatternLayerCollection clone(Pattern DestinationPattern) {
		PatternLayerCollection list = new PatternLayerCollection();
		list._Pattern = DestinationPattern;
		for (int i = 0; i < _List.size(); i++) {
			// Layers are added straight to the list, so the copy keeps the source order and no
			// recount runs while copying.
			list._List.add(_List.get(i).clone(DestinationPattern));
		}
		return list;
	}
}
