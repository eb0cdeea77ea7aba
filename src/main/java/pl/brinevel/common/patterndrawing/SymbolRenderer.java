/*
 * Builds and caches, for each palette color, the small ARGB bitmaps that draw one pattern cell in
 * each render mode, and hands them out by palette index, stitch type and stitched state. Setting a
 * pattern, calling refresh, or changing the cell size or render mode rebuilds the whole cache
 * through renderSymbols. That rebuild makes a full-size and a half-size PatternSymbols set, then
 * calls one per-mode painter for the full stitch and both half stitches, plus renderSimulation for
 * the stitched look. The painters read the current palette and both symbol sets from fields, so
 * they only run inside that rebuild. The two getters then index the cache, with slot 0 for an
 * empty cell and slot n for palette entry n - 1.
 */
package pl.brinevel.common.patterndrawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;

import pl.brinevel.framework.CellType;
import pl.brinevel.framework.PatternRenderMode;
import pl.brinevel.framework.patterns.Pattern;
import pl.brinevel.framework.threads.ThreadColor;

public class SymbolRenderer {

    /**
     * Holds the application context taken from the constructor argument rather than the argument
     * itself, so a long-lived renderer does not keep the caller's context alive; it is handed to
     * every new PatternSymbols.
     */
    private Context ctx = null;
    
    /**
     * Cache indexed by palette slot. Entry 0 is the empty cell and holds one bitmap. Entry n
     * (palette item n - 1) holds the full, right-half and left-half bitmaps, and in every mode
     * except Simulation three more stitched-look bitmaps in the same order, six in all. It is null
     * until the first rebuild and empty while no pattern is set.
     */
    private ArrayList<ArrayList<Bitmap>> _RenderedSymbols;

    private Pattern _Pattern;
    
    /**
     * Cell size in pixels for every cached bitmap; setSymbolSize keeps both at 1 or more, and the
     * half-stitch symbol set is built at half of each, rounded down.
     */
    private int _SymbolWidth, _SymbolHeight;
    /**
     * Selects which painter fills the plain slots and whether stitched-look slots are built at
     * all; a change triggers a full rebuild.
     */
    private PatternRenderMode _RenderMode;

    /**
     * Symbol sets recreated on each rebuild, one at cell size and one at half size; the painters
     * read symbol bitmaps from both, and stitch textures only from fullSymbols.
     */
    private PatternSymbols fullSymbols, halfSymbols;
    
    /**
     * Static, so shared by all renderers: while true, both getters return the plain slot even for
     * stitched colors; it is only read at lookup time, so changing it needs no rebuild.
     */
    public static boolean ignoreStitched = false;
    
    /**
     * Starts with a 10 by 10 cell, ColorsAndSymbols mode and no cache; nothing is rendered until
     * setPattern, refresh, or an actual size or mode change runs renderSymbols.
     */
    public SymbolRenderer(Context Ctx) {
        _RenderedSymbols = null;
        _Pattern = null;
        _SymbolWidth = 10;
        _SymbolHeight = 10;
        _RenderMode = PatternRenderMode.ColorsAndSymbols;
        ctx = Ctx.getApplicationContext();
        fullSymbols = null;
        halfSymbols = null;
    }
    
    public Pattern getPattern() {
        return _Pattern;
    }
    
    /**
     * Always rebuilds, even when the same pattern object is set again, so the cache reflects the
     * palette as it is at this call; a null pattern leaves an empty cache.
     */
    public void setPattern(Pattern Value) {
        _Pattern = Value;
        renderSymbols();
    }
    
    /**
     * Rebuilds unconditionally for the current pattern, size and mode, unlike the size and mode
     * setters, which skip unchanged values.
     */
    public void refresh() {
        renderSymbols();
    }
    
    /**
     * Values below 1 are raised to 1, e.g. (0, 12) becomes (1, 12); the rebuild happens only if
     * the clamped size differs from the current one.
     */
    public void setSymbolSize(int SymbolWidth, int SymbolHeight) {
        if (SymbolWidth < 1) SymbolWidth = 1;
        if (SymbolHeight < 1) SymbolHeight = 1;
        boolean resize = SymbolWidth != _SymbolWidth ||
                SymbolHeight != _SymbolHeight;
        if (resize) {
            _SymbolWidth = SymbolWidth;
            _SymbolHeight = SymbolHeight;
            renderSymbols();
        }
    }
    
    public PatternRenderMode getRenderMode() {
        return _RenderMode;
    }
    
    /**
     * Rebuilds only on an actual change; switching to or from Simulation also changes how many
     * bitmaps each palette entry holds (three versus six).
     */
    public void setRenderMode(PatternRenderMode Value) {
        if (Value != _RenderMode) {
            _RenderMode = Value;
            renderSymbols();
        }
    }
    
    /**
     * Get cached parts of a pattern cell
     * @param Index palette index, 0 for an empty cell
     * @param cellType full or half stitch
     * @param displayStitched whether to show the stitched look for stitched colors
     * @return bitmap for this index and type with correct stitched display options
     */
    public Bitmap getSymbolBitmap(int Index, CellType cellType, boolean displayStitched) {
        // Out-of-range indices, including every index while the cache is empty because no pattern
        // is set, return null instead of throwing.
        if(Index < 0 || Index >= _RenderedSymbols.size()) return null;
        
        ArrayList<Bitmap> smap = _RenderedSymbols.get(Index);
        if(smap == null) return null;
        
        // Entry 0, the empty cell, has a single bitmap, so stitch type and stitched state are
        // ignored for it.
        if(Index > 0) {
            // offset picks the slot within a group of three: 0 for full, 1 for right half, 2 for
            // left half, matching the order renderSymbols adds them; any other CellType falls back
            // to the full stitch.
            int offset = 0;
            switch(cellType) {
                case HalfStitchLeft: offset = 2; break;
                case HalfStitchRight: offset = 1; break;
            }

            // The stitched slots exist only outside Simulation mode, so the mode check keeps the
            // index inside the three-entry list; the palette is read at Index - 1 because slot 0
            // is the empty cell.
            if(displayStitched && !ignoreStitched &&  _Pattern.getPaletteEntries().get(Index - 1).getStitched()
                    && _RenderMode != PatternRenderMode.Simulation) {
                // Example: Index 3, HalfStitchLeft, palette entry 2 marked stitched, mode
                // ColorsOnly: offset is 2, so slot 5, the left-half simulation bitmap, is
                // returned; with displayStitched false, slot 2 is returned instead.
                return smap.get(3 + offset);
            }
            else return smap.get(offset);
        }
        else return smap.get(0);
    }
    
    /**
     * Gets the stitched variant of a cell symbol, ignoring the color's stitched status
     * @param Index palette index, 0 for an empty cell
     * @param cellType full or half stitch
     * @return cell symbol for given index taking account of RenderMode
     */
    public Bitmap getStitchedSymbolBitmap(int Index, CellType cellType) {
        // Same bounds rule as getSymbolBitmap, but the entry list is not null-checked and the
        // palette's stitched flag is never read.
        if(Index < 0 || Index >= _RenderedSymbols.size()) return null;
        
        ArrayList<Bitmap> symbols = _RenderedSymbols.get(Index);
        
        if(Index > 0) {
            int offset = 0;
            switch(cellType) {
                case HalfStitchLeft: offset = 2; break;
                case HalfStitchRight: offset = 1; break;
            }

            // Outside Simulation the stitched slot 3 + offset is returned unless ignoreStitched is
            // set; in Simulation the plain slot already holds the simulated stitch. E.g.
            // HalfStitchRight gives slot 1 there and slot 4 in every other mode.
            if(!ignoreStitched && _RenderMode != PatternRenderMode.Simulation) return symbols.get(3 + offset);
            else return symbols.get(offset);
        }
        else return symbols.get(0);
    }
    
    /**
     * Returns PatternSymbols.getSymbolCount() for ColorsAndSymbols, ColorsOnly and SymbolsOnly,
     * and twice that for SymbolsOnlyBW, where renderSymbolsBW gives each symbol a second, inverted
     * use; StitchingOnly, StitchedOnly and Simulation fall through and return 0.
     */
    public static int getColorsThatCanRenderCount(PatternRenderMode renderMode) {
        int count = 0;
        
        switch(renderMode) {
            case ColorsAndSymbols:
            case ColorsOnly:
            case SymbolsOnly:
                count = PatternSymbols.getSymbolCount();
                break;
            
            case SymbolsOnlyBW:
                count = PatternSymbols.getSymbolCount() * 2;
                break;
        }
        
        return count;
    }
    
    private void renderSymbols() {
        // The cache is replaced before the null check, so with no pattern every lookup finds an
        // empty list and returns null, and bitmaps from the previous build are dropped rather than
        // reused.
        _RenderedSymbols  = new ArrayList<ArrayList<Bitmap>>();
        if (_Pattern == null) return;
        
        // Both sets are rebuilt at the current size each time, because the painters index them by
        // cell coordinates; the half set uses integer halves, e.g. a 15 by 13 cell gets 7 by 6
        // half symbols.
        fullSymbols = new PatternSymbols(ctx, _SymbolWidth, _SymbolHeight);
        halfSymbols = new PatternSymbols(ctx, _SymbolWidth/2, _SymbolHeight/2);
        // Every cache bitmap is ARGB_8888 so the painters can write per-pixel alpha for the
        // transparent corners of half stitches and for texture alpha.
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
   
        // Each branch builds one entry per slot from 0 through the palette count inclusive, e.g. 5
        // palette colors give 6 entries; the branches differ only in which painter draws the first
        // three bitmaps.
        switch (_RenderMode) {
            case ColorsAndSymbols:
                for(int colorNr = 0; colorNr <= _Pattern.getPaletteEntries().getCount(); colorNr++) {
                    ArrayList<Bitmap> list = new ArrayList<Bitmap>();
                    Bitmap bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                    renderColorsAndSymbols(bmp, colorNr, CellType.FullStitch, false);
                    list.add(bmp);
                    // Palette colors add the right and then the left half stitch, the order
                    // getSymbolBitmap expects for offsets 1 and 2; the empty cell keeps a single
                    // bitmap.
                    if(colorNr > 0) { // half stitches and stitched variants
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderColorsAndSymbols(bmp, colorNr, CellType.HalfStitchRight, false);
                        list.add(bmp);
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderColorsAndSymbols(bmp, colorNr, CellType.HalfStitchLeft, false);
                        list.add(bmp);

                        // Slots 3 to 5 are the stitched look, drawn by renderSimulation in the
                        // same full, right, left order so that 3 + offset lines up.
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.FullStitch);
                        list.add(bmp);
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.HalfStitchRight);
                        list.add(bmp);
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.HalfStitchLeft);
                        list.add(bmp);
                    }
                    
                    // Entries are appended in colorNr order, so a list position always equals its
                    // palette slot.
                    _RenderedSymbols.add(list);
                }

                break;

            // These three modes share the flat-color painter, so their cached bitmaps are
            // identical.
            case ColorsOnly:
            case StitchingOnly:
            case StitchedOnly:
                for(int colorNr = 0; colorNr <= _Pattern.getPaletteEntries().getCount(); colorNr++) {
                    ArrayList<Bitmap> list = new ArrayList<Bitmap>();
                    Bitmap bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                    renderColorsOnly(bmp, colorNr, CellType.FullStitch, false);
                    list.add(bmp);
                    if(colorNr > 0) { // half stitches and stitched variants
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderColorsOnly(bmp, colorNr, CellType.HalfStitchRight, false);
                        list.add(bmp);
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderColorsOnly(bmp, colorNr, CellType.HalfStitchLeft, false);
                        list.add(bmp);

                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.FullStitch);
                        list.add(bmp);
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.HalfStitchRight);
                        list.add(bmp);
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.HalfStitchLeft);
                        list.add(bmp);
                    }
                    
                    _RenderedSymbols.add(list);
                }

                break;
                
            // Same six-slot layout, with symbols tinted in the thread color on a white cell.
            case SymbolsOnly:
                for(int colorNr = 0; colorNr <= _Pattern.getPaletteEntries().getCount(); colorNr++) {
                    ArrayList<Bitmap> list = new ArrayList<Bitmap>();
                    Bitmap bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                    renderSymbols(bmp, colorNr, CellType.FullStitch, false);
                    list.add(bmp);
                    if(colorNr > 0) { // half stitches and stitched variants
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSymbols(bmp, colorNr, CellType.HalfStitchRight, false);
                        list.add(bmp);
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSymbols(bmp, colorNr, CellType.HalfStitchLeft, false);
                        list.add(bmp);

                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.FullStitch);
                        list.add(bmp);
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.HalfStitchRight);
                        list.add(bmp);
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.HalfStitchLeft);
                        list.add(bmp);
                    }
                    
                    _RenderedSymbols.add(list);
                }

                break;
                
            // Same six-slot layout with black-and-white symbols; palette colors past the symbol
            // count get inverted symbols.
            case SymbolsOnlyBW:
                for(int colorNr = 0; colorNr <= _Pattern.getPaletteEntries().getCount(); colorNr++) {
                    ArrayList<Bitmap> list = new ArrayList<Bitmap>();
                    Bitmap bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                    renderSymbolsBW(bmp, colorNr, CellType.FullStitch, false);
                    list.add(bmp);
                    if(colorNr > 0) { // half stitches and stitched variants
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSymbolsBW(bmp, colorNr, CellType.HalfStitchRight, false);
                        list.add(bmp);
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSymbolsBW(bmp, colorNr, CellType.HalfStitchLeft, false);
                        list.add(bmp);

                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.FullStitch);
                        list.add(bmp);
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.HalfStitchRight);
                        list.add(bmp);
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.HalfStitchLeft);
                        list.add(bmp);
                    }
                    
                    _RenderedSymbols.add(list);
                }

                break;
                
            // Simulation builds only three bitmaps per color, the stitched look itself, which is
            // why both getters skip the 3 + offset slots in this mode.
            case Simulation:
                for(int colorNr = 0; colorNr <= _Pattern.getPaletteEntries().getCount(); colorNr++) {
                    ArrayList<Bitmap> list = new ArrayList<Bitmap>();
                    Bitmap bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                    renderSimulation(bmp, colorNr, CellType.FullStitch);
                    list.add(bmp);
                    if(colorNr > 0) { // half stitches
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.HalfStitchRight);
                        list.add(bmp);
                        bmp = Bitmap.createBitmap(_SymbolWidth, _SymbolHeight, config);
                        renderSimulation(bmp, colorNr, CellType.HalfStitchLeft);
                        list.add(bmp);
                    }
                    
                    _RenderedSymbols.add(list);
                }
                break;
        }
    }

    /**
     * Fills bmp with a thread-colored cell whose symbol is drawn in a contrast color; half
     * stitches are cut to a diagonal band with outlined edges, and an empty cell (ColorNr 0)
     * becomes plain white with the same band mask.
     */
    private void renderColorsAndSymbols(Bitmap bmp, int ColorNr, CellType cellType, boolean disabled) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        
        ThreadColor threadColor;
        int r, g, b, r2, g2, b2;
        
        // ColorNr counts from 1 for palette entries, so entry ColorNr - 1 is read; 0 means an
        // empty cell and leaves threadColor null.
        if(ColorNr > 0) threadColor = _Pattern.getPaletteEntries().get(ColorNr - 1).getThreadColor();
        else threadColor = null;
        
        int[] rgbData = new int[width * height];
        
        int minSize = Math.min(width, height);
        // inset sets the half-stitch band: pixels with inset <= x + y <= 2 * minSize - inset - 1
        // stay opaque. For a 20 pixel cell inset is 12, so the band spans sums 12 to 27, centred
        // on the corner-to-corner sum of 19.
        int inset = (int)(minSize * 0.6);
        // Symbol sizes come from the PatternSymbols sets built in renderSymbols, so this painter
        // must run after those sets exist for the current cell size.
        int symbolWidth = fullSymbols.getSymbolWidth();
        int symbolHeight = fullSymbols.getSymbolHeight();
        int halfWidth = halfSymbols.getSymbolWidth();
        int halfHeight = halfSymbols.getSymbolHeight();
        
        if(threadColor != null) {
            // Without any symbols the cell falls back to a plain colored fill in the else branch
            // below.
            if(fullSymbols.getSymbols().size() > 0) {
                // 382 is just under half of the maximum sum 765, so light threads get a contrast
                // color 128 darker per channel and dark ones 128 lighter, clamped to 0..255.
                // Example: (200, 180, 50) sums to 430, giving (72, 52, 0).
                if(threadColor.getR() + threadColor.getG() + threadColor.getB() > 382) {
                    int contrast = 128;
                    r2 = threadColor.getR() - contrast; g2 = threadColor.getG() - contrast; b2 = threadColor.getB() - contrast;
                    
                    if(r2 < 0) r2 = 0;
                    if(g2 < 0) g2 = 0;
                    if(b2 < 0) b2 = 0;
                }
                else {
                    int contrast = 128;
                    r2 = threadColor.getR() + contrast; g2 = threadColor.getG() + contrast; b2 = threadColor.getB() + contrast;
                    
                    if(r2 > 255) r2 = 255;
                    if(g2 > 255) g2 = 255;
                    if(b2 > 255) b2 = 255;
                }
                
                int alpha;
                int[] symbolBuffer;
                if(cellType == CellType.FullStitch) {
                    // Symbols are assigned cyclically: with 40 symbols, palette entries 1 and 41
                    // both use symbol 0.
                    int index = (ColorNr - 1) % fullSymbols.getSymbols().size();
                    Bitmap sourceBitmap = fullSymbols.getSymbols().get(index);
                    
                    symbolBuffer = new int[symbolWidth * symbolHeight];
                    sourceBitmap.getPixels(symbolBuffer, 0, symbolWidth, 0, 0, symbolWidth, symbolHeight);
                }
                else {
                    int index = (ColorNr - 1) % halfSymbols.getSymbols().size();
                    Bitmap sourceBitmap = halfSymbols.getSymbols().get(index);
                    
                    symbolBuffer = new int[halfWidth * halfHeight];
                    sourceBitmap.getPixels(symbolBuffer, 0, halfWidth, 0, 0, halfWidth, halfHeight);
                }
                
                int x, y;
                for(y = 0; y < height; y++) {
                    for(x = 0; x < width; x++) {
                        alpha = 255;
                        
                        if(cellType == CellType.FullStitch) {
                            // Indexes the full symbol by cell coordinates, which requires
                            // fullSymbols to report at least the cell size it was built with.
                            int pixel = symbolBuffer[y * symbolWidth + x];
                            
                            // Each channel mixes thread and contrast color by the symbol pixel: a
                            // white symbol pixel (255) gives the thread value and a black one (0)
                            // the contrast value, so the symbol's dark strokes show in the
                            // contrast color on a thread-colored cell.
                            r = (threadColor.getR() * Color.red(pixel) + (255 - Color.red(pixel)) * r2) / 255;
                            g = (threadColor.getG() * Color.green(pixel) + (255 - Color.green(pixel)) * g2) / 255;
                            b = (threadColor.getB() * Color.blue(pixel) + (255 - Color.blue(pixel)) * b2) / 255;
                        }
                        else {
                            // Half stitches tile the half-size symbol across the cell by wrapping
                            // coordinates; in a 20 pixel cell with 10 pixel half symbols, x = 13
                            // reads column 3.
                            int offX = x % halfSymbols.getSymbolWidth();
                            int offY = y % halfSymbols.getSymbolHeight();
                            
                            int pixel = symbolBuffer[offY * halfWidth + offX];
                            
                            r = (threadColor.getR() * Color.red(pixel) + (255 - Color.red(pixel)) * r2) / 255;
                            g = (threadColor.getG() * Color.green(pixel) + (255 - Color.green(pixel)) * g2) / 255;
                            b = (threadColor.getB() * Color.blue(pixel) + (255 - Color.blue(pixel)) * b2) / 255;
                        }
                        
                        // outline the half stitch edges in the contrast color
                        switch(cellType) {
                            case FullStitch:
                                
                                break;
                                
                            case HalfStitchRight:
                                // Cells under 10 pixels get no outline; for a 20 pixel cell the
                                // outline is the two one-pixel lines where x + y is 12 or 27, the
                                // band's edges.
                                if(minSize < 10) break;
                                
                                if(x + y == inset || x + y == minSize * 2 - inset - 1) {
                                    r = r2; g = g2; b = b2;
                                }
                                break;
                                
                            case HalfStitchLeft:
                                if(minSize < 10) break;
                                
                                // The left half stitch mirrors the right one vertically by using
                                // height - y - 1 in place of y, so its band runs from top-left to
                                // bottom-right instead of from top-right to bottom-left.
                                if(x + height - y - 1 == inset || x + height - y - 1 == minSize * 2 - inset - 1) {
                                    r = r2; g = g2; b = b2;
                                }
                                break;
                        }
                        
                        // Fading moves each channel 80 percent of the way to white, e.g. 100
                        // becomes 255 - 155 / 5 = 224.
                        if(disabled) { // fade colored
                            r = 255 - (255 - r) / 5; g = 255 - (255 - g) / 5; b = 255 - (255 - b) / 5;
                            
                            // The checker pattern appears only when full symbols are wider than 10
                            // pixels, in 2 pixel squares, switching to 4 pixel squares above 20
                            // pixels.
                            if(fullSymbols.getSymbolWidth() > 10) {
                                boolean stripeX = false, stripeY = false;
                                stripeX = (x % 4) >= 2;
                                stripeY = (y % 4) >= 2;
                                if(fullSymbols.getSymbolWidth() > 20) {
                                    stripeX = (x % 8) >= 4;
                                    stripeY = (y % 8) >= 4;
                                }
                                // The condition is an exclusive or of the two stripe flags, which
                                // yields a checkerboard.
                                if((stripeX || stripeY) && (!stripeX || !stripeY)) {
                                    // checkered
                                    r = 255 - (255 - threadColor.getR()) / 5;
                                    g = 255 - (255 - threadColor.getG()) / 5;
                                    b = 255 - (255 - threadColor.getB()) / 5;
                                    
                                    // shift brightness
                                    if(r + g + b < 689) { r += 25; g += 25; b += 25; }
                                    else { r -= 25; g -= 25; b -= 25; }
                                    
                                    // After the 25 step each channel is held to 204..255 so
                                    // checker squares stay pale; e.g. a faded 230 channel in a sum
                                    // of 689 or more drops to 205.
                                    if(r < 204) r = 204; if(r > 255) r = 255;
                                    if(g < 204) g = 204; if(g > 255) g = 255;
                                    if(b < 204) b = 204; if(b > 255) b = 255;
                                }
                            }
                        }
                        
                        switch(cellType) {
                            case FullStitch: break;
                            // Example for a 20 pixel right half stitch: (0, 0) sums to 0, below
                            // 12, and is transparent; (10, 10) sums to 20 and is opaque; (19, 19)
                            // sums to 38, above 27, and is transparent.
                            case HalfStitchRight: 
                                alpha = 255;
                                if(x + y < inset || x + y > minSize * 2 - inset - 1) alpha = 0;
                                break;
                                
                            // The left half tests x + (height - 1 - y) instead: in a 20 pixel
                            // cell, (0, 19) gives 0 and is transparent, while (0, 0) gives 19 and
                            // stays opaque.
                            case HalfStitchLeft:
                                alpha = 255;
                                if(x + height - y - 1 < inset || x + height - y - 1 > minSize * 2 - inset - 1) alpha = 0;
                                break;
                        }
                        rgbData[y * width + x] = Color.argb(alpha, r, g, b);
                    }
                }
            }
            else {
                // With no symbols available, the cell is a flat thread-color fill with the same
                // optional fading and the same half-stitch mask.
                r = threadColor.getR(); g = threadColor.getG(); b = threadColor.getB();
                
                int x, y;
                for(y = 0; y < height; y++) {
                    for(x = 0; x < width; x++) {
                        if(disabled) { // fade colored
                            r = 255 - (255 - r) / 5; g = 255 - (255 - g) / 5; b = 255 - (255 - b) / 5;
                            
                            if(fullSymbols.getSymbolWidth() > 10) {
                                boolean stripeX = false, stripeY = false;
                                stripeX = (x % 4) >= 2;
                                stripeY = (y % 4) >= 2;
                                if(fullSymbols.getSymbolWidth() > 20) {
                                    stripeX = (x % 8) >= 4;
                                    stripeY = (y % 8) >= 4;
                                }
                                if((stripeX || stripeY) && (!stripeX || !stripeY)) {
                                    // checkered
                                    r = 255 - (255 - threadColor.getR()) / 5;
                                    g = 255 - (255 - threadColor.getG()) / 5;
                                    b = 255 - (255 - threadColor.getB()) / 5;
                                    
                                    // shift brightness
                                    if(r + g + b < 689) { r += 25; g += 25; b += 25; }
                                    else { r -= 25; g -= 25; b -= 25; }
                                    
                                    if(r < 204) r = 204; if(r > 255) r = 255;
                                    if(g < 204) g = 204; if(g > 255) g = 255;
                                    if(b < 204) b = 204; if(b > 255) b = 255;
                                }
                            }
                        }
                        
                        int alpha;
                        
                        switch(cellType) {
                            case FullStitch: alpha = 255; break;
                            case HalfStitchRight: 
                                alpha = 255;
                                if(x + y < inset || x + y > minSize * 2 - inset - 1) alpha = 0;
                                break;
                                
                            case HalfStitchLeft:
                                alpha = 255;
                                if(x + height - y - 1 < inset || x + height - y - 1 > minSize * 2 - inset - 1) alpha = 0;
                                break;
                                
                            default: alpha = 255; break;
                        }
                        
                        rgbData[y * width + x] = Color.argb(alpha, r, g, b);
                    }
                }
            }
        }
        else {
            // Empty cell: opaque white for a full stitch; half-stitch shapes would get the same
            // band mask, though renderSymbols only requests FullStitch for slot 0.
            int x, y, alpha;

            for(y = 0; y < height; y++) {
                for(x = 0; x < width; x++) {
                    switch(cellType) {
                        case FullStitch: alpha = 255; break;
                        case HalfStitchRight: 
                            alpha = 255;
                            if(x + y < inset || x + y > minSize * 2 - inset - 1) alpha = 0;
                            break;
                            
                        case HalfStitchLeft:
                            alpha = 255;
                            if(x + height - y - 1 < inset || x + height - y - 1 > minSize * 2 - inset - 1) alpha = 0;
                            break;
                            
                        default: alpha = 255; break;
                    }
                    
                    rgbData[y * width + x] = Color.argb(alpha, 255, 255, 255);
                }
            }
        }
        
        // All pixels are written in one call at the end, so bmp is untouched until the whole cell
        // is computed.
        bmp.setPixels(rgbData, 0, width, 0, 0, width, height);
    }

    /**
     * Flat-fill painter: every pixel is the thread color, or white for an empty cell, with the
     * half-stitch band mask and the same optional fade and checker as the symbol painters.
     */
    private void renderColorsOnly(Bitmap bmp, int ColorNr, CellType cellType, boolean disabled) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        
        ThreadColor threadColor;
        int r, g, b;
        
        if(ColorNr > 0) threadColor = _Pattern.getPaletteEntries().get(ColorNr - 1).getThreadColor();
        else threadColor = null;
        
        int[] rgbData = new int[width * height];
        
        int x, y;
        for(y = 0; y < height; y++) {
            for(x = 0; x < width; x++) {
                // minSize and inset depend only on the bitmap size, so each pixel gets the same
                // values.
                int minSize = Math.min(width, height);
                int inset = (int)(minSize * 0.6);
                
                int alpha;
                switch(cellType) {
                    case FullStitch: alpha = 255; break;
                    case HalfStitchRight: 
                        alpha = 255;
                        if(x + y < inset || x + y > minSize * 2 - inset - 1) alpha = 0;
                        break;
                        
                    case HalfStitchLeft:
                        alpha = 255;
                        if(x + height - y - 1 < inset || x + height - y - 1 > minSize * 2 - inset - 1) alpha = 0;
                        break;
                        
                    default: alpha = 255; break;
                }
                
                if(threadColor != null) {
                    r = threadColor.getR(); g = threadColor.getG(); b = threadColor.getB();
                    
                    if(disabled) { // fade colored
                        r = 255 - (255 - r) / 5; g = 255 - (255 - g) / 5; b = 255 - (255 - b) / 5;
                        
                        if(fullSymbols.getSymbolWidth() > 10) {
                            boolean stripeX, stripeY;
                            stripeX = (x % 4) >= 2;
                            stripeY = (y % 4) >= 2;
                            if(fullSymbols.getSymbolWidth() > 20) {
                                stripeX = (x % 8) >= 4;
                                stripeY = (y % 8) >= 4;
                            }
                            if((stripeX || stripeY) && (!stripeX || !stripeY)) {
                                // checkered
                                r = 255 - (255 - threadColor.getR()) / 5;
                                g = 255 - (255 - threadColor.getG()) / 5;
                                b = 255 - (255 - threadColor.getB()) / 5;
                                
                                // shift brightness
                                if(r + g + b < 689) { r += 25; g += 25; b += 25; }
                                else { r -= 25; g -= 25; b -= 25; }
                                
                                if(r < 204) r = 204; if(r > 255) r = 255;
                                if(g < 204) g = 204; if(g > 255) g = 255;
                                if(b < 204) b = 204; if(b > 255) b = 255;
                            }
                        }
                    }
                    
                    rgbData[y * width + x] = Color.argb(alpha, r, g, b);
                }
                else rgbData[y * width + x] = Color.argb(alpha, 255, 255, 255);
            }
        }
        
        bmp.setPixels(rgbData, 0, width, 0, 0, width, height);
    }
    
    /**
     * Draws symbols in the thread color on white: each symbol pixel darkens white toward the
     * thread color in proportion to its own darkness, half stitches get a thread-colored outline,
     * and a cell with no color or no symbols is plain white.
     */
    private void renderSymbols(Bitmap bmp, int ColorNr, CellType cellType, boolean disabled) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        
        ThreadColor threadColor;
        int r, g, b, alpha;
        
        if(ColorNr > 0) threadColor = _Pattern.getPaletteEntries().get(ColorNr - 1).getThreadColor();
        else threadColor = null;
        
        int[] rgbData = new int[width * height];
        
        int minSize = Math.min(width, height);
        int inset = (int)(minSize * 0.6);
        int symbolWidth = fullSymbols.getSymbolWidth();
        int symbolHeight = fullSymbols.getSymbolHeight();
        int halfWidth = halfSymbols.getSymbolWidth();
        int halfHeight = halfSymbols.getSymbolHeight();
        
        if(threadColor != null) {
            if(fullSymbols.getSymbols().size() > 0) {
                int[] symbolBuffer;
                
                if(cellType == CellType.FullStitch) {
                    int index = (ColorNr - 1) % fullSymbols.getSymbols().size();
                    Bitmap sourceBitmap = fullSymbols.getSymbols().get(index);
                    
                    symbolBuffer = new int[symbolWidth * symbolHeight];
                    sourceBitmap.getPixels(symbolBuffer, 0, symbolWidth, 0, 0, symbolWidth, symbolHeight);
                }
                else {
                    int index = (ColorNr - 1) % halfSymbols.getSymbols().size();
                    Bitmap sourceBitmap = halfSymbols.getSymbols().get(index);
                    
                    symbolBuffer = new int[halfWidth * halfHeight];
                    sourceBitmap.getPixels(symbolBuffer, 0, halfWidth, 0, 0, halfWidth, halfHeight);
                }
                
                int x, y;
                for(y = 0; y < height; y++) {
                    for(x = 0; x < width; x++) {
                        alpha = 255;
                        
                        if(cellType == CellType.FullStitch) {
                            int pixel = symbolBuffer[y * symbolWidth + x];
                            
                            // Multiply-style blend: black symbol pixels take the thread value and
                            // white ones stay white. Example: thread red 100 with symbol red 0
                            // gives 255 - 255 * 155 / 255 = 100; symbol red 255 gives 255.
                            r = 255 - ((255 - Color.red(pixel)) * (255 - threadColor.getR())) / 255;
                            g = 255 - ((255 - Color.green(pixel)) * (255 - threadColor.getG())) / 255;
                            b = 255 - ((255 - Color.blue(pixel)) * (255 - threadColor.getB())) / 255;
                        }
                        else {
                            int offX = x % halfSymbols.getSymbolWidth();
                            int offY = y % halfSymbols.getSymbolHeight();
                            
                            int pixel = symbolBuffer[offY * halfWidth + offX];
                            
                            r = 255 - ((255 - Color.red(pixel)) * (255 - threadColor.getR())) / 255;
                            g = 255 - ((255 - Color.green(pixel)) * (255 - threadColor.getG())) / 255;
                            b = 255 - ((255 - Color.blue(pixel)) * (255 - threadColor.getB())) / 255;
                        }
                        
                        // The clamps keep each channel in 0..255 before it is packed with
                        // Color.argb.
                        if(r < 0) r = 0; if(g < 0) g = 0; if(b < 0) b = 0;
                        if(r > 255) r = 255; if(g > 255) g = 255; if(b > 255) b = 255;
                        
                        // outline the half stitch edges in the thread color
                        switch(cellType) {
                            case FullStitch:
                                
                                break;
                                
                            case HalfStitchRight: 
                                if(minSize < 10) break;
                                
                                // Band edges are drawn in the full thread color, with no separate
                                // contrast color as in the colored painter.
                                if(x + y == inset || x + y == minSize * 2 - inset - 1) {
                                    r = threadColor.getR(); g = threadColor.getG(); b = threadColor.getB();
                                }
                                break;
                                
                            case HalfStitchLeft:
                                if(minSize < 10) break;
                                
                                if(x + height - y - 1 == inset || x + height - y - 1 == minSize * 2 - inset - 1) {
                                    r = threadColor.getR(); g = threadColor.getG(); b = threadColor.getB();
                                }
                                break;
                        }
                        
                        if(disabled) { // fade colored
                            r = 255 - (255 - r) / 5; g = 255 - (255 - g) / 5; b = 255 - (255 - b) / 5;
                            
                            if(fullSymbols.getSymbolWidth() > 10) {
                                boolean stripeX = false, stripeY = false;
                                stripeX = (x % 4) >= 2;
                                stripeY = (y % 4) >= 2;
                                if(fullSymbols.getSymbolWidth() > 20) {
                                    stripeX = (x % 8) >= 4;
                                    stripeY = (y % 8) >= 4;
                                }
                                // Disabled checker squares here are a fixed light grey of 204,
                                // matching the white background of this mode rather than a thread
                                // tint.
                                if((stripeX || stripeY) && (!stripeX || !stripeY)) {
                                    // checkered
                                    r = 204; g = 204; b = 204;
                                }
                            }
                        }
                        
                        switch(cellType) {
                            case FullStitch: alpha = 255; break;
                            case HalfStitchRight: 
                                alpha = 255;
                                if(x + y < inset || x + y > minSize * 2 - inset - 1) alpha = 0;
                                break;
                                
                            case HalfStitchLeft:
                                alpha = 255;
                                if(x + height - y - 1 < inset || x + height - y - 1 > minSize * 2 - inset - 1) alpha = 0;
                                break;
                                
                            default: alpha = 255; break;
                        }
                        rgbData[y * width + x] = Color.argb(alpha, r, g, b);
                    }
                }
            }
            else {
                // A palette color with no symbols available renders as masked white, the same as
                // an empty cell in this mode.
                int x, y;

                for(y = 0; y < height; y++) {
                    for(x = 0; x < width; x++) {
                        switch(cellType) {
                            case FullStitch: alpha = 255; break;
                            case HalfStitchRight: 
                                alpha = 255;
                                if(x + y < inset || x + y > minSize * 2 - inset - 1) alpha = 0;
                                break;
                                
                            case HalfStitchLeft:
                                alpha = 255;
                                if(x + height - y - 1 < inset || x + height - y - 1 > minSize * 2 - inset - 1) alpha = 0;
                                break;
                                
                            default: alpha = 255; break;
                        }
                        
                        rgbData[y * width + x] = Color.argb(alpha, 255, 255, 255);
                    }
                }
            }
        }
        else {
            int x, y;

            for(y = 0; y < height; y++) {
                for(x = 0; x < width; x++) {
                    switch(cellType) {
                        case FullStitch: alpha = 255; break;
                        case HalfStitchRight: 
                            alpha = 255;
                            if(x + y < inset || x + y > minSize * 2 - inset - 1) alpha = 0;
                            break;
                            
                        case HalfStitchLeft:
                            alpha = 255;
                            if(x + height - y - 1 < inset || x + height - y - 1 > minSize * 2 - inset - 1) alpha = 0;
                            break;
                            
                        default: alpha = 255; break;
                    }
                    
                    rgbData[y * width + x] = Color.argb(alpha, 255, 255, 255);
                }
            }
        }
        
        bmp.setPixels(rgbData, 0, width, 0, 0, width, height);
    }
    
    /**
     * Black-and-white symbol painter: the symbol's own pixels are copied without tint, inverted
     * for palette colors beyond the symbol count, and half-stitch edges are drawn as
     * semi-transparent black lines.
     */
    private void renderSymbolsBW(Bitmap bmp, int ColorNr, CellType cellType, boolean disabled) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        
        int r, g, b, alpha;
        
        ThreadColor c;
        // The palette entry is only tested for null here; its RGB values do not affect the output.
        if(ColorNr > 0)
            c = _Pattern.getPaletteEntries().get(ColorNr - 1).getThreadColor();
        else
            c = null;
        
        int[] rgbData = new int[width * height];
        
        int minSize = Math.min(width, height);
        int inset = (int)(minSize * 0.6);
        int symbolWidth = fullSymbols.getSymbolWidth();
        int symbolHeight = fullSymbols.getSymbolHeight();
        int halfWidth = halfSymbols.getSymbolWidth();
        int halfHeight = halfSymbols.getSymbolHeight();
        
        if(c != null) {
            if(fullSymbols.getSymbols().size() > 0) {
                int[] symbolBuffer;
                
                if(cellType == CellType.FullStitch) {
                    // Symbols cycle as in the other painters, so ColorNr and ColorNr plus the
                    // symbol count share a symbol.
                    int index = (ColorNr - 1) % fullSymbols.getSymbols().size();
                    Bitmap sourceBitmap = fullSymbols.getSymbols().get(index);
                    
                    symbolBuffer = new int[symbolWidth * symbolHeight];
                    sourceBitmap.getPixels(symbolBuffer, 0, symbolWidth, 0, 0, symbolWidth, symbolHeight);
                }
                else {
                    int index = (ColorNr - 1) % halfSymbols.getSymbols().size();
                    Bitmap sourceBitmap = halfSymbols.getSymbols().get(index);
                    
                    symbolBuffer = new int[halfWidth * halfHeight];
                    sourceBitmap.getPixels(symbolBuffer, 0, halfWidth, 0, 0, halfWidth, halfHeight);
                }
                
                int x, y;
                for(y = 0; y < height; y++) {
                    for(x = 0; x < width; x++) {
                        alpha = 255;
                        switch(cellType) {
                            case FullStitch: 
                                break;
                                
                            case HalfStitchRight: 
                                alpha = 255;
                                if(x + y < inset || x + y > minSize * 2 - inset - 1) alpha = 0;
                                break;
                                
                            case HalfStitchLeft:
                                alpha = 255;
                                if(x + height - y - 1 < inset || x + height - y - 1 > minSize * 2 - inset - 1) alpha = 0;
                                break;
                                
                            default: alpha = 255; break;
                        }
                        
                        // colors past the symbol count reuse the symbols inverted
                        if(cellType == CellType.FullStitch) {
                            int pixel = symbolBuffer[y * symbolWidth + x];
                            // The first pass through the symbols is drawn as is and later passes
                            // inverted. Example: with 40 symbols, color 45 uses symbol 4 inverted;
                            // color 85 also gets symbol 4 inverted, so only 80 colors get distinct
                            // cells, the count getColorsThatCanRenderCount reports.
                            if(ColorNr <= fullSymbols.getSymbols().size()) {
                                r = Color.red(pixel); g = Color.green(pixel); b = Color.blue(pixel);
                            }
                            else {
                                r = 255 - Color.red(pixel); g = 255 - Color.green(pixel); b = 255 - Color.blue(pixel);
                            }
                        }
                        else {
                            int offX = x % halfSymbols.getSymbolWidth();
                            int offY = y % halfSymbols.getSymbolHeight();
                            
                            int pixel = symbolBuffer[offY * halfWidth + offX];
                            // Half stitches compare against the half-size set's symbol count, so
                            // their inversion point follows that set's size.
                            if(ColorNr <= halfSymbols.getSymbols().size()) {
                                r = Color.red(pixel); g = Color.green(pixel); b = Color.blue(pixel);
                            }
                            else {
                                r = 255 - Color.red(pixel); g = 255 - Color.green(pixel); b = 255 - Color.blue(pixel);
                            }
                        }
                        
                        switch(cellType) {
                            case HalfStitchRight: 
                                if(minSize < 10) break;
                                
                                // Band edges become black at alpha 192, overriding the band's
                                // opaque alpha, so in this mode the outline is partly see-through.
                                if(x + y == inset || x + y == minSize * 2 - inset - 1) {
                                    r = g = b = 0;
                                    alpha = 192;
                                }
                                break;
                                
                            case HalfStitchLeft:
                                if(minSize < 10) break;
                                
                                if(x + height - y - 1 == inset || x + height - y - 1 == minSize * 2 - inset - 1) {
                                    r = g = b = 0;
                                    alpha = 192;
                                }
                                break;
                        }
                        
                        if(disabled) { // fade colored
                            r = 255 - (255 - r) / 5; g = 255 - (255 - g) / 5; b = 255 - (255 - b) / 5;
                            
                            if(fullSymbols.getSymbolWidth() > 10) {
                                boolean stripeX = false, stripeY = false;
                                stripeX = (x % 4) >= 2;
                                stripeY = (y % 4) >= 2;
                                if(fullSymbols.getSymbolWidth() > 20) {
                                    stripeX = (x % 8) >= 4;
                                    stripeY = (y % 8) >= 4;
                                }
                                if((stripeX || stripeY) && (!stripeX || !stripeY)) {
                                    // checkered
                                    r = 204; g = 204; b = 204;
                                }
                            }
                        }
                        
                        rgbData[y * width + x] = Color.argb(alpha, r, g, b);
                    }
                }
            }
            else {
                // Without symbols, every palette color becomes masked white, like an empty cell.
                int x, y;

                for(y = 0; y < height; y++) {
                    for(x = 0; x < width; x++) {
                        switch(cellType) {
                            case FullStitch: alpha = 255; break;
                            case HalfStitchRight: 
                                alpha = 255;
                                if(x + y < inset || x + y > minSize * 2 - inset - 1) alpha = 0;
                                break;
                                
                            case HalfStitchLeft:
                                alpha = 255;
                                if(x + height - y - 1 < inset || x + height - y - 1 > minSize * 2 - inset - 1) alpha = 0;
                                break;
                                
                            default: alpha = 255; break;
                        }
                        
                        rgbData[y * width + x] = Color.argb(alpha, 255, 255, 255);
                    }
                }
            }
        }
        else {
            int x, y;

            for(y = 0; y < height; y++) {
                for(x = 0; x < width; x++) {
                    switch(cellType) {
                        case FullStitch: alpha = 255; break;
                        case HalfStitchRight: 
                            alpha = 255;
                            if(x + y < inset || x + y > minSize * 2 - inset - 1) alpha = 0;
                            break;
                            
                        case HalfStitchLeft:
                            alpha = 255;
                            if(x + height - y - 1 < inset || x + height - y - 1 > minSize * 2 - inset - 1) alpha = 0;
                            break;
                            
                        default: alpha = 255; break;
                    }
                    
                    rgbData[y * width + x] = Color.argb(alpha, 255, 255, 255);
                }
            }
        }
        
        bmp.setPixels(rgbData, 0, width, 0, 0, width, height);
    }
    /**
     * Renders a simulated stitch image into the bitmap
     * @param bmp Bitmap to modify
     * @param ColorNr 0 for an empty cell, 1+ for palette colors
     * @param cellType full or half stitch
     */
    private void renderSimulation(Bitmap bmp, int ColorNr, CellType cellType) {
        // Tints a stitch texture from fullSymbols with the thread color: texture 1 serves full
        // stitches and texture 2 both half stitches, flipped vertically for the left one, while
        // texture 0 is recolored for the empty cell. Alpha always comes from the texture, so no
        // band mask is applied here.
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        
        ThreadColor threadColor;
        int r, g, b, alpha;
        
        if(ColorNr > 0) threadColor = _Pattern.getPaletteEntries().get(ColorNr-1).getThreadColor();
        else threadColor = null;
        
        int[] rgbData = new int[width * height];
        
        int symbolWidth = fullSymbols.getSymbolWidth();
        int symbolHeight = fullSymbols.getSymbolHeight();
        
        if(threadColor != null) {
            // With at least two stitch textures the cell is drawn from a texture, otherwise from a
            // flat opaque fill; full stitches read texture 1 and either half stitch texture 2.
            if(fullSymbols.getStitches().size() >= 2) {
                int index = 1;
                switch(cellType) {
                    case FullStitch: index = 1; break;
                    case HalfStitchLeft: index = 2; break;
                    case HalfStitchRight: index = 2; break;
                }
                // The texture is read at the full-symbol size, which must cover the cell size used
                // by the loop below.
                Bitmap sourceBitmap = fullSymbols.getStitches().get(index);
                
                int[] symbolBuffer = new int[symbolWidth * symbolHeight];
                sourceBitmap.getPixels(symbolBuffer, 0, symbolWidth, 0, 0, symbolWidth, symbolHeight);
                
                int x, y;
                for(y = 0; y < height; y++) {
                    for(x = 0; x < width; x++) {
                        int pixel;
                        
                        // Right half stitches read texture 2 as stored; only the left one is
                        // mirrored.
                        if(cellType == CellType.HalfStitchLeft) {
                            // left half stitch uses the stitch image flipped vertically
                            pixel = symbolBuffer[(symbolHeight - y - 1) * symbolWidth + x];
                            
                            alpha = Color.alpha(pixel);
                            // Each channel shifts the texture by how far the thread is from 188,
                            // keeping the texture's shading and alpha. Example: texture red 200
                            // with thread red 50 gives 62; with thread red 250 it gives 262, which
                            // the clamp below cuts to 255.
                            r = Color.red(pixel) + threadColor.getR() - 188;
                            g = Color.green(pixel) + threadColor.getG() - 188;
                            b = Color.blue(pixel) + threadColor.getB() - 188;
                        }
                        else {
                            pixel = symbolBuffer[y * symbolWidth + x];
                            
                            alpha = Color.alpha(pixel);
                            r = Color.red(pixel) + threadColor.getR() - 188;
                            g = Color.green(pixel) + threadColor.getG() - 188;
                            b = Color.blue(pixel) + threadColor.getB() - 188;
                        }
                        
                        if(r < 0) r = 0; if(g < 0) g = 0; if(b < 0) b = 0;
                        if(r > 255) r = 255; if(g > 255) g = 255; if(b > 255) b = 255;
                        
                        rgbData[y * width + x] = Color.argb(alpha, r, g, b);
                    }
                }
            }
            else {
                // Fewer than two textures: the cell becomes a solid opaque thread color with no
                // half-stitch shape, so half stitches look the same as full ones.
                int pixel = Color.argb(255, threadColor.getR(), threadColor.getG(), threadColor.getB());
                int x, y;
                for(y = 0; y < height; y++) {
                    for(x = 0; x < width; x++) {
                        rgbData[y * width + x] = pixel;
                    }
                }
            }
        }
        else {
            // Empty cells use texture 0 whenever at least one texture exists.
            if(fullSymbols.getStitches().size() >= 1) {
                Bitmap sourceBitmap = fullSymbols.getStitches().get(0);
                
                int[] symbolBuffer = new int[symbolWidth * symbolHeight];
                sourceBitmap.getPixels(symbolBuffer, 0, symbolWidth, 0, 0, symbolWidth, symbolHeight);
                
                int x, y;
                for(y = 0; y < height; y++) {
                    for(x = 0; x < width; x++) {
                        int pixel = symbolBuffer[y * symbolWidth + x];
                        
                        alpha = Color.alpha(pixel);
                        // The empty-cell texture is scaled by 1.4, then shifted down by 80, 100
                        // and 130 for red, green and blue, so blue drops most; e.g. an opaque grey
                        // of 200 gives 200, 180, 150.
                        r = (int)(Color.red(pixel) * 1.4 - 80.0);
                        g = (int)(Color.green(pixel) * 1.4 - 100.0);
                        b = (int)(Color.blue(pixel) * 1.4 - 130.0);
                        
                        // blend over white by alpha
                        r = r * alpha / 255 + 255 - alpha;
                        g = g * alpha / 255 + 255 - alpha;
                        b = b * alpha / 255 + 255 - alpha;
                        
                        // Example of the white blend: red 200 at alpha 128 gives 200 * 128 / 255 +
                        // 127 = 227. The texture's own alpha is still written out, and the clamps
                        // catch the negative values the shift gives dark pixels.
                        if(r < 0) r = 0; if(g < 0) g = 0; if(b < 0) b = 0;
                        if(r > 255) r = 255; if(g > 255) g = 255; if(b > 255) b = 255;
                        rgbData[y * width + x] = Color.argb(alpha, r, g, b);
                    }
                }
            }
            else {
                // No textures at all: the empty cell is fully transparent white.
                int pixel = Color.argb(0, 255, 255, 255);
                int x, y;
                for(y = 0; y < height; y++) {
                    for(x = 0; x < width; x++) {
                        rgbData[y * width + x] = pixel;
                    }
                }
            }
        }
        
        bmp.setPixels(rgbData, 0, width, 0, 0, width, height);
    }
}
