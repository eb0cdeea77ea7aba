/*
 * Holds a colour entry: a name, the palette it belongs to, and red, green and blue values, all set
 * by the constructor and only read afterwards through getters.
 */
package pl.brinevel.framework.threads;

public class ThreadColor
{

    //region Fields

    private String _Name;
    private String _PaletteName;
    /**
     * Channels are stored as short with no range check, so values outside 0 to 255 are kept
     * exactly as given.
     */
    private short _R;
    private short _G;
    private short _B;

    //endregion

    //region Constructors

    public ThreadColor( String Name, String PaletteName, short R, short G, short B )
    {

        super();

        this._Name = Name;
        this._PaletteName = PaletteName;
        this._R = R;
        this._G = G;
        this._B = B;

    }

    //endregion

    //region Properties

    public String getName()
    {
        return _Name;
    }

    public String getPaletteName()
    {
        return _PaletteName;
    }

    public short getR() {
        return _R;
    }

    public short getG() {
        return _G;
    }

    public short getB() {
        return _B;
    }

    //endregion

}
