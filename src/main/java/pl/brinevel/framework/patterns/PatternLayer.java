package pl.brinevel.framework.patterns;

import pl.brinevel.framework.IdGenerator;

/**
 * Abstract class representing single layer. Layer contains cells drawn in the same way.
 * 
 */
public abstract class PatternLayer {
	
	// Parent pattern
	protected Pattern _Pattern = null;
	
	// Name of layer
	protected String _Name;
	
	// If layer is active
	protected boolean _Active;
	
	// Unique identifier
	protected int _Id;
	
	// Width of layer
	protected int _Width;
	
	// Height of layer
	protected int _Height;
	
	// X coordinate of top-left corner
	protected int _X;
	
	// Y coordinate of top-left corner
	protected int _Y;
	
	/**
	 * Default constructor.
	 */
	protected PatternLayer() {
		// Leaves the id at 0. Subclass clones use this constructor and copy the source id
		// afterwards.
		_Name = "";
		_Active = true;
		_Id = 0;
		_Width = 0;
		_Height = 0;
		_X = 0;
		_Y = 0;
	}
	
	/**
	 * Layer constructor.
	 * @param Name Name of layer
	 */
	public PatternLayer(String Name) {
		_Name = "";
		_Active = true;
		_Id = 0;
		_Width = 0;
		_Height = 0;
		_X = 0;
		_Y = 0;
		
		_Name = Name;
		// Each named layer gets a new id from IdGenerator. PatternLayerCollection.getById looks
		// layers up by this id.
		_Id = IdGenerator.getId();
	}
	
	/**
	 * Gets parameter of unique identifier
	 * @return Unique identifier
	 */
	public int getId() {
		return _Id;
	}
	
	/**
	 * Gets parameter of name
	 * @return Name of layer
	 */
	public String getName() {
		return _Name;
	}
	
	/**
	 * Sets parameter of name
	 * @param Value Name of layer
	 */
	public void setName(String Value) {
		_Name = Value;
	}

	/**
	 * Gets parameter of active state
	 * @return Active state
	 */
	public boolean getActive() {
		return _Active;
	}
	
	/**
	 * Sets parameter of active state
	 * @param Value Active state
	 */
	public void setActive(boolean Value) {
		_Active = Value;
	}
	
	/**
	 * Gets parameter of width
	 * @return Width
	 */
	public int getWidth() {
		return _Width;
	}
	
	/**
	 * Sets parameter of width
	 * @param Value Width
	 */
	public void setWidth(int Value) {
		// Routed through setSize so canResize applies. On a layer that cannot resize, the call is
		// silently ignored.
		setSize(Value, _Height);
	}
	
	/**
	 * Gets parameter of height
	 * @return Height
	 */
	public int getHeight() {
		return _Height;
	}
	
	/**
	 * Sets parameter of height
	 * @param Value Height
	 */
	public void setHeight(int Value) {
		setSize(_Width, Value);
	}
	
	/**
	 * Sets size of layer
	 * @param Width Width
	 * @param Height Height
	 */
	public void setSize(int Width, int Height) {
		// The base class refuses resizing, so size stays 0 x 0 unless a subclass overrides
		// canResize.
		if (canResize()) {
			_Width = Width;
			_Height = Height;
		}
	}
	
	/**
	 * Gets parameter of X coordinate
	 * @return X
	 */
	public int getX() {
		return _X;
	}
	
	/**
	 * Sets parameter of X coordinate
	 * @param Value X
	 */
	public void setX(int Value) {
		setPosition(Value, _Y);
	}
	
	/**
	 * Gets parameter of Y coordinate
	 * @return Y
	 */
	public int getY() {
		return _Y;
	}
	
	/**
	 * Sets parameter of Y coordinate
	 * @param Value Y
	 */
	public void setY(int Value) {
		setPosition(_X, Value);
	}

	/**
	 * Sets layer position in pattern
	 * @param X X coordinate
	 * @param Y Y coordinate
	 */
	public void setPosition(int X, int Y) {
		// The base class refuses moving, so position stays (0, 0) unless a subclass overrides
		// canMove.
		if (canMove()) {
			_X = X;
			_Y = Y;
		}
	}
	
	/**
	 * Gets whether it is possible to draw default items (cross stitches/settings specific for this type of layer). 
	 * @return Default value is False.
	 */
	public boolean canDraw() {
		// Subclasses override this, canMove and canResize to opt in.
		return false;
	}
	
	/**
	 * Gets whether it is possible to change position of layer. 
	 * @return Default value is False.
	 */
	public boolean canMove() {
		return false;
	}
	
	/**
	 * Gets whether it is possible to resize layer. 
	 * @return Default value is False.
	 */
	public boolean canResize() {
		return false;
	}
	
	/**
	 * Clears all occurrences of given color in layer.
	 * @param Index Index of clearing color
	 */
	protected abstract void clearColor(int Index);
	
	/**
	 * Merges two colors in layer.
	 * @param Index New index of all occurrences
	 * @param MergedIndex Index of all occurrences which will become Index
	 */
	protected abstract void mergeColors(int Index, int MergedIndex);
	
	/**
	 * Creates copy of layer attached to given pattern.
	 * @param DestinationPattern Target pattern
	 * @return PatternLayer
	 */
	protected abstract PatternLayer clone(Pattern DestinationPattern);
}
