/*
 * Represents one LastPattern row: the name used by the DAO to look up and delete it, byte-array
 * blobs, marker position, zoom, scroll offsets and display flags.
 */
package pl.brinevel.localdata;

public class LastPattern {

    public String name;

    public byte[] value;

    public byte[] stitchingpaletteitems;

    public byte[] stitchedpaletteitems;

    public boolean showmarker;

    public int markerx;

    public int markery;

    public boolean saveable;

    public double zoom;

    public int scrollx;

    public int scrolly;

    public boolean showstitcheditems;

    public byte[] stitcheditems;

}
