/*
 * Represents one downloaded pattern: string fields including the Index the DAO looks rows up by,
 * file and image paths, and file and image bytes.
 */
package pl.brinevel.localdata;

public class LocalDownloadedPattern {

    public String Index;

    public String ProductId;

    public String ColorCount;

    public String Size;

    public String Fabric;

    public String ImagePath;

    public String FilePath;

    public byte[] File;

    public byte[] Image;

    public String Title;

}
