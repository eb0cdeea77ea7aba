/*
 * Settings read by PatternGenerator's background task. The defaults give a 100×100 pattern of up
 * to 30 colours, with Floyd–Steinberg dithering and the generator's pair-merging reduction.
 */
package pl.brinevel.editor.patterngenerating;

import android.graphics.Bitmap;

import pl.brinevel.framework.ColorReductionMode;
import pl.brinevel.framework.DitheringMode;
import pl.brinevel.framework.PatternSizeUnit;
import pl.brinevel.framework.threads.ThreadColorCollection;

public class PatternGeneratorParameters {
    public Bitmap Picture=null;
    /**
     * Pixels whose alpha is below this value are left empty.
     */
    public int AlphaThreshold=128;

    public ThreadColorCollection Colors=null;
    public int Width=100;
    public int Height=100;
    public int ColorCount=30;
    public DitheringMode Dithering=DitheringMode.FloydSteinberg;
    public ColorReductionMode ColorReduction=ColorReductionMode.MulticriteriaElimination;
    public PatternSizeUnit SizeUnit=PatternSizeUnit.Stitch;
    public double FabricDensity=0;
}
