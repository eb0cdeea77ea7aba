package pl.brinevel.framework.patterns;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import pl.brinevel.framework.CellType;

/**
 * Class representing layer with a line of text, stitched in one color.
 * 
 */
public class TextPatternLayer extends CellPatternLayer {

	// Text
	private String _Text = "";
	
	// Font
	private PatternFont _Font = new PatternFont();
	
	// Text color
	private int _Color = 0;
	
	// Cell type
	private CellType _CellType = CellType.FullStitch;
	
	// Cells covered by the text, in row-major order. Built on first use, dropped on resize
	private boolean[] _Mask = null;

	/**
	 * Used only by clone, which copies the id and all fields itself.
	 */
	private TextPatternLayer() {
	}

	/**
	 * Text layer constructor.
	 * @param Name Name of layer
	 * @param Text Text
	 * @param Font Font
	 */
	public TextPatternLayer(String Name, String Text, PatternFont Font) {
		super(Name);
		_Text = Text;
		_Font = Font;
	}

	// Properties
	
	/**
	 * Gets text.
	 * @return Text
	 */
	public String getText() {
		return _Text;
	}
	
	/**
	 * Gets font.
	 * @return Font
	 */
	public PatternFont getFont() {
		return _Font;
	}
	
	/**
	 * Gets text color.
	 * @return Color index
	 */
	public int getColor() {
		return _Color;
	}
	
	/**
	 * Sets text color.
	 * @param Value Color index
	 */
	public void setColor(int Value) {
		// As in ShapePatternLayer: 0 (none) up to the palette size, ignored without a pattern.
		if (_Pattern != null && Value >= 0 && Value <= _Pattern.getPaletteEntries().getCount()) {
			_Color = Value;
			_Pattern.refreshColorCount();
		}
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
	}

	/**
	 * Gets parameter of position (x, y).
	 * @param x X-position
	 * @param y Y-position
	 * @return Color index, 0 if the cell is not covered by the text
	 */
	@Override
	public int getValue(int x, int y) {
		if (x >= 0 && y >= 0 && x < _Width && y < _Height && getMask()[y * _Width + x]) {
			return _Color;
		}
		return 0;
	}
	
	/**
	 * Gets type of cell.
	 * @param x X-position
	 * @param y Y-position
	 * @return Cell type
	 */
	@Override
	public CellType getCellType(int x, int y) {
		return _CellType;
	}

	/**
	 * Renders the text into a layer-sized bitmap, one pixel per cell, and records inked pixels.
	 * @return Mask of cells covered by the text
	 */
	private boolean[] getMask() {
		if (_Mask == null) {
			Bitmap bitmap = Bitmap.createBitmap(_Width, _Height, Bitmap.Config.ARGB_8888);
			// No anti-aliasing, so a pixel is either inked or not. The font size is the text
			// height in cells, and the text starts at the top-left corner, clipped to the layer.
			Paint paint = new Paint();
			int style = (_Font.getBold() ? Typeface.BOLD : Typeface.NORMAL) | (_Font.getItalic() ? Typeface.ITALIC : Typeface.NORMAL);
			paint.setTypeface(Typeface.create(_Font.getName(), style));
			paint.setTextSize((float) _Font.getSize());
			paint.setUnderlineText(_Font.getUnderline());
			paint.setStrikeThruText(_Font.getStrikeout());
			new Canvas(bitmap).drawText(_Text, 0, -paint.ascent(), paint);
			
			boolean[] mask = new boolean[_Width * _Height];
			for (int y = 0; y < _Height; y++) {
				for (int x = 0; x < _Width; x++) {
					mask[y * _Width + x] = Color.alpha(bitmap.getPixel(x, y)) != 0;
				}
			}
			bitmap.recycle();
			_Mask = mask;
		}
		return _Mask;
	}

	/**
	 * Sets size of layer.
	 * @param Width Width
	 * @param Height Height
	 */
	@Override
	public void setSize(int Width, int Height) {
		// The text is rendered again for the new size when next read.
		_Mask = null;
		super.setSize(Width, Height);
	}
	
	/**
	 * Creates copy of layer attached to given pattern.
	 * @param DestinationPattern Target pattern
	 * @return PatternLayer
	 */
	@Override
	protected PatternLayer clone(Pattern DestinationPattern) {
		TextPatternLayer layer = new TextPatternLayer();
		layer._Id = _Id;
		layer._Name = _Name;
		layer._X = _X;
		layer._Y = _Y;
		layer._Width = _Width;
		layer._Height = _Height;
		layer._Active = _Active;
		layer._Pattern = DestinationPattern;
		layer._Text = _Text;
		layer._Font = _Font.Clone();
		layer._Color = _Color;
		layer._CellType = _CellType;
		return layer;
	}

	/**
	 * Clears all occurrences of given color in layer.
	 * @param Index Index of clearing color
	 */
	@Override
	protected void clearColor(int Index) {
		// Same numbering as ShapePatternLayer.clearColor. Set directly, as the entry is not yet
		// removed from the palette.
		if (_Color == Index + 1) {
			_Color = 0;
		} else if (_Color > Index + 1) {
			_Color--;
		}
	}

	/**
	 * Merges two colors in layer.
	 * @param Index New index of all occurrences
	 * @param MergedIndex Index of all occurrences which will become Index
	 */
	@Override
	protected void mergeColors(int Index, int MergedIndex) {
		if (_Color == MergedIndex + 1) {
			setColor(Index + 1);
		}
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
