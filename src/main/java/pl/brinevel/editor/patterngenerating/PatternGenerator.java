/*
 * Converts a picture into a Pattern whose single raster layer stores, for each cell, an index into
 * a palette chosen from a given colour collection. Generate runs the work in an AsyncTask. The
 * picture is sampled down to Width×Height, and each colour is counted by how many visible pixels
 * it is nearest to. The colour list is then sorted by that count and cut down to ColorCount by one
 * of three reduction strategies. Finally every cell is mapped to the nearest remaining colour,
 * optionally with Floyd–Steinberg error diffusion. Progress from 0 to 100 and the finished pattern
 * go to the listener on the UI thread.
 */
package pl.brinevel.editor.patterngenerating;

import android.graphics.Color;
import android.os.AsyncTask;

import pl.brinevel.framework.ColorReductionMode;
import pl.brinevel.framework.DitheringMode;
import pl.brinevel.framework.patterns.PaletteEntry;
import pl.brinevel.framework.patterns.Pattern;
import pl.brinevel.framework.patterns.RasterPatternLayer;
import pl.brinevel.framework.threads.ThreadColor;
import pl.brinevel.framework.threads.ThreadColorCollection;

public class PatternGenerator {
    /**
     * Returns at once, and the caller learns of the result only through ProgressListener.OnEnd. A
     * new task is created for each call.
     */
    public static void Generate(PatternGeneratorParameters Parameters, PatternGeneratorProgressListener ProgressListener) {
        GenerateTask task=new GenerateTask(Parameters,ProgressListener);
        task.execute();
    }
    private static class GenerateTask extends AsyncTask<Void, Double, Pattern> {

        private PatternGeneratorParameters Parameters;
        private PatternGeneratorProgressListener ProgressListener;
        public GenerateTask(PatternGeneratorParameters Parameters, PatternGeneratorProgressListener ProgressListener) {
            this.Parameters=Parameters;
            this.ProgressListener=ProgressListener;
        }

        /**
         * Runs on the UI thread before doInBackground, so OnStart comes before every OnProgress
         * call.
         */
        protected void onPreExecute() {
            if(ProgressListener!=null) {
                ProgressListener.OnStart();
            }
        }
        /**
         * Runs on a worker thread. Progress is split into bands: 0–10 for sampling, 10–70 for
         * counting, 70–80 for colour reduction and 80–100 for cell mapping.
         */
        protected Pattern doInBackground(Void... wejscie) {
            publishProgress((double)0);
            Pattern wyn=null;
            int w=0;
            int h=0;
            int cc=0;
            // With no picture or no colour collection, nothing is built and OnEnd receives null.
            if(Parameters.Picture!=null && Parameters.Colors!=null) {
                w=Parameters.Width;
                h=Parameters.Height;
                cc=Parameters.ColorCount;
                // Sizes and the colour count are forced to at least one. A ColorCount above the
                // collection size is lowered to that size, which gives 0 for an empty collection,
                // but that case skips all colour work below.
                if(w<1) w=1;
                if(h<1) h=1;
                if(cc<1) cc=1;
                if(cc>Parameters.Colors.getCount()) cc=Parameters.Colors.getCount();
                wyn=new Pattern(w,h);
                wyn.setPatternSizeUnit(Parameters.SizeUnit);
                wyn.setFabricDensity(Parameters.FabricDensity);
                RasterPatternLayer warstwa=new RasterPatternLayer("Auto",w,h);
                wyn.getLayers().add(warstwa);
                int pw,ph;
                // Indexed [x][y]; holds the sampled ARGB value of each cell.
                int[][] obraz=new int[w][h];
                double postep=0;
                for(int iy=0; iy<h; iy++) {
                    // Nearest-neighbour sampling with integer division. For a 400-pixel-high
                    // picture and h=100, row iy reads picture row 4*iy, so row 99 reads row 396
                    // and the index stays below the picture height.
                    ph=Parameters.Picture.getHeight()*iy/h;
                    for(int ix=0; ix<w; ix++) {
                        pw = Parameters.Picture.getWidth() * ix / w;
                        obraz[ix][iy]=Parameters.Picture.getPixel(pw,ph);
                    }
                    postep=(double)iy/(double)h*10;
                    publishProgress(postep);
                }
                // From here on the collection has at least one colour, so cc is at least 1. Every
                // reduction below keeps at least one colour, which the get(0) calls in mapping
                // rely on.
                if(Parameters.Colors.getCount()>0) {
                    long[] uzycie=new long[Parameters.Colors.getCount()];
                    for(int i=0; i<Parameters.Colors.getCount(); i++) uzycie[i]=0;
                    for(int iy=0; iy<h; iy++) {
                        for(int ix=0; ix<w; ix++) {
                            // Pixels below AlphaThreshold are not counted, so colours that only
                            // such pixels would use end up with zero usage.
                            if(Color.alpha(obraz[ix][iy])>=Parameters.AlphaThreshold) {
                                int rcz=Color.red(obraz[ix][iy]);
                                int rzi=Color.green(obraz[ix][iy]);
                                int rni=Color.blue(obraz[ix][iy]);
                                short r=Parameters.Colors.get(0).getR();
                                short g=Parameters.Colors.get(0).getG();
                                short b=Parameters.Colors.get(0).getB();
                                // Plain Euclidean RGB distance. Because the later comparison is
                                // strict, a tie keeps the lower index.
                                double d=Math.sqrt((r-rcz)*(r-rcz)+(g-rzi)*(g-rzi)+(b-rni)*(b-rni));
                                int p=0;
                                for(int i=1; i<Parameters.Colors.getCount(); i++) {
                                    r=Parameters.Colors.get(i).getR();
                                    g=Parameters.Colors.get(i).getG();
                                    b=Parameters.Colors.get(i).getB();
                                    double dd=Math.sqrt((r-rcz)*(r-rcz)+(g-rzi)*(g-rzi)+(b-rni)*(b-rni));
                                    if(dd<d) {
                                        d=dd;
                                        p=i;
                                    }
                                }
                                // uzycie[p] ends as the number of counted pixels whose nearest
                                // colour is p. The array stays index-aligned with colors through
                                // every swap below.
                                uzycie[p]++;
                            }
                        }
                        postep=10+(double)iy/(double)h*60;
                        publishProgress(postep);
                    }
                    // A new collection of new ThreadColor objects, so the sorting and removals
                    // below leave Parameters.Colors untouched.
                    ThreadColorCollection colors=new ThreadColorCollection();
                    for(int i=0; i<Parameters.Colors.getCount(); i++) colors.add(new ThreadColor(Parameters.Colors.get(i).getName(),Parameters.Colors.get(i).getPaletteName(),Parameters.Colors.get(i).getR(),Parameters.Colors.get(i).getG(),Parameters.Colors.get(i).getB()));
                    // Bubble sort into descending usage. Colours and counts are swapped together,
                    // and since a swap needs a strictly smaller count in front, equal counts keep
                    // their original order.
                    for(int i=0; i<colors.getCount()-1; i++) {
                        for(int j=0; j<colors.getCount()-i-1; j++) if(uzycie[j]<uzycie[j+1]) {
                            ThreadColor pc=colors.get(j);
                            colors.set(j,colors.get(j+1));
                            colors.set(j+1,pc);
                            long u=uzycie[j];
                            uzycie[j]=uzycie[j+1];
                            uzycie[j+1]=u;
                        }
                    }
                    // Popularity keeps the cc most used colours by cutting the tail of the sorted
                    // list.
                    if(Parameters.ColorReduction==ColorReductionMode.Popularity) {
                        int last=colors.getCount()-1;
                        // The number of colours to drop, used only to scale progress. When it is 0
                        // the loop does not run, so the division never happens.
                        int mci=colors.getCount()-cc;
                        for(int i=colors.getCount()-1; i>=cc; i--) {
                            colors.removeAt(i);
                            publishProgress((double)(last-i)/(double)mci*10+70);
                        }
                    }
                    else if(Parameters.ColorReduction==ColorReductionMode.Elimination) {
                        // Elimination removes the least used colour one at a time and folds its
                        // pixel count into the closest remaining colour, so later choices see the
                        // grown counts.
                        int last=colors.getCount()-1;
                        int mci=colors.getCount()-cc;
                        for(int i=colors.getCount()-1; i>=cc; i--) {
                            short r=colors.get(i).getR();
                            short g=colors.get(i).getG();
                            short b=colors.get(i).getB();
                            short sr=colors.get(0).getR();
                            short sg=colors.get(0).getG();
                            short sb=colors.get(0).getB();
                            double d=Math.sqrt((sr-r)*(sr-r)+(sg-g)*(sg-g)+(sb-b)*(sb-b));
                            int p=0;
                            short qr,qg,qb;
                            // The bound count-1 skips the last entry. That entry is always colour
                            // i itself, because removal runs from the tail and i tracks the last
                            // index.
                            for(int ii=1; ii<colors.getCount()-1; ii++) {
                                qr=colors.get(ii).getR();
                                qg=colors.get(ii).getG();
                                qb=colors.get(ii).getB();
                                double dd=Math.sqrt((qr-r)*(qr-r)+(qg-g)*(qg-g)+(qb-b)*(qb-b));
                                if(dd<d) {
                                    d=dd;
                                    p=ii;
                                }
                            }
                            // The count is moved before removal. uzycie is not shortened; its
                            // entries past the current count are never read again in this loop.
                            uzycie[p]+=uzycie[i];
                            colors.removeAt(i);
                            int pi=p;
                            // The grown colour is bubbled toward the front until the counts
                            // descend again. For example, counts 50, 40, 30 with 25 added to the
                            // third become 55, 50, 40.
                            while(pi>0 && uzycie[pi]>uzycie[pi-1]) {
                                ThreadColor pc=colors.get(pi);
                                colors.set(pi,colors.get(pi-1));
                                colors.set(pi-1,pc);
                                long u=uzycie[pi];
                                uzycie[pi]=uzycie[pi-1];
                                uzycie[pi-1]=u;
                                pi--;
                            }
                            postep=70+(double)(last-i)/(double)mci*10;
                            publishProgress(postep);
                        }
                    }
                    else {
                        // The list is sorted by use, so unused colours sit at the tail and are
                        // removed until the first used one. The first colour stays even when
                        // nothing is used, so mapping below has an entry to compare with.
                        for(int i=colors.getCount()-1; i>0 && uzycie[i]==0; i--) colors.removeAt(i);
                        // Default strategy: repeatedly merge the closest pair of still-standing
                        // colours, the less used one into the more used one, until only cc colours
                        // stand.
                        if(colors.getCount()>cc) {
                            // exist[i] is -1 while colour i stands; otherwise it holds the index
                            // that colour i was merged into. The extra last slot is never used.
                            int[] exist=new int[colors.getCount()+1];
                            for(int i=0; i<colors.getCount(); i++) exist[i]=-1;
                            // 1000 is above the largest possible RGB distance, about 441.7 from
                            // black to white, so the first pair compared is always accepted.
                            double minOdleglosc=1000;
                            int mi,mj;
                            int merged=0;
                            mi=0; mj=0;
                            while(merged<(colors.getCount()-cc)) {
                                minOdleglosc=1000;
                                for(int i=0; i<colors.getCount(); i++) if(exist[i]==-1) {
                                    short ir=colors.get(i).getR();
                                    short ig=colors.get(i).getG();
                                    short ib=colors.get(i).getB();
                                    for(int j=i+1; j<colors.getCount(); j++) if(exist[j]==-1)
                                    {
                                        short jr=colors.get(j).getR();
                                        short jg=colors.get(j).getG();
                                        short jb=colors.get(j).getB();
                                        double o=Math.sqrt((jr-ir)*(jr-ir)+(jg-ig)*(jg-ig)+(jb-ib)*(jb-ib));
                                        // With <=, the last of several equally close pairs wins.
                                        // mi is set to the more used colour of the pair, and mj to
                                        // the one being absorbed.
                                        if(o<=minOdleglosc) {
                                            if(uzycie[i]>=uzycie[j]) {
                                                minOdleglosc=o;
                                                mj=j;
                                                mi=i;
                                            }
                                            else {
                                                minOdleglosc=o;
                                                mj=i;
                                                mi=j;
                                            }
                                        }
                                    }
                                }
                                // Colours merged earlier into mj are released. Their counts come
                                // back out of mj, they stand again, and merged drops by one for
                                // each of them.
                                for(int i=0; i<colors.getCount(); i++) if(exist[i]==mj) {
                                    uzycie[mj]-=uzycie[i];
                                    exist[i]=-1;
                                    merged--;
                                }
                                // mj now points to mi, and its count, without the released
                                // colours, is added to mi.
                                exist[mj]=mi;
                                uzycie[mi]+=uzycie[mj];
                                merged++;
                                // Because merged can fall, progress is published only when it
                                // rises.
                                if(postep<(double)merged/(colors.getCount()-cc)*10+70) {
                                    postep=(double)merged/(colors.getCount()-cc)*10+70;
                                    publishProgress(postep);
                                }
                            }
                            // Removing from the end keeps the indices still to be visited valid,
                            // and the surviving colours keep their sorted order.
                            for(int i=colors.getCount()-1; i>=0; i--) if(exist[i]!=-1) colors.removeAt(i);
                        }
                    }
                    // Palette indices follow the order in colors; the cells below store these
                    // indices plus one.
                    for(int i=0; i<colors.getCount(); i++) wyn.getPaletteEntries().add(colors.get(i));
                    //Dithering
                    if(Parameters.Dithering==DitheringMode.FloydSteinberg) {
                        double[][] err0=new double[w+2][3]; //Rozsyłać błąd do 1 piksela w przód i 1 piksela w tył, więc bufory o 2 większe
                        double[][] err1=new double[w+2][3]; //Złożoność pamięciowa linearna
                        for(int i=0; i<w+2; i++)
                        {
                            err0[i][0]=0;
                            err1[i][0]=0;
                            err0[i][1]=0;
                            err1[i][1]=0;
                            err0[i][2]=0;
                            err1[i][2]=0;
                        }
                        double dr,dg,db;
                        int rcz,rzi,rni;
                        for(int iy=0; iy<h; iy++) {
                            for(int ix=0; ix<w; ix++) {
                                // err0 holds the error for the current row and err1 the error for
                                // the next row. err0[ix+1] belongs to pixel ix.
                                dr = (double)Color.red(obraz[ix][iy]) + err0[ix + 1][0];
                                dg = (double)Color.green(obraz[ix][iy]) + err0[ix + 1][1];
                                db = (double)Color.blue(obraz[ix][iy]) + err0[ix + 1][2];
                                // The value with error added is truncated and clamped to 0–255
                                // before matching. For example, red 200 plus an error of 70.4
                                // becomes 255.
                                rcz=(int) dr;
                                rzi=(int)dg;
                                rni=(int)db;
                                if(rcz>255) rcz=255;
                                if(rcz<0) rcz=0;
                                if(rzi>255) rzi=255;
                                if(rzi<0) rzi=0;
                                if(rni>255) rni=255;
                                if(rni<0) rni=0;

                                PaletteEntry wy;
                                wy=wyn.getPaletteEntries().get(0);
                                short r=wy.getThreadColor().getR();
                                short g=wy.getThreadColor().getG();
                                short b=wy.getThreadColor().getB();
                                double d=Math.sqrt((r-rcz)*(r-rcz)+(g-rzi)*(g-rzi)+(b-rni)*(b-rni));
                                int p=0;
                                for(int i=1; i<wyn.getPaletteEntries().getCount(); i++) {
                                    wy=wyn.getPaletteEntries().get(i);
                                    r=wy.getThreadColor().getR();
                                    g=wy.getThreadColor().getG();
                                    b=wy.getThreadColor().getB();
                                    double dd=Math.sqrt((r-rcz)*(r-rcz)+(g-rzi)*(g-rzi)+(b-rni)*(b-rni));
                                    if(dd<d) {
                                        d=dd;
                                        p=i;
                                    }
                                }
                                // Pixels below the threshold are still matched and still pass on
                                // error, but their cell is stored as 0.
                                if(Color.alpha(obraz[ix][iy])>=Parameters.AlphaThreshold) {
                                    warstwa.set(ix,iy,p+1);
                                }
                                else {
                                    warstwa.set(ix,iy,0);
                                }
                                PaletteEntry pe=wyn.getPaletteEntries().get(p);
                                // The error is taken from the clamped value and split in
                                // sixteenths: 7 to the right neighbour, 3 below-left, 5 below and
                                // 1 below-right. With red 255 and palette red 240, dr is 0.9375
                                // and the right neighbour gains 6.5625.
                                dr=((double)rcz-(double)pe.getThreadColor().getR())/16;
                                dg=((double)rzi-(double)pe.getThreadColor().getG())/16;
                                db=((double)rni-(double)pe.getThreadColor().getB())/16;
                                err1[ix][0]=err1[ix][0]+3*dr;
                                err1[ix][1]=err1[ix][1]+3*dg;
                                err1[ix][2]=err1[ix][2]+3*db;
                                err1[ix+1][0]=err1[ix+1][0]+5*dr;
                                err1[ix+1][1]=err1[ix+1][1]+5*dg;
                                err1[ix+1][2]=err1[ix+1][2]+5*db;
                                err1[ix+2][0]=err1[ix+2][0]+dr;
                                err1[ix+2][1]=err1[ix+2][1]+dg;
                                err1[ix+2][2]=err1[ix+2][2]+db;
                                // err0[ix+2] is pixel ix+1 on this row, which is not processed
                                // yet.
                                err0[ix+2][0]=err0[ix+2][0]+7*dr;
                                err0[ix+2][1]=err0[ix+2][1]+7*dg;
                                err0[ix+2][2]=err0[ix+2][2]+7*db;
                            }
                            // The next row's error becomes the current error, and the next-row
                            // buffer is cleared.
                            for(int ix=0; ix<w+2; ix++)
                            {
                                err0[ix][0]=err1[ix][0];
                                err1[ix][0]=0;
                                err0[ix][1]=err1[ix][1];
                                err1[ix][1]=0;
                                err0[ix][2]=err1[ix][2];
                                err1[ix][2]=0;
                            }
                            postep=80+20*(double)iy/(double)h;
                            publishProgress(postep);
                        }
                    }
                    else
                    {
                        // Without dithering, each visible cell gets its nearest palette colour
                        // directly.
                        for(int iy=0; iy<h; iy++) {
                            for(int ix=0; ix<w; ix++)
                            if(Color.alpha(obraz[ix][iy])>=Parameters.AlphaThreshold) {
                                int rcz = Color.red(obraz[ix][iy]);
                                int rzi = Color.green(obraz[ix][iy]);
                                int rni = Color.blue(obraz[ix][iy]);

                                PaletteEntry wy;
                                wy = wyn.getPaletteEntries().get(0);
                                short r = wy.getThreadColor().getR();
                                short g = wy.getThreadColor().getG();
                                short b = wy.getThreadColor().getB();
                                double d = Math.sqrt((r - rcz) * (r - rcz) + (g - rzi) * (g - rzi) + (b - rni) * (b - rni));
                                int p = 0;
                                for (int i = 1; i < wyn.getPaletteEntries().getCount(); i++) {
                                    wy = wyn.getPaletteEntries().get(i);
                                    r = wy.getThreadColor().getR();
                                    g = wy.getThreadColor().getG();
                                    b = wy.getThreadColor().getB();
                                    double dd = Math.sqrt((r - rcz) * (r - rcz) + (g - rzi) * (g - rzi) + (b - rni) * (b - rni));
                                    if (dd < d) {
                                        d = dd;
                                        p = i;
                                    }
                                }
                                // Stored shifted by one, so 0 stays free for pixels below the
                                // threshold.
                                p++;
                                warstwa.set(ix, iy, p);
                            }
                            else
                            {
                                warstwa.set(ix,iy,0);
                            }
                            postep=80+20*(double)iy/(double)h;
                            publishProgress(postep);
                        }
                    }
                     // Entries whose count is 0 are dropped. The scan runs from the end so that
                     // removals do not shift entries not yet checked.
                     for(int ii=wyn.getPaletteEntries().getCount()-1; ii>=0; ii--)
                     {
                         if(wyn.getPaletteEntries().get(ii).getCount()==0) wyn.getPaletteEntries().remove(ii);
                     }

                    publishProgress((double)100);
                }
            }

            return wyn;
        }
        /**
         * Runs on the UI thread; progress[0] is a percentage from 0 to 100.
         */
        @Override
        protected void onProgressUpdate(Double... progress) {
            if(ProgressListener!=null) {
                ProgressListener.OnProgress(progress[0]);
            }
        }
        @Override
        protected void onPostExecute(Pattern wynik) {
            if(ProgressListener!=null) {
                ProgressListener.OnEnd(wynik);
            }
        }
    }
}
