package pl.brinevel.framework.patterns;

import java.util.ArrayList;
import java.util.Date;

import pl.brinevel.framework.CellType;
import pl.brinevel.framework.PatternSizeUnit;

/**
 * Class representing pattern. In addition to name, author and other fields
 * define information about the name and scheme of colors and layers.
 * 
 */
public class Pattern {

	// Pattern layers (from top to bottom)
	private PatternLayerCollection _Layers = null;
	
	// Pattern palette
	private PaletteEntryCollection _PaletteEntries = null;
	
	// Pattern size
	private int _Width = 0;
	private int _Height = 0;
	
	// Pattern general info
	private String _PatternTitle = "";
	private String _PatternAuthor = "";
	private String _PatternNumber = "";
	private String _PatternCode = "";
	private String _PatternDescription = "";
	private String _PatternApplication = "";
	private Date _PatternCreationDate = new Date();
	private Date _PatternModificationDate = new Date();
	
	// Pattern size unit
	private double _FabricDensity = 0;
	private PatternSizeUnit _PatternSizeUnit = PatternSizeUnit.Stitch;
	
	// Stitching
	private boolean _Stitching = false;
	
	// Marker
	private boolean _ShowMarker = false;
	private int _MarkerX = 0;
	private int _MarkerY = 0;
	
	// Versions
	private ArrayList<Pattern> _Versions = new ArrayList<Pattern>();
	
	// Stitched items
	public boolean[] StitchedItems = null;
	public boolean ShowStitchedItems = false;	
	
	// Last zoom & scroll
	public double Zoom = 1.0;
	public int ScrollX = 0;
	public int ScrollY = 0;
	
	/**
	 * Empty pattern constructor.
	 */
	private Pattern() {
	}
	
	/**
	 * Pattern constructor.
	 */
	public Pattern(int Width, int Height) {
		_PaletteEntries = new PaletteEntryCollection();
		_PaletteEntries._Pattern = this;
		_Width = Width;
		_Height = Height;
		_Layers = new PatternLayerCollection();
		_Layers._Pattern = this;
		// One flag per cell in row-major order: cell (x, y) sits at y * width + x, so (1, 2) in a
		// 4-wide pattern is slot 9.
		StitchedItems = new boolean[_Width * _Height];
	}
	
	/**
	 * Clears all usages of the given color in each layer.
	 * @param Index Index of clearing color
	 */
	@SuppressWarnings("synthetic-access")
	protected void clearColor(int Index) {
		// Index is a zero-based palette position, while layers store it as Index + 1. An index
		// outside the palette leaves every layer unchanged.
		if (Index >= 0 && Index < _PaletteEntries.getCount()) {
			for (int i = 0; i < _Layers.getCount(); i++) {
				_Layers.get(i).clearColor(Index);
			}
		}
	}
	
	/**
	 * Merges two colors in every layer.
	 * @param Index New index of all usages
	 * @param MergedIndex Index of all usages which will become Index
	 */
	@SuppressWarnings("synthetic-access")
	protected void mergeColors(int Index, int MergedIndex) {
		if (Index >= 0 && Index < _PaletteEntries.getCount()) {
			if (MergedIndex >= 0 && MergedIndex < _PaletteEntries.getCount()) {
				// Merging a colour into itself is skipped.
				if (Index != MergedIndex) {
					for (int i = 0; i < _Layers.getCount(); i++) {
						_Layers.get(i).mergeColors(Index, MergedIndex);
					}
				}
			}
		}
	}
	
	/**
	 * Computes number of occurrences of every color in pattern and update it in palette.
	 */
	@SuppressWarnings("synthetic-access")
	protected void refreshColorCount() {
		// Clear counters
		for (int i = 0; i < _PaletteEntries.getCount(); i++) {
			// Counters are reset first so the recount below does not add to earlier totals.
			_PaletteEntries.get(i)._Count = 0;
		}
		
		// Each cell counts once, and only for its top visible colour. Empty cells and values
		// outside the palette add nothing.
		for (int y = 0; y < _Height; y++) {
			for (int x = 0; x < _Width; x++) {
				PaletteEntry paletteEntry = getPaletteEntry(x, y);
				if (paletteEntry != null) paletteEntry._Count++;
			}
		}
	}
	
	// Properties
	
	/**
	 * Gets color index of given position in pattern.
	 * @param X X-position in pattern
	 * @param Y Y-position in pattern
	 * @return Top color index in layers
	 */
	@SuppressWarnings("synthetic-access")
	public int get(int X, int Y) {
		int Value = 0;
		// Positions outside the pattern read as 0, the same value as an empty cell.
		if (X < 0 || Y < 0) return Value;
		if (X >= _Width || Y >= _Height) return Value;
		
		int i = 0;
		// Layers run top first. The first active CellPatternLayer that gives a non-zero value
		// wins, and 0 lets lower layers show through. Other layer kinds are skipped.
		while (Value == 0 && i < _Layers.getCount()) {
			if (_Layers.get(i).getActive()) {
				if (_Layers.get(i) instanceof CellPatternLayer) {
					CellPatternLayer cellPatternLayer = (CellPatternLayer)_Layers.get(i);
					// Pattern coordinates are shifted by the layer's top-left corner. For a layer
					// at (2, 3), pattern cell (5, 5) is read as (3, 2).
					Value = cellPatternLayer.get(X - cellPatternLayer.getX(), Y - cellPatternLayer.getY());
				}
			}
			i++;
		}
		return Value;
	}
	
	/**
	 * Gets color index of given position in given layer.
	 * @param X X-position in pattern
	 * @param Y Y-position in pattern
	 * @param LayerNum Layer number in layers list
	 * @return Color index in given layer
	 */
	@SuppressWarnings("synthetic-access")
	public int get(int X, int Y, int LayerNum) {
		int Value = 0;
		
		// A single-layer read: an out-of-range position or index, an inactive layer, or a non-cell
		// layer gives 0.
		if (X >= 0 && Y >= 0 && X < _Width && Y < _Height && LayerNum >= 0 && LayerNum < _Layers.getCount()) {
			PatternLayer layer = _Layers.get(LayerNum);
			if (layer.getActive()) {
				if (layer instanceof CellPatternLayer) {
					CellPatternLayer cellPatternLayer = (CellPatternLayer)layer;
					Value = cellPatternLayer.get(X - cellPatternLayer.getX(), Y - cellPatternLayer.getY());
				}
			}
		}
		
		return Value;
	}
	
	/**
	 * Gets cell type of given position in given layer.
	 * @param X X-position in pattern
	 * @param Y Y-position in pattern
	 * @param LayerNum Layer number in layers list
	 * @return Cell type in given layer
	 */
	public CellType getCellType(int X, int Y, int LayerNum) {
		// Unknown is returned for out-of-range input, inactive layers and layers that are not
		// CellPatternLayer.
		CellType Value = CellType.Unknown;
		
		if (X >= 0 && Y >= 0 && X < _Width && Y < _Height && LayerNum >= 0 && LayerNum < _Layers.getCount()) {
			PatternLayer layer = _Layers.get(LayerNum);
			if (layer.getActive()) {
				if (layer instanceof CellPatternLayer) {
					CellPatternLayer cellPatternLayer = (CellPatternLayer)layer;
					Value = cellPatternLayer.getCellType(X - cellPatternLayer.getX(), Y - cellPatternLayer.getY());
				}
			}
		}
		
		return Value;
	}
	
	/**
	 * Gets pattern width.
	 * @return Width in stitches
	 */
	public int getWidth() {
		return _Width;
	}

	/**
	 * Sets pattern width.
	 * @param Value Width in stitches
	 */
	public void setWidth(int Value) {
		// A negative width is clamped to 0. Counts are recomputed because cells beyond the new
		// size no longer count.
		int OldWidth = _Width;
		if (Value >= 0) _Width = Value;
		else _Width = 0;
		resizeStitchedItems(OldWidth, _Height);
		refreshColorCount();
	}
	
	
	/**
	 * Gets pattern height.
	 * @return Height in stitches
	 */
	public int getHeight() {
		return _Height;
	}

	/**
	 * Sets pattern height.
	 * @param Value Height in stitches
	 */
	public void setHeight(int Value) {
		// A negative height is clamped to 0, and counts are recomputed as for the width.
		int OldHeight = _Height;
		if (Value >= 0) _Height = Value;
		else _Height = 0;
		resizeStitchedItems(_Width, OldHeight);
		refreshColorCount();
	}

	// Each stitched flag stays with its cell (x, y); cells beyond the old size start unstitched.
	private void resizeStitchedItems(int OldWidth, int OldHeight) {
		boolean[] Items = new boolean[_Width * _Height];
		for (int Y = 0; Y < Math.min(OldHeight, _Height); Y++)
			for (int X = 0; X < Math.min(OldWidth, _Width); X++)
				Items[Y * _Width + X] = StitchedItems[Y * OldWidth + X];
		StitchedItems = Items;
	}
	
	/**
	 * Gets pattern title.
	 * @return Title
	 */
	public String getPatternTitle() {
		return _PatternTitle;
	}

	/**
	 * Sets pattern title.
	 * @param Value Title of pattern
	 */
	public void setPatternTitle(String Value) {
		_PatternTitle = Value;
	}
	
	/**
	 * Gets pattern author.
	 * @return Author
	 */
	public String getPatternAuthor() {
		return _PatternAuthor;
	}

	/**
	 * Sets pattern author.
	 * @param Value Author of pattern
	 */
	public void setPatternAuthor(String Value) {
		_PatternAuthor = Value;
	}
	
	/**
	 * Gets pattern Number.
	 * @return Number
	 */
	public String getPatternNumber() {
		return _PatternNumber;
	}

	/**
	 * Sets pattern number.
	 * @param Value Number of pattern
	 */
	public void setPatternNumber(String Value) {
		_PatternNumber = Value;
	}
	
	/**
	 * Gets pattern code.
	 * @return Code
	 */
	public String getPatternCode() {
		return _PatternCode;
	}

	/**
	 * Sets pattern code.
	 * @param Value Code of pattern
	 */
	public void setPatternCode(String Value) {
		_PatternCode = Value;
	}
	
	/**
	 * Gets pattern description.
	 * @return Description
	 */
	public String getPatternDescription() {
		return _PatternDescription;
	}

	/**
	 * Sets pattern description.
	 * @param Value Description of pattern
	 */
	public void setPatternDescription(String Value) {
		_PatternDescription = Value;
	}
	
	/**
	 * Gets pattern application.
	 * @return Application
	 */
	public String getPatternApplication() {
		return _PatternApplication;
	}

	/**
	 * Sets pattern application.
	 * @param Value Application of pattern
	 */
	public void setPatternApplication(String Value) {
		_PatternApplication = Value;
	}
	
	/**
	 * Gets pattern creation date.
	 * @return Creation date
	 */
	public Date getPatternCreationDate() {
		return _PatternCreationDate;
	}

	/**
	 * Sets pattern creation date.
	 * @param Value Creation date of pattern
	 */
	public void setPatternCreationDate(Date Value) {
		_PatternCreationDate = Value;
	}
	
	/**
	 * Gets pattern modification date.
	 * @return Modification date
	 */
	public Date getPatternModificationDate() {
		return _PatternModificationDate;
	}

	/**
	 * Sets pattern modification date.
	 * @param Value Modification date of pattern
	 */
	public void setPatternModificationDate(Date Value) {
		_PatternModificationDate = Value;
	}
	
	/**
	 * Gets fabric density.
	 * @return Fabric density
	 */
	public double getFabricDensity() {
		return _FabricDensity;
	}

	/**
	 * Sets fabric density.
	 * @param Value Density of fabric
	 */
	public void setFabricDensity(double Value) {
		_FabricDensity = Value;
	}
	
	/**
	 * Gets pattern size unit.
	 * @return Size unit
	 */
	public PatternSizeUnit getPatternSizeUnit() {
		return _PatternSizeUnit;
	}
	
	/**
	 * Sets pattern size unit.
	 * @param Value Unit used to display pattern size
	 */
	public void setPatternSizeUnit(PatternSizeUnit Value) {
		_PatternSizeUnit = Value;
	}
	
	/**
	 * Gets layers collection.
	 * @return Collection of layers
	 */
	public PatternLayerCollection getLayers() {
		return _Layers;
	}
	
	/**
	 * Gets palette entry of given position.
	 * @param x X-position in pattern
	 * @param y Y-position in pattern
	 * @return Palette entry in layers
	 */
	public PaletteEntry getPaletteEntry(int x, int y) {
		int index = get(x, y);
		// Cell values are 1-based palette positions with 0 meaning empty, so value 3 maps to entry
		// 2. A value past the palette end gives null.
		if (index > 0 && index <= _PaletteEntries.getCount()) {
			return _PaletteEntries.get(index - 1);
		}
		return null;
	}
	
	/**
	 * Gets palette entries collection.
	 * @return Collection of palette entries
	 */
	@SuppressWarnings("synthetic-access")
	public PaletteEntryCollection getPaletteEntries() {
		return _PaletteEntries;
	}
	
	/**
	 * Clears pattern.
	 */
	public void clear() {
		// Clearing goes through the collection, which also empties the palette when it is attached
		// to this pattern.
		_Layers.clear();
	}
	
	/**
	 * Clones object.
	 * @return Pattern
	 */
	@Override
	@SuppressWarnings("synthetic-access")
	public Object clone() {		
		// The private constructor leaves palette and layers null. Both are filled below by
		// clone(pattern), so the copies point back at the new pattern.
		Pattern pattern = new Pattern();
		
		// Copy pattern info
		pattern._Height = _Height;
		pattern._Width = _Width;
		pattern._Stitching = _Stitching;
		pattern._PatternTitle = _PatternTitle;
		pattern._PatternAuthor = _PatternAuthor;
		pattern._PatternNumber = _PatternNumber;
		pattern._PatternCode = _PatternCode;
		pattern._PatternDescription = _PatternDescription;
		pattern._PatternApplication = _PatternApplication;
		pattern._PatternCreationDate = _PatternCreationDate;
		pattern._PatternModificationDate = _PatternModificationDate;
       	pattern._FabricDensity = _FabricDensity;
       	pattern._PatternSizeUnit = _PatternSizeUnit;
       	
       	// Copy palette entries
       	pattern._PaletteEntries = _PaletteEntries.clone(pattern);
       	
       	// Copy layers
       	pattern._Layers = _Layers.clone(pattern);
       	
       	// Stitching
       	pattern._Stitching = _Stitching;
       	
       	// Marker
       	pattern._ShowMarker = _ShowMarker;
       	pattern._MarkerX = _MarkerX;
       	pattern._MarkerY = _MarkerY;
       	
       	// Stitched items
       	pattern.StitchedItems = this.StitchedItems.clone();
       	pattern.ShowStitchedItems = this.ShowStitchedItems;
       	
       	// Zoom & scroll
       	pattern.Zoom = this.Zoom;
       	pattern.ScrollX = this.ScrollX;
       	pattern.ScrollY = this.ScrollY;
       	
       	// Copy versions
       	for (int i = 0; i < _Versions.size(); i++) {
       		// Versions are cloned recursively, so the copy gets its own version list.
       		pattern._Versions.add((Pattern)_Versions.get(i).clone());
       	}
       	
       	return pattern;
	}
	
	// Stitching
	
	/**
	 * Gets stitching status.
	 * @return true if any palette entry is stitching, false otherwise.
	 */
	public boolean getStitching() {
		return _Stitching;
	}
	
	/**
	 * Toggle stitching of given color.
	 */
	public void toggleStitching(int Index) {
		if (Index >= 0 && Index < _PaletteEntries.getCount()) {
			PaletteEntry paletteEntry = _PaletteEntries.get(Index);
			// This method leaves at most one palette entry in stitching mode, and _Stitching
			// records whether one is.
			if (paletteEntry.getStitching()) {
				// Disable 'edit' mode of given color
				paletteEntry.setStitching(false);
				_Stitching = false;
			} else {
				// Disable 'edit' mode of all colors
				for (int i = 0; i < _PaletteEntries.getCount(); i++) {
					_PaletteEntries.get(i).setStitching(false);
				}
				
				// Enable 'edit' mode of given color
				paletteEntry.setStitching(true);
				_Stitching = true;
			}
		}
	}
	
	// Marker
	
	/**
	 * Get status of pattern marker. If marker is displayed, property returns true.
	 * @return Status of pattern marker
	 */
	public boolean getShowMarker() {
		return _ShowMarker;
	}
	
	/**
	 * Changes status of pattern marker
	 */
	public void toggleShowMarker() {
		// Marker display and stitched-cell display exclude each other, so each toggle switches the
		// other one off.
		ShowStitchedItems = false;
		_ShowMarker = !_ShowMarker;
	}
	
	/**
	 * Gets actual x-position of marker.
	 * @return Marker x-position
	 */
	public int getMarkerX() {
		return _MarkerX;
	}
	
	/**
	 * Sets x-position of marker.
	 */
	public void setMarkerX(int pos) {
		if (pos < 0) pos = 0;
		// Clamped to 0..width inclusive. With width 10, 12 becomes 10 and -3 becomes 0.
		_MarkerX = pos > getWidth() ? getWidth() : pos;
	}
	
	/**
	 * Gets actual y-position of marker.
	 * @return Marker y-position
	 */
	public int getMarkerY() {
		return _MarkerY;
	}
	
	/**
	 * Sets y-position of marker.
	 */
	public void setMarkerY(int pos) {
		if (pos < 0) pos = 0;
		// Clamped to 0..height inclusive, as for X.
		_MarkerY = pos > getHeight() ? getHeight() : pos;
	}
	
	// Versions
	
	/**
	 * Adds version of pattern.
	 * @param pattern Pattern to add
	 */
	public void addVersion(Pattern pattern) {		
		_Versions.add(pattern);
	}
	
	/**
	 * Gets number of saved versions.
	 * @return Count of versions
	 */
	public int getVersionCount() {
		return _Versions.size();
	}
	
	/**
	 * Gets pattern version of given index.
	 * @param Index Version index
	 * @return Pattern object
	 */
	public Pattern getVersion(int Index) {
		if (Index < 0 || Index >= getVersionCount()) return null;
		return _Versions.get(Index);
	}
	
	/**
	 * Replaces pattern with given version.
	 * @param Index Version index
	 */
	@SuppressWarnings("synthetic-access")
	public void setVersion(int Index) {
		if (Index >= 0 && Index < getVersionCount()) {
			Pattern pattern = _Versions.get(Index);
			// The layers are copied, so later edits do not change the stored version.
			_Layers = pattern._Layers.clone(this);
			
			// Remember 'stitched' value of palette entries
			PaletteEntryCollection oldList = _PaletteEntries.clone(null);
			_PaletteEntries = pattern._PaletteEntries.clone(this);
			for (int i = 0; i < _PaletteEntries.getCount(); i++) {
				if (i < oldList.getCount()) {
					_PaletteEntries.get(i).setStitched(oldList.get(i).getStitched());
					_PaletteEntries.get(i).setStitching(oldList.get(i).getStitching());
				}
			}
		}
	}
	
	/**
	 * Gets whether pattern uses contours.
	 * @return True if pattern has any contour layer. False otherwise.
	 */
	public boolean hasBackstitches() {
		boolean result = false;
		int i = 0;
		while (i < _Layers.getCount() && !result) {
			// Stops at the first ContoursPatternLayer. Only the layer type is checked, not whether
			// the layer is active.
			if (_Layers.get(i) instanceof ContoursPatternLayer) result = true;
			i++;
		}
		return result;
	}
	
	/**
	 * Gets stitched status of given cell.
	 * @param X X-position in pattern
	 * @param Y Y-position in pattern
	 * @return True if cell is stitched, False otherwise.
	 */
	public boolean getStitchedItem(int X, int Y) {
		// Out-of-range cells report false.
		if (X >= 0 && Y >= 0 && X < _Width && Y < _Height) {
			return StitchedItems[Y * _Width + X];
		}
		return false;
	}
	
	/**
	 * Toggles display of stitched cells. Cancels display of marker.
	 */
	public void toggleShowStitchedItems() {
		_ShowMarker = false;
		ShowStitchedItems = !ShowStitchedItems;
	}
	
	/**
	 * Sets/clears stitched status of given cell. 
	 * @param X X-position in pattern
	 * @param Y Y-position in pattern
	 */
	@SuppressWarnings("synthetic-access")
	public void toggleStitchedItem(int X, int Y) {		
		if (X >= 0 && Y >= 0 && X < _Width && Y < _Height) {
			PaletteEntry paletteEntry = getPaletteEntry(X, Y);
			if (paletteEntry != null) {
				// Only cells whose colour is currently in stitching mode can be toggled. Empty
				// cells never change.
				if (paletteEntry.getStitching()) {
					StitchedItems[Y * _Width + X] = !StitchedItems[Y * _Width + X];
				}
			}
		}
	}
}
