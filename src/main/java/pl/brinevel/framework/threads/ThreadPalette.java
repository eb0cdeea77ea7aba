/*
 * Groups ThreadColor entries under a palette name and searches them. Each palette owns one
 * ThreadColorCollection made by the constructor, and clone copies both the name and the colours
 * into an independent palette. Each findColor overload scans from index 0 and returns the first
 * match, or -1 if nothing matches. One overload compares trimmed names and optionally RGB, one
 * matches by name text with optional case folding and empty-as-wildcard rules, and one repeats the
 * first while skipping one index.
 */
package pl.brinevel.framework.threads;

import java.util.Locale;

public class ThreadPalette {

    /**
     * Starts as an empty string, so toString does not return null after the no-argument
     * constructor. setPaletteName can still store null.
     */
    private String _PaletteName = "";
    private ThreadColorCollection _ThreadColors;

    //region Constructors

    public ThreadPalette(){
        this._ThreadColors = new ThreadColorCollection();
    }

    public ThreadPalette(String PaletteName){
        this();
        this._PaletteName = PaletteName;
    }

    //endregion

    //region Overrided methods

    @Override
    public String toString() {
        return this._PaletteName;
    }

    //endregion

    //region Properties

    public String getPaletteName() {
        return _PaletteName;
    }

    public void setPaletteName(String value) {
        this._PaletteName = value;
    }

    public ThreadColorCollection getThreadColors() {
        return _ThreadColors;
    }

    //endregion

    //region Methods

    public ThreadPalette clone() {

        ThreadPalette palette = new ThreadPalette(this._PaletteName);
        // Replaces the empty collection the constructor made with a copy whose colours are new
        // objects. Editing one palette's colours then leaves the other palette unchanged.
        palette._ThreadColors = this._ThreadColors.clone();

        return palette;

    }

    /**
     * Matches when the trimmed name and trimmed palette name equal those of col. Unless
     * ByNamesOnly is set, R, G and B must also be equal. The index < 0 guard keeps the first hit
     * even though the loop runs to the end. A null col or null name throws.
     */
    public int findColor(ThreadColor col, boolean ByNamesOnly){

        int index = -1;

        for (int i = 0; i < this.getThreadColors().getCount(); i++){
            if (index < 0){
                ThreadColor currentColor = this.getThreadColors().get(i);
                if (ByNamesOnly){
                    if (col.getName().trim().equals(currentColor.getName().trim()))
                        if (col.getPaletteName().trim().equals(currentColor.getPaletteName().trim()))
                            index = i;
                } else {
                    if (col.getName().trim().equals(currentColor.getName().trim()))
                        if (col.getPaletteName().trim().equals(currentColor.getPaletteName().trim()))
                            if (col.getR() == currentColor.getR())
                                if (col.getG() == currentColor.getG())
                                    if (col.getB() == currentColor.getB())
                                        index = i;
                }
            }
        }

        return index;

    }

    /**
     * Example: Name " red " and PaletteName "" with MatchCase false give the search "RED" and an
     * empty palette search, which matches any palette. The first colour whose upper-cased, trimmed
     * name is "RED" is returned. If both arguments are empty, index 0 of any non-empty palette is
     * returned.
     */
    public int findColor(String Name, String PaletteName, boolean MatchCase){

        String colorNameSearch;
        String colorPaletteSearch;

        if (MatchCase){
            colorNameSearch = Name.trim();
            colorPaletteSearch = PaletteName.trim();
        } else {
            // Upper-casing uses the device's default locale, so case-insensitive results can
            // differ between locales.
            colorNameSearch = Name.toUpperCase(Locale.getDefault()).trim();
            colorPaletteSearch = PaletteName.toUpperCase(Locale.getDefault()).trim();
        }

        int index = -1;

        for (int i = 0; i < this.getThreadColors().getCount(); i++){
            if (index < 0){
                ThreadColor currentColor = this.getThreadColors().get(i);
                String colorName;
                String colorPalette;
                if (MatchCase){
                    colorName = currentColor.getName().trim();
                    colorPalette = currentColor.getPaletteName().trim();
                } else {
                    colorName = currentColor.getName().toUpperCase(Locale.getDefault()).trim();
                    colorPalette = currentColor.getPaletteName().toUpperCase(Locale.getDefault()).trim();
                }
                if ((colorNameSearch.equals("") || colorNameSearch.equals(colorName)) && (colorPaletteSearch.equals("") || colorPaletteSearch.equals(colorPalette))){
                    index = i;
                }
            }
        }

        return index;

    }

    /**
     * Works like the two-argument overload but never matches position ExcludeIndex. Example: names
     * [A, B, A], searching A with ExcludeIndex 0, returns 2. A negative or out-of-range
     * ExcludeIndex skips nothing.
     */
    public int findColor(ThreadColor col, boolean ByNamesOnly, int ExcludeIndex){

        int index = -1;

        for (int i = 0; i < this.getThreadColors().getCount(); i++){
            if (index < 0){
                if (i != ExcludeIndex){
                    ThreadColor currentColor = this.getThreadColors().get(i);
                    if (ByNamesOnly){
                        if (col.getName().trim().equals(currentColor.getName().trim()))
                            if (col.getPaletteName().trim().equals(currentColor.getPaletteName().trim()))
                                index = i;
                    } else {
                        if (col.getName().trim().equals(currentColor.getName().trim()))
                            if (col.getPaletteName().trim().equals(currentColor.getPaletteName().trim()))
                                if (col.getR() == currentColor.getR())
                                    if (col.getG() == currentColor.getG())
                                        if (col.getB() == currentColor.getB())
                                            index = i;
                    }
                }
            }
        }

        return index;

    }

    //endregion

}
