/*
 * Represents one LastPatternVersion row: an int id used as the delete key, a name that several
 * rows may share, and a byte-array value.
 */
package pl.brinevel.localdata;

public class LastPatternVersion {

    public int id;

    public String name;

    public byte[] value;

}
