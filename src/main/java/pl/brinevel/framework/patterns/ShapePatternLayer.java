package pl.brinevel.framework.patterns;

import pl.brinevel.framework.CellType;
import pl.brinevel.framework.ShapeLayerType;

/**
 * Class representing layer with simple shape, eg. ellipse or line.
 * 
 */
public class ShapePatternLayer extends CellPatternLayer {

	// Line width
	private double _BorderWidth = 1;
	
	// Border color
	private int _Color = 0;
	
	// Fill color
	private int _FillColor = 0;
	
	// Shape type
	private ShapeLayerType _ShapeType = ShapeLayerType.Line;
	
	// Cell type
	private CellType _CellType = CellType.FullStitch;

	/**
	 * Used only by clone, which copies the id and all fields itself.
	 */
	private ShapePatternLayer() {
	}

	/**
	 * Shape layer constructor.
	 * @param Name Name of layer
	 */
	public ShapePatternLayer(String Name) {
		super(Name);
	}

	// Properties
	
	/**
	 * Gets line width defined by _BorderWidth property.
	 * @return Border width
	 */
	public double getBorderWidth() {
		return _BorderWidth;
	}
	
	/**
	 * Sets line width defined by _BorderWidth property.
	 * @param Value Border width
	 */
	public void setBorderWidth(double Value) {
		// Negative widths are ignored. A changed border alters which cells get which colour, so
		// counts are refreshed.
		if (Value >= 0) {
			_BorderWidth = Value;
			if (_Pattern != null) _Pattern.refreshColorCount();
		}
	}
	
	/**
	 * Gets border color.
	 * @return Color index
	 */
	public int getColor() {
		return _Color;
	}
	
	/**
	 * Sets border color.
	 * @param Value Color index
	 */
	public void setColor(int Value) {
		// Colour values are 1-based palette positions from 0 (none) up to the palette size.
		// Without an attached pattern the value is ignored.
		if (_Pattern != null && Value >= 0 && Value <= _Pattern.getPaletteEntries().getCount()) {
			_Color = Value;
			if (_Pattern != null) _Pattern.refreshColorCount();
		}
	}
	
	/**
	 * Gets fill color.
	 * @return Color index
	 */
	public int getFillColor() {
		return _FillColor;
	}
	
	/**
	 * Sets fill color.
	 * @param Value Color index
	 */
	public void setFillColor(int Value) {
		if (_Pattern != null && Value >= 0 && Value <= _Pattern.getPaletteEntries().getCount()) {
			_FillColor = Value;
			if (_Pattern != null) _Pattern.refreshColorCount();
		}
	}
	
	/**
	 * Gets type of shape.
	 * @return Shape type
	 */
	public ShapeLayerType getShapeType() {
		return _ShapeType;
	}
	
	/**
	 * Sets type of shape.
	 * @param Value Shape type
	 */
	public void setShapeType(ShapeLayerType Value) {
		_ShapeType = Value;
		if (_Pattern != null) _Pattern.refreshColorCount();
	}
	
	/**
	 * Gets type of cell.
	 * @return Cell type
	 */
	public CellType getCellType() {
		return _CellType;
	}
	
	/**
	 * Sets type of cell.
	 * @param Value Cell type
	 */
	public void setCellType(CellType Value) {
		_CellType = Value;
		if (_Pattern != null) _Pattern.refreshColorCount();
	}

	/**
	 * Gets parameter of position (x, y).
	 * @param x X-position
	 * @param y Y-position
	 * @return Color index, 0 if the cell lies outside the shape
	 */
	@Override
	public int getValue(int x, int y) {
		int Value = 0;
		switch (_ShapeType) {
		case Rectangle:
			// A negative width or height makes the shape extend left or up from the origin. Width
			// -4 covers x = -4..-1.
			if ((_Width >= 0 && x >= 0 && x < _Width) || (_Width < 0 && x < 0 && x >= _Width)) {
				if ((_Height >= 0 && y >= 0 && y < _Height) || (_Height < 0 && y < 0 && y >= _Height)) {
					// A cell is border when it lies within BorderWidth of any edge. With width 6
					// and border 1, x = 0 and x = 5 get the border colour and x = 1..4 get the
					// fill colour.
					if (
							(x >= (-_BorderWidth) && x < _BorderWidth) ||
							(x >= (_Width - _BorderWidth) && x < (_Width + _BorderWidth)) ||
							(y >= (-_BorderWidth) && y < _BorderWidth) ||
							(y >= (_Height - _BorderWidth) && y < (_Height + _BorderWidth))) {
						// Border color
						Value = _Color;
					} else {
						// Fill color
						Value = _FillColor;
					}
				}
			}
			break;
		case Ellipse:
			// Unlike the rectangle, an ellipse needs a non-zero width and height.
			if ((_Width > 0 && x >= 0 && x < _Width) || (_Width < 0 && x < 0 && x >= _Width)) {
				if ((_Height > 0 && y >= 0 && y < _Height) || (_Height < 0 && y < 0 && y >= _Height)) {
					// Equation of ellipse
					double sqr1 = Math.abs((double)getWidth()) / 2.0d;
					double sqr2 = Math.abs((double)getHeight()) / 2.0d;
					double x2 = (Math.abs((double)x + 0.5d) - sqr1);
					double y2 = (Math.abs((double)y + 0.5d) - sqr2);
					x2 *= x2;
					y2 *= y2;
					if (((x2) / (sqr1 * sqr1) + (y2) / (sqr2 * sqr2)) <= 1.0d) {
						// Equation of ellipse for border, checking if it is possible to place fill color
						sqr1 = Math.abs((double)getWidth()) / 2.0d - _BorderWidth;
						sqr2 = Math.abs((double)getHeight()) / 2.0d - _BorderWidth;
						if ((((x2) / (sqr1 * sqr1) + (y2) / (sqr2 * sqr2)) <= 1.0d && sqr1 >= 0.0d && sqr2 >= 0.0d)) {
							// Fill color
							Value = _FillColor;
						} else {
							// Border color
							Value = _Color;
						}
					}
				}
			}
			break;
		case Line:
			if ((_Width > 0 && x >= 0 && x < _Width) || (_Width < 0 && x < 0 && x >= _Width)) {
				if ((_Height > 0 && y >= 0 && y < _Height) || (_Height < 0 && y < 0 && y >= _Height)) {
					// Equation of line
					double a = _BorderWidth / 2.0d;
					double b = _BorderWidth / 2.0d;
					double c = Math.abs(_Width) - a;
					double d = Math.abs(_Height) - b;
					// The perpendicular distance from the cell centre to that line.
					double dist = Math.abs((d - b) * Math.abs(x + 0.5d) + (a - c) * Math.abs(y + 0.5d) + (-a * d + c * b)) / Math.sqrt((d - b) * (d - b) + (a - c) * (a - c));
					
					// Cells closer than half the border width take the line colour. All others
					// stay 0.
					if (dist < _BorderWidth / 2.0d) {
						// Color of line
						Value = _Color;
					}
				}
			}
			break;
		default:
			break;
		}
		
		return Value;
	}
	
	/**
	 * Gets type of cell.
	 * @param x X-position
	 * @param y Y-position
	 * @return Cell type
	 */
	@Override
	public CellType getCellType(int x, int y) {
		// Every position gets the same cell type, including cells outside the shape.
		return _CellType;
	}
	
	/**
	 * Creates copy of layer attached to given pattern.
	 * @param DestinationPattern Target pattern
	 * @return PatternLayer
	 */
	@Override
	protected PatternLayer clone(Pattern DestinationPattern) {
		ShapePatternLayer layer = new ShapePatternLayer();
		layer._Id = _Id;
		layer._Name = _Name;
		layer._X = _X;
		layer._Y = _Y;
		layer._Color = _Color;
		layer._FillColor = _FillColor;
		layer._Active = _Active;
		layer._Pattern = DestinationPattern;
		layer._BorderWidth = _BorderWidth;
		layer._Width = _Width;
		layer._Height = _Height;
		layer._ShapeType = _ShapeType;
		layer._CellType = _CellType;
		return layer;
	}

	/**
	 * Clears all occurrences of given color in layer.
	 * @param Index Index of clearing color
	 */
	@Override
	protected void clearColor(int Index) {
		// Removing palette position Index (stored as Index + 1) clears its uses and shifts higher
		// values down by one. Removing Index 1 turns colour 2 into 0 and colour 5 into 4.
		if (getColor() == Index + 1) {
			setColor(0);
		} else if (getColor() > Index + 1) {
			setColor(getColor() - 1);
		}
		if (getFillColor() == Index + 1) {
			setFillColor(0);
		} else if (getFillColor() > Index + 1) {
			setFillColor(getFillColor() - 1);
		}
	}

	/**
	 * Merges two colors in layer.
	 * @param Index New index of all occurrences
	 * @param MergedIndex Index of all occurrences which will become Index
	 */
	@Override
	protected void mergeColors(int Index, int MergedIndex) {
		// Only uses of the merged colour are rewritten. Values are 1-based, so MergedIndex 2
		// matches stored value 3.
		if (getColor() == MergedIndex + 1) {
			setColor(Index + 1);
		}
		if (getFillColor() == MergedIndex + 1) {
			setFillColor(Index + 1);
		}
	}
	
	/**
	 * Gets whether it is possible to change position of layer. 
	 * @return Always True.
	 */
	@Override
	public boolean canMove() {
		// Shape layers opt in to moving and resizing.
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
