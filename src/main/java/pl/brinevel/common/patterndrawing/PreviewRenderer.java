/*
 * Renders a whole pattern into one preview bitmap. Each output pixel takes the colour of the
 * palette entry in the pattern cell it maps to, or white where there is none. The contour lines of
 * active contour layers are then drawn on top in their palette colours. The scale maps the
 * pattern's shorter side onto the screen's shorter side, so the bitmap size follows the screen,
 * not the pattern. A null pattern or a non-positive width or height gives null.
 */
package pl.brinevel.common.patterndrawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import pl.brinevel.framework.patterns.ContoursEntry;
import pl.brinevel.framework.patterns.ContoursPatternLayer;
import pl.brinevel.framework.patterns.PaletteEntry;
import pl.brinevel.framework.patterns.Pattern;
import pl.brinevel.framework.patterns.PatternLayer;
import pl.brinevel.framework.threads.ThreadColor;

public class PreviewRenderer
{
	public static Bitmap renderPreview(Pattern pattern,int screen_w,int screen_h)
	{
		Bitmap preview = null;

		if(pattern == null)
		{
			return null;
		}

		// dobieram skalowanie do wymiarów ekranu, ograniczamy ilość pamięci potrzebnej do narysowania wzoru
		int pattern_w = pattern.getWidth();
		int pattern_h = pattern.getHeight();

		if(pattern_w <= 0 || pattern_h <= 0)
		{
			return null;
		}

		double scale = 1.0f;

		// dobieram skalowanie i dopracowuję rozmiar canvas

		if(screen_h >= screen_w)
		{
			// orientacja pionowa

			if(pattern_h < pattern_w)
			{
				// In portrait the screen width is divided by the shorter pattern side. Example:
				// screen 1080x1920 with pattern 200x100 gives scale 1080/100 = 10.8.
				scale = ((double)screen_w / (double)pattern_h);
			}
			else
			{
				scale = ((double)screen_w / (double)pattern_w);
			}
		}
		else
		{
			//orientacja pozioma

			if(pattern_h < pattern_w)
			{
				// In landscape the screen height is divided by the shorter pattern side, the
				// mirror of the portrait case.
				scale = ((double)screen_h / (double)pattern_h);
			}
			else
			{
				scale = ((double)screen_h / (double)pattern_w);
			}
		}

		// The sizes are truncated to whole pixels, e.g. 10.8 * 200 = 2160 by 10.8 * 100 = 1080.
		screen_w = (int)(scale * (double)pattern_w);
		screen_h = (int)(scale * (double)pattern_h);

		preview = Bitmap.createBitmap(screen_w,screen_h,Bitmap.Config.ARGB_8888);

		// wypełniam tło (ustawiam kolor wzoru)

		int[] colors = new int[screen_w * screen_h];
		int pixel_color = 0;
		PaletteEntry entry = null;
		ContoursEntry cnt_entry = null;

		for(int y = 0;y < screen_h;y++)
		{
			for(int x = 0;x < screen_w;x++)
			{
				pixel_color = Color.rgb(255,255,255);

				// Nearest-cell mapping: x * pattern_w / screen_w truncates, e.g. x = 2159 gives
				// 2159 * 200 / 2160 = 199.9, so 199. Indexes therefore stay inside the pattern.
				entry = pattern.getPaletteEntry((int)((double)x * (double)pattern_w / (double)screen_w),(int)((double)y * (double)pattern_h / (double)screen_h));

				if(entry != null)
				{
					ThreadColor thread_color = entry.getThreadColor();

					if(thread_color != null)
					{
						pixel_color = Color.rgb(thread_color.getR(),thread_color.getG(),thread_color.getB());
					}
				}

				// The array is row-major with stride screen_w, matching the stride given to
				// setPixels.
				colors[(screen_w * y) + x] = pixel_color;
			}
		}

		preview.setPixels(colors,0,screen_w,0,0,screen_w,screen_h);

		// rysuję kontury

		Canvas preview_canvas = new Canvas(preview);

		Paint pnt = new Paint();
		pnt.setAntiAlias(true);
		pnt.setFilterBitmap(true);
		pnt.setDither(true);
		pnt.setStrokeCap(Paint.Cap.ROUND);

		ContoursPatternLayer cnt_layer = null;

		// Recomputed per axis from the truncated bitmap size, so each value can differ slightly
		// from scale.
		double scale_x = ((double)screen_w / (double)pattern_w);
		double scale_y = ((double)screen_h / (double)pattern_h);
		
		// Layers and their entries are walked from last to first, so lower-index items are drawn
		// later and end up on top.
		for(int i = pattern.getLayers().getCount() - 1;i >= 0;i--)
		{
			PatternLayer layer = pattern.getLayers().get(i);

			if(layer.getActive())
			{
				if(layer instanceof ContoursPatternLayer)
				{
					cnt_layer = (ContoursPatternLayer)layer;

					for(int j=cnt_layer.getEntriesCount() - 1;j >= 0;j--)
					{
						// Trimuję kontury wzoru do granic wzoru
						cnt_entry = cnt_layer.getEntryTrimmedToPattern(j);

						if(cnt_entry == null)
						{
							continue;
						}

						// A colour of 0 draws nothing; positive values are 1-based palette
						// indexes, hence the -1.
						if(cnt_entry.getColor() > 0)
						{
							entry = pattern.getPaletteEntries().get(cnt_entry.getColor() - 1);

							if(entry != null && entry.getThreadColor() != null)
							{
								// Stroke width is a tenth of the entry's line height in scaled
								// units, e.g. line height 10 at scale 10.8 gives 10.8 px.
								pnt.setStrokeWidth((float)(cnt_entry.getLineHeight() * scale_x * 0.1));
								pnt.setColor(Color.argb(255,entry.getThreadColor().getR(),entry.getThreadColor().getG(),entry.getThreadColor().getB()));

								// Endpoints are stored in pattern cell units and converted to
								// pixels by the per-axis scale.
								preview_canvas.drawLine((int)(cnt_entry.getX1() * scale_x),
																				(int)(cnt_entry.getY1() * scale_y),
																				(int)(cnt_entry.getX2() * scale_x),
																				(int)(cnt_entry.getY2() * scale_y),
																				pnt);
							}
						}
					}
				}
			}
		}

		return preview;
	}
}
