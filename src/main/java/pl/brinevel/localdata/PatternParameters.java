/*
 * Room entity for one row per non-null indeks, holding flags, integer pairs, a zoom double and
 * three byte arrays stored as blobs.
 */
package pl.brinevel.localdata;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class PatternParameters {
    @PrimaryKey
    @NonNull
    public String indeks;

    public String version;
    public boolean saveable;
    public int markerx;
    public int markery;
    public int scrollx;
    public int scrolly;
    public boolean showmarker;
    public boolean showstitcheditems;
    public double zoom;
    /**
     * These arrays are stored and read back as whole blobs; changing part of one requires writing
     * the full row again.
     */
    public byte[] stitcheditems;
    public byte[] stitchedpaletteitems;
    public byte[] stitchingpaletteitems;
}
