package pl.brinevel.framework.patterns;

/**
 * Class representing font.
 * 
 */
public class PatternFont {

	// Name
	private String _Name = "Arial";
	
	// Size
	private double _Size = 12;
	
	// Style properties
	private boolean _Bold = false;
	private boolean _Italic = false;
	private boolean _Underline = false;
	private boolean _Strikeout = false;
	
	// Properties used in Font
	
	/**
	 * Gets font name.
	 * @return Name
	 */
	public String getName() {
		return _Name;
	}
	
	/**
	 * Sets font name.
	 * @param name Name
	 */
	public void setName(String name) {
		// The name is stored unchecked.
		_Name = name;
	}
	
	/**
	 * Gets font size.
	 * @return Size
	 */
	public double getSize() {
		return _Size;
	}

	/**
	 * Sets font size.
	 * @param size Size
	 */
	public void setSize(double size) {
		// The size is stored unchecked, so zero or negative values are accepted.
		_Size = size;
	}
	
	/**
	 * Gets font style bold value.
	 * @return Bold style
	 */
	public boolean getBold() {
		return _Bold;
	}
	
	/**
	 * Sets font style bold value.
	 * @param bold Bold style
	 */
	public void setBold(boolean bold) {
		_Bold = bold;
	}
	
	/**
	 * Gets font style italic value.
	 * @return Italic style
	 */
	public boolean getItalic() {
		return _Italic;
	}
	
	/**
	 * Sets font style italic value.
	 * @param italic Italic style
	 */
	public void setItalic(boolean italic) {
		_Italic = italic;
	}
	
	/**
	 * Gets font style underline value.
	 * @return Underline style
	 */
	public boolean getUnderline() {
		return _Underline;
	}
	
	/**
	 * Sets font style underline value.
	 * @param underline Underline style
	 */
	public void setUnderline(boolean underline) {
		_Underline = underline;
	}
	
	/**
	 * Gets font style strikeout value.
	 * @return Strikeout style
	 */
	public boolean getStrikeout() {
		return _Strikeout;
	}
	
	/**
	 * Sets font style strikeout value.
	 * @param strikeout Strikeout style
	 */
	public void setStrikeout(boolean strikeout) {
		_Strikeout = strikeout;
	}
	
	/**
	 * Clones PatternFont object.
	 * @return PatternFont
	 */
	public PatternFont Clone() {
		// Every field is a primitive or a String, so the copy shares no mutable state with this
		// font.
		PatternFont font = new PatternFont();
		font._Name = _Name;
		font._Size = _Size;
		font._Bold = _Bold;
		font._Italic = _Italic;
		font._Underline = _Underline;
		font._Strikeout = _Strikeout;
		return font;
	}
}
