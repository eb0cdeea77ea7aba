package pl.brinevel.framework.patterns;

import java.util.Arrays;

import pl.brinevel.framework.CellType;

/**
 * Class representing layer drawn cell by cell. Each cell holds its own color index and cell type.
 * 
 */
public class RasterPatternLayer extends CellPatternLayer {

	// Color indices in row-major order, cell (x, y) at y * width + x. 0 means no color
	private int[] _Values = new int[0];
	
	// Cell types in the same order
	private CellType[] _CellTypes = new CellType[0];

	/**
	 * Used only by clone, which copies the id and all fields itself.
	 */
	private RasterPatternLayer() {
	}

	/**
	 * Raster layer constructor. All cells start empty, as full stitches.
	 * @param Name Name of layer
	 * @param Width Width
	 * @param Height Height
	 */
	public RasterPatternLayer(String Name, int Width, int Height) {
		super(Name);
		_Width = Width;
		_Height = Height;
		_Values = new int[Width * Height];
		_CellTypes = new CellType[Width * Height];
		Arrays.fill(_CellTypes, CellType.FullStitch);
	}

	/**
	 * Raster layer constructor.
	 * @param Name Name of layer
	 * @param X X coordinate of top-left corner
	 * @param Y Y coordinate of top-left corner
	 * @param Width Width
	 * @param Height Height
	 */
	public RasterPatternLayer(String Name, int X, int Y, int Width, int Height) {
		this(Name, Width, Height);
		_X = X;
		_Y = Y;
	}

	/**
	 * Gets color index of cell.
	 * @param X X-position in layer
	 * @param Y Y-position in layer
	 * @return Color index, 0 outside the layer
	 */
	@Override
	public int getValue(int X, int Y) {
		if (X >= 0 && Y >= 0 && X < _Width && Y < _Height) {
			return _Values[Y * _Width + X];
		}
		return 0;
	}

	/**
	 * Sets color index of cell. Positions outside the layer are ignored.
	 * @param X X-position in layer
	 * @param Y Y-position in layer
	 * @param Value Color index
	 */
	@Override
	public void setValue(int X, int Y, int Value) {
		if (X >= 0 && Y >= 0 && X < _Width && Y < _Height) {
			// Only the pattern cell under this one is recounted: its old top color loses one
			// stitch and its new top color gains one. A full refreshColorCount per cell would make
			// filling a layer quadratic.
			PaletteEntry Old = (_Pattern != null) ? _Pattern.getPaletteEntry(X + _X, Y + _Y) : null;
			_Values[Y * _Width + X] = Value;
			if (_Pattern != null) {
				PaletteEntry New = _Pattern.getPaletteEntry(X + _X, Y + _Y);
				if (Old != null) Old._Count--;
				if (New != null) New._Count++;
			}
		}
	}

	/**
	 * Gets type of cell.
	 * @param X X-position in layer
	 * @param Y Y-position in layer
	 * @return Cell type, Unknown outside the layer
	 */
	@Override
	public CellType getCellType(int X, int Y) {
		if (X >= 0 && Y >= 0 && X < _Width && Y < _Height) {
			return _CellTypes[Y * _Width + X];
		}
		return CellType.Unknown;
	}

	/**
	 * Sets type of cell. Positions outside the layer are ignored.
	 * @param X X-position in layer
	 * @param Y Y-position in layer
	 * @param Value Cell type
	 */
	@Override
	public void setCellType(int X, int Y, CellType Value) {
		if (X >= 0 && Y >= 0 && X < _Width && Y < _Height) {
			_CellTypes[Y * _Width + X] = Value;
		}
	}

	/**
	 * Sets size of layer. Cells keep their place from the top-left corner; new cells are empty.
	 * @param Width Width
	 * @param Height Height
	 */
	@Override
	public void setSize(int Width, int Height) {
		int[] Values = new int[Width * Height];
		CellType[] CellTypes = new CellType[Width * Height];
		Arrays.fill(CellTypes, CellType.FullStitch);
		for (int y = 0; y < Math.min(Height, _Height); y++) {
			for (int x = 0; x < Math.min(Width, _Width); x++) {
				Values[y * Width + x] = _Values[y * _Width + x];
				CellTypes[y * Width + x] = _CellTypes[y * _Width + x];
			}
		}
		_Values = Values;
		_CellTypes = CellTypes;
		// Sets the size and recounts colors.
		super.setSize(Width, Height);
	}

	/**
	 * Creates copy of layer attached to given pattern.
	 * @param DestinationPattern Target pattern
	 * @return PatternLayer
	 */
	@Override
	protected PatternLayer clone(Pattern DestinationPattern) {
		RasterPatternLayer layer = new RasterPatternLayer();
		layer._Id = _Id;
		layer._Name = _Name;
		layer._X = _X;
		layer._Y = _Y;
		layer._Width = _Width;
		layer._Height = _Height;
		layer._Active = _Active;
		layer._Pattern = DestinationPattern;
		layer._Values = _Values.clone();
		layer._CellTypes = _CellTypes.clone();
		return layer;
	}

	/**
	 * Clears all occurrences of given color in layer.
	 * @param Index Index of clearing color
	 */
	@Override
	protected void clearColor(int Index) {
		// As in ShapePatternLayer: cells of Index + 1 become 0 and higher values move down by one,
		// so each keeps its palette entry. No recount here, as the entry is not yet removed.
		for (int i = 0; i < _Values.length; i++) {
			if (_Values[i] == Index + 1) {
				_Values[i] = 0;
			} else if (_Values[i] > Index + 1) {
				_Values[i]--;
			}
		}
	}

	/**
	 * Merges two colors in layer.
	 * @param Index New index of all occurrences
	 * @param MergedIndex Index of all occurrences which will become Index
	 */
	@Override
	protected void mergeColors(int Index, int MergedIndex) {
		for (int i = 0; i < _Values.length; i++) {
			if (_Values[i] == MergedIndex + 1) {
				_Values[i] = Index + 1;
			}
		}
		if (_Pattern != null) _Pattern.refreshColorCount();
	}

	/**
	 * Gets whether it is possible to draw cells.
	 * @return Always True.
	 */
	@Override
	public boolean canDraw() {
		return true;
	}

	/**
	 * Gets whether it is possible to change position of layer.
	 * @return Always True.
	 */
	@Override
	public boolean canMove() {
		return true;
	}

	/**
	 * Gets whether it is possible to change size of layer.
	 * @return Always True.
	 */
	@Override
	public boolean canResize() {
		return true;
	}
}
