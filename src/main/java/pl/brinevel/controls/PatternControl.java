/*
 * Draws a grid pattern on an Android view and lets the user pan, pinch-zoom and tap it. Each
 * visible cell gets a symbol bitmap from a SymbolRenderer. Backstitch lines from active
 * ContoursPatternLayer layers go over the symbols, then thin and thick grid lines, an optional
 * marker cross and finally rulers pinned to the top and left edges. Setting the pattern, render
 * mode or symbol size runs the renderer call in an AsyncTask: _Busy is set first, listeners are
 * told, and onPostExecute redraws and clears it. While _Busy is set, every gesture is ignored.
 * Scroll limits come from the pattern size in cells times the zoomed cell size, plus ruler,
 * spacing and fixed extra room, and ustawScroll clamps every scroll change to them.
 */
package pl.brinevel.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import pl.brinevel.common.patterndrawing.SymbolRenderer;
import pl.brinevel.framework.BackstitchMode;
import pl.brinevel.framework.CellType;
import pl.brinevel.framework.PatternRenderMode;
import pl.brinevel.framework.patterns.ContoursEntry;
import pl.brinevel.framework.patterns.ContoursPatternLayer;
import pl.brinevel.framework.patterns.PaletteEntry;
import pl.brinevel.framework.patterns.Pattern;
import pl.brinevel.framework.patterns.PatternLayer;
import pl.brinevel.framework.threads.ThreadColor;

/**
 * Shares one state across drawing, scrolling and tapping: _Pattern, _Zoom, the dpi factors and the
 * renderer's render mode. cellWidth, cellHeight, rulerHeight, spaceHeight and the offset
 * computation must give the same numbers in onDraw and onSingleTapUp, or taps map to the wrong
 * cell.
 */
public class PatternControl extends View
{
	// wysokoœæ pasa lineala
	private double _RulerHeight = 17;

	// wysokoœæ pustego paska za lineczkami
	private double _SpaceHeight = 1.5;

	// rozmiar standardowej kratki
	private double _StdCellSize = 15;

	// dodatkowe przestrzenie po prawej i u do³u - przestrzeñ, po której nie jesteœmy w stanie "zjechaæ", ale ci¹gle jest widoczna
	// ...takie "przedpole" przed przewijaniem
	private double _RightSpaceHeight = 500;
	/**
	 * Both values are added into the scroll ranges, and setZoom, onDraw and onSingleTapUp subtract
	 * them again to get the pattern's own extent. Because ustawScroll stops at range minus extent,
	 * at the furthest scroll the pattern's far edge sits 500 px in from the view's right or bottom
	 * edge.
	 */
	private double _BottomSpaceHeight = 500;

	// minimalne i maksymalne zbli¿enie
	private double _MinZoom = 0.2;
	/**
	 * setZoom clamps every requested value into this range, so a pinch that asks for 12.0 stores
	 * 10.0 and one that asks for 0.1 stores 0.2.
	 */
	private double _MaxZoom = 10.0;

	// czynnik, przez który mno¿yæ wysokoœæ linii backstitcha (po to, ¿eby zrobiæ tak, ¿eby szew by³ grubszy, ni¿ docelowo ma byæ)
	private double _BackstitchLineHeightFactor = 1.5;

	// kolory cienkiej i grubej siatki oraz linijki
	private int _KolorCienkie = Color.argb(255, 0, 0, 0);
	/**
	 * setGridNormal, setGridLight and setNoGrid change both grid colours together. With the
	 * transparent colour from setNoGrid, the grid lines are still drawn but cannot be seen.
	 */
	private int _KolorGrube = Color.argb(255, 0, 0, 0);
	/**
	 * Used for the ruler's numbers, tick marks and border lines only.
	 */
	private int _KolorRuler = Color.argb(255, 0, 0, 0);

	// renderer - odpowiedzialny za rysowanie wszystkich symboli
	private SymbolRenderer _Renderer = null;

	// fx - wzorek "nasz" dla którego pokazujemy obrazek
	private Pattern _Pattern = null;

	// fx - czy pokazywaæ lineczkê
	private boolean _ShowRuler = true;

	// powiêkszenie uk³adu - jak bardzo bêdzie jest powiêkszony 100%
	private double _Zoom = 1.0;

	// affordance rozmiaru (dpi)
	private double _DpiX = 3.0;
	/**
	 * init replaces both defaults with xdpi/135 and ydpi/135, so a 405 dpi screen gives 3.0. Cell
	 * width uses the X factor and cell height the Y factor, but ruler size, spacing and every line
	 * width scale with the X factor alone.
	 */
	private double _DpiY = 3.0;

	// czy zajêci byczymy
	private boolean _Busy = false;

	// rozmiar symbolu
	private int _SymbolSize = 0;

	// tryb backstitcha
	private BackstitchMode _BackstitchMode = BackstitchMode.Normal;

	/**
	 * Null means nobody is notified. The busy listener gets OnBusy from setBusy and OnReady from
	 * setReady.
	 */
	private PatternControlBusyListener busyListener = null;
	private PatternControlOnClickListener onClickListener = null;
	private PatternControlOnClickAccurateListener onClickAccurateListener = null;

	public void setBusyListener(PatternControlBusyListener busyListener) {
		this.busyListener = busyListener;
	}

	/**
	 * Takes a PatternControlOnClickListener, so it overloads View's own setOnClickListener rather
	 * than overriding it. onSingleTapUp calls it with whole cell indices.
	 */
	public void setOnClickListener(PatternControlOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * onSingleTapUp calls this listener after the plain one, with the same position as fractional
	 * cell coordinates.
	 */
	public void setOnClickAccurateListener(PatternControlOnClickAccurateListener onClickAccurateListener) {
		this.onClickAccurateListener = onClickAccurateListener;
	}

	/**
	 * _Busy is a single flag, not a count, so the first background task to reach setReady clears
	 * it even if another task started later.
	 */
	private void setBusy()
	{
		_Busy = true;
		if (busyListener != null) busyListener.OnBusy();
	}

	/**
	 * Called only from the onPostExecute methods, which run on the UI thread after the renderer
	 * work is done.
	 */
	private void setReady()
	{
		_Busy = false;
		if (busyListener != null) busyListener.OnReady();
	}

	/**
	 * All three constructors end in init, so renderer, detectors and paints exist whichever one
	 * the layout inflater picks.
	 */
	public PatternControl(Context context) {
		super(context);
		init(context);
	}
	
	public PatternControl(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	public PatternControl(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		init(context);
	}

	// gesture listener
	private GestureDetector mGestureDetector;

	// scale (pinch) listener
	private ScaleGestureDetector mScaleGestureDetector;

	// obiekty rysuj¹ce
	private Paint paint;
	private Paint paint_stitching;
	/**
	 * The black and white ring paints outline unstitched cells whose palette entry is being
	 * stitched. onDraw sets their stroke width each frame from the zoom.
	 */
	private Paint paint_circle_black;
	private Paint paint_circle_white;
	private Paint paint_marker;

	/**
	 * _Renderer must exist before SetSymbolSize, because the task that SetSymbolSize starts calls
	 * _Renderer.setSymbolSize on a background thread. As a result, a fresh control starts in the
	 * busy state.
	 */
	private void init(Context ctx)
	{
		// w zale¿noœci od dpi ekranu, ustaw affordance
		DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
		// With xdpi 270 the factor is 2.0, so at zoom 1 a 15-unit cell becomes ceil(15*1*2) = 30
		// px wide.
		_DpiX = m.xdpi / 135;
		_DpiY = m.ydpi / 135;		

		// In the layout editor no renderer or gesture detectors are made. onDraw returns early
		// there, before anything reads the renderer.
		if (!this.isInEditMode())
		{
			// utwórz renderer
			if (_Renderer == null)
			{
				_Renderer = new SymbolRenderer(ctx);
				_Renderer.setRenderMode(PatternRenderMode.ColorsAndSymbols);
				// _SymbolSize is still 0 at this point, so SetSymbolSize sees 96 as a change and
				// starts the background task.
				SetSymbolSize();
			}

			// utwórz listener gestów
			mGestureDetector = new GestureDetector(ctx, new GestureListener());
			mScaleGestureDetector = new ScaleGestureDetector(ctx, new ScaleListener());
		}

		// The five paints share this base setup. Colours, styles, widths and caps are set in
		// onDraw each frame. paint serves the background, the non-stitching symbols, backstitch,
		// grid and ruler in turn, so onDraw resets its colour and stroke cap before each of those
		// uses.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setSubpixelText(true);
		paint.setLinearText(true);
		paint.setTypeface(Typeface.DEFAULT);

		paint_stitching = new Paint();
		paint_stitching.setAntiAlias(true);
		paint_stitching.setFilterBitmap(true);
		paint_stitching.setDither(true);
		paint_stitching.setTextAlign(Paint.Align.CENTER);
		paint_stitching.setSubpixelText(true);
		paint_stitching.setLinearText(true);
		paint_stitching.setTypeface(Typeface.DEFAULT);

		paint_circle_black = new Paint();
		paint_circle_black.setAntiAlias(true);
		paint_circle_black.setFilterBitmap(true);
		paint_circle_black.setDither(true);
		paint_circle_black.setTextAlign(Paint.Align.CENTER);
		paint_circle_black.setSubpixelText(true);
		paint_circle_black.setLinearText(true);
		paint_circle_black.setTypeface(Typeface.DEFAULT);

		paint_circle_white = new Paint();
		paint_circle_white.setAntiAlias(true);
		paint_circle_white.setFilterBitmap(true);
		paint_circle_white.setDither(true);
		paint_circle_white.setTextAlign(Paint.Align.CENTER);
		paint_circle_white.setSubpixelText(true);
		paint_circle_white.setLinearText(true);
		paint_circle_white.setTypeface(Typeface.DEFAULT);

		paint_marker = new Paint();
		paint_marker.setAntiAlias(true);
		paint_marker.setFilterBitmap(true);
		paint_marker.setDither(true);
		paint_marker.setTextAlign(Paint.Align.CENTER);
		paint_marker.setSubpixelText(true);
		paint_marker.setLinearText(true);
		paint_marker.setTypeface(Typeface.DEFAULT);
	}

	/**
	 * Clamps to [0, range - extent]. The upper bound is applied first, so when the content is
	 * smaller than the view the lower bound wins. For example, range 800 and extent 1000 first
	 * give -200 and then 0.
	 */
	private void ustawScroll(int X, int Y)
	{
		// poprawamy scrolle
		if (X > computeHorizontalScrollRange() - computeHorizontalScrollExtent())
			X = computeHorizontalScrollRange() - computeHorizontalScrollExtent();

		if (X < 0)
			X = 0;

		if (Y > computeVerticalScrollRange() - computeVerticalScrollExtent())
			Y = computeVerticalScrollRange() - computeVerticalScrollExtent();

		if (Y < 0)
			Y = 0;

		scrollTo(X, Y);
	}

	public Pattern getPattern() {
		return _Pattern;
	}

	/**
	 * _Pattern is cleared at once, so onDraw draws nothing and both scroll ranges are 0 while the
	 * renderer takes the new pattern in the background. SetPatternTask.onPostExecute installs the
	 * pattern and restores its stored zoom and scroll. A null value also goes through the task and
	 * ends at zoom 1.0 and scroll (0, 0).
	 */
	public void setPattern(Pattern value) {
		// ustaw busy
		setBusy();

		_Pattern = null;
		this.invalidate();
		this.requestLayout();

		SetPatternTask pt = new SetPatternTask();
		pt.execute(value);
	}

	public double getZoom() {
		return _Zoom;
	}

	/**
	 * Passes true, so the symbol-size check runs right away. Pinch zooming passes false and runs
	 * it once in onScaleEnd.
	 */
	public void setZoom(double value) 
	{
		setZoom(value, true);
	}

	/**
	 * Keeps the point at the centre of the view fixed on screen. Extents and pattern-only ranges
	 * (full range minus the extra right or bottom room) are read before and after _Zoom changes,
	 * because cellWidth and cellHeight read _Zoom.
	 */
	private void setZoom(double value, boolean resetSymbolZize)
	{
		// zapamiêtaj stan przewijania przed zmian¹ zoomu
		int SX = this.getScrollX();
		int SY = this.getScrollY();

		int HE = computeHorizontalScrollExtent();
		int VE = computeVerticalScrollExtent();

		int HR = computeHorizontalScrollRange() - (int)_RightSpaceHeight;
		int VR = computeVerticalScrollRange() - (int)_BottomSpaceHeight;

		// ustaw zoom
		_Zoom = value;

		// Clamping happens before the new ranges are read, so the centring math below already uses
		// the clamped zoom.
		if (_Zoom < _MinZoom)
			_Zoom = _MinZoom;
		if (_Zoom > _MaxZoom)
			_Zoom = _MaxZoom;

		// przelicz rozmiary po zmianie zoomu
		int HE2 = computeHorizontalScrollExtent();
		int VE2 = computeVerticalScrollExtent();

		int HR2 = computeHorizontalScrollRange() - (int)_RightSpaceHeight;
		int VR2 = computeVerticalScrollRange() - (int)_BottomSpaceHeight;

		// przesuñ tak, ¿eby œrodek widoku zosta³ na miejscu
		ustawScroll((int)((SX + HE / 2.0 - rulerHeight() - spaceHeight()) * HR2 / HR - HE2 / 2.0  + rulerHeight() + spaceHeight()),
				(int)((SY + VE / 2.0 - rulerHeight() - spaceHeight()) * VR2 / VR - VE2 / 2.0 + rulerHeight() + spaceHeight()));

		// zarz¹danie zmiany
		this.invalidate();
		this.requestLayout();				

		// The symbol-size check is skipped during a pinch so that no background task, and no busy
		// state, starts in the middle of the gesture.
		if (resetSymbolZize)
			SetSymbolSize();
	}

	public PatternRenderMode getRenderMode() {
		return _Renderer.getRenderMode();
	}

	/**
	 * The mode is held only by the renderer. getRenderMode reads it back, so grid, ruler and
	 * spacing switch only once the task has applied the new mode.
	 */
	public void setRenderMode(PatternRenderMode value) 
	{
		setBusy();

		SetRenderModeTask rmt = new SetRenderModeTask();
		rmt.execute(value);
	}

	/**
	 * Read only by onDraw, so no background work is needed; a redraw is enough.
	 */
	public void setBackstitchMode(BackstitchMode value) 
	{
		_BackstitchMode = value;
		invalidate();
	}

	/**
	 * Rounded up to whole pixels, so cell edges fall on integer multiples. For example, 15 * 1.05
	 * * 2.0 = 31.5 becomes 32.
	 */
	private double cellWidth() 
	{ 
		return Math.ceil(_StdCellSize * _Zoom * _DpiX); 
	}

	private double cellHeight() 
	{ 
		return Math.ceil(_StdCellSize * _Zoom * _DpiY ); 
	}

	/**
	 * Simulation mode turns off the grid. The ruler and spacing helpers below also return 0 in
	 * that mode, which shrinks both scroll ranges.
	 */
	private boolean displayGrid() 
	{ 
		return (getRenderMode() != PatternRenderMode.Simulation);
	}

	private boolean displayRuler() 
	{
		if (getRenderMode() == PatternRenderMode.Simulation)
			return false;
		return _ShowRuler;
	}

	/**
	 * 17 * _DpiX with no zoom factor, so the ruler keeps a fixed screen size at every zoom. With
	 * _DpiX 2 it is 34 px.
	 */
	private double rulerHeight()
	{
		if (displayRuler() && (getRenderMode() != PatternRenderMode.Simulation))
			return _RulerHeight * _DpiX;
		else
			return 0;
	}

	/**
	 * This gap does scale with zoom: 1.5 * 2.0 * 1.0 = 3 px at _DpiX 2 and zoom 1.
	 */
	private double spaceHeight()
	{
		if (getRenderMode() != PatternRenderMode.Simulation)
			return _SpaceHeight * _DpiX * _Zoom;
		else
			return 0;
	}

	/**
	 * Draws in layers, each over the previous one: background, cell symbols, backstitch, grid,
	 * marker and ruler last. Only cells inside the canvas clip are visited.
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);

		// nie rysuj w edytorze layoutu
		if (this.isInEditMode())
			return;

		if (_Pattern == null)
			return;

		// oblicz szerokoœci grubej kreski linii, szerokoœæ cienkiej kreski linii, szerokoœæ okaleczenia
		double szerokosc_cieniej_kreski = 0.5 * (_Zoom * _DpiX);
		double szerokosc_grubej_kreski = 2.4 * (_Zoom * _DpiX);
		double szerokosc_okaleczenia = 1.5 * (_Zoom * _DpiX);
		double szerokosc_pinezki = 8.0 * (_Zoom * _DpiX);

		// oblicz offset dla naszej canvy
		int xoffset = (int)spaceHeight();
		int HE = computeHorizontalScrollExtent();
		int HR = computeHorizontalScrollRange() - (int)_RightSpaceHeight;
		if (HR < HE)
		{
			xoffset = (int)(((double)(HE-HR))/2);
		}

		// Same rule as the horizontal offset, applied to rows.
		int yoffset = (int)spaceHeight();
		int VE = computeVerticalScrollExtent();
		int VR = computeVerticalScrollRange() - (int)_BottomSpaceHeight;						
		if (VR < VE)
		{
			yoffset = (int)(((double)(VE-VR))/2);
		}

		int PatternWidth = _Pattern.getWidth();
		int PatternHeight = _Pattern.getHeight();

		// wyci¹gnij obszar klipu, korzystaj¹y z niego do optymalizacji rysowania
		Rect clipRect = canvas.getClipBounds();

		// Converts clip pixels to a column range and clamps it to the pattern. With clip
		// 500..1500, xoffset 3, ruler 34 and cell width 30: floor(463/30) = 15 and ceil(1463/30) =
		// 49, and 49 is then lowered to width - 1 if the pattern is narrower.
		int FirstColumn = (int)Math.floor((clipRect.left - xoffset - rulerHeight()) / cellWidth());
		if (FirstColumn < 0) FirstColumn = 0;

		int LastColumn = (int)Math.ceil((clipRect.right - xoffset - rulerHeight()) / cellWidth());
		if (LastColumn > PatternWidth - 1) LastColumn = PatternWidth - 1;

		// Same as the column range, using cell height and the vertical offset.
		int FirstRow = (int)Math.floor((clipRect.top - yoffset - rulerHeight()) / cellHeight());
		if (FirstRow < 0) FirstRow = 0;

		int LastRow = (int)Math.ceil((clipRect.bottom - yoffset - rulerHeight()) / cellHeight());
		if (LastRow > PatternHeight - 1) LastRow = PatternHeight - 1;

		// narysuj t³o dla canvy
		if (_Pattern.getStitching())
			paint.setColor(Color.argb(170, 255, 255, 255));
		else
		if (_BackstitchMode == BackstitchMode.Light)
			paint.setColor(Color.argb(140, 255, 255, 255));
		else
			paint.setColor(Color.argb(255, 255, 255, 255));

		paint_stitching.setColor(Color.argb(255, 255, 255, 255));

		paint_circle_black.setColor(Color.argb(255, 0, 0, 0));
		paint_circle_black.setStyle(Paint.Style.STROKE);
		paint_circle_black.setStrokeWidth((float)szerokosc_okaleczenia);

		paint_circle_white.setColor(Color.argb(255, 255, 255, 255));
		paint_circle_white.setStyle(Paint.Style.STROKE);
		paint_circle_white.setStrokeWidth((float)szerokosc_okaleczenia);

		// The marker is dark red with round caps. Its width scales with zoom like the grid lines.
		paint_marker.setColor(Color.argb(255, 183, 28, 28));
		paint_marker.setStyle(Paint.Style.STROKE);
		paint_marker.setStrokeWidth((float)szerokosc_pinezki);
		paint_marker.setStrokeCap(Paint.Cap.ROUND);

		// wyrysuj t³o pod widocznym fragmentem wzoru
		canvas.drawRect(
				(float)(cellWidth()*FirstColumn + xoffset - spaceHeight()),
				(float)(cellHeight()*FirstRow + yoffset - spaceHeight()),
				(float)(cellWidth()*(LastColumn+1) + rulerHeight() + xoffset + spaceHeight()),
				(float)(cellHeight()*(LastRow+1) + rulerHeight() + yoffset + spaceHeight()),				
				paint);

		// bitmapa t³a kratki dla trybu symulacji
		Bitmap tsym = null;
		// In Simulation mode, one bitmap for colour 0 as a full stitch is drawn under every
		// visible cell, before any symbol.
		if (getRenderMode() == PatternRenderMode.Simulation)
			tsym = _Renderer.getSymbolBitmap(0, CellType.FullStitch, true);

		// rysuj na canvie wszystkie kratki pretekstu
		for (int i=FirstRow; i <= LastRow; i++)
		{
			for (int j=FirstColumn; j <= LastColumn; j++)
			{
				// narysuj symbol simulace, jeœli mamy
				if (getRenderMode() == PatternRenderMode.Simulation)
					if (tsym != null)
					{
						// Cell (j, i) spans j*cellWidth + ruler + xoffset onward. For j = 15, cell
						// width 30, ruler 34 and xoffset 3, that is 487 to 517 px.
						Rect src = new Rect(0, 0, tsym.getWidth(), tsym.getHeight());
						Rect dst = new Rect((int)(j * cellWidth() + rulerHeight() + xoffset),
											(int)(i * cellHeight() + rulerHeight() + yoffset),
											(int)((j+1) * cellWidth() + rulerHeight() + xoffset),
											(int)((i+1) * cellHeight() + rulerHeight() + yoffset));
						canvas.drawBitmap(tsym, src, dst, paint);
					}

				// poszukaj wysokiego ¶cieg o wsp. j,i
				int an_finalStitchLayer = -1;
				int an_lastPartialLayer = -1;

				// Example: layer 0 has a half stitch with colour 3 and layer 2 a full stitch with
				// colour 5. The final layer is 2, and drawing then goes 2, 1, 0, so layer 0 ends
				// up on top. Layers above the final one are not drawn.
				for (int layer=0; layer < _Pattern.getLayers().getCount() && an_finalStitchLayer < 0; layer++)
				{
					CellType type = _Pattern.getCellType(j, i, layer);

					if (type == CellType.Unknown)
						continue;

					if (type == CellType.FullStitch)
					{
						if (_Pattern.get(j, i, layer) > 0)
							an_finalStitchLayer = layer;
					}
					else if (_Pattern.get(j, i, layer) > 0)
						an_lastPartialLayer = layer;
				}

				// pod-puszczaj do ostatnich niepe³nych
				if (an_finalStitchLayer < 0)
					an_finalStitchLayer = an_lastPartialLayer;

				// jeœli mamy symbol dla tej pozycji w ogóle, to rysuj go
				if (an_finalStitchLayer >= 0)
				{
					// iteruj po wszystkich warstwach symboli, kolejne nak³adaj jeden na drugi przezroczo
					for (int symlayer = an_finalStitchLayer; symlayer >= 0; symlayer--)
					{
						// jaki to w ogóle typ... typu
						CellType FinalType = _Pattern.getCellType(j,i, symlayer);
						// Unknown cells and colour 0 leave that layer empty for this cell.
						if (FinalType == CellType.Unknown)
							continue;

						// wyci¹gnij numer koloru
						int SymbolColor = this._Pattern.get(j,i,symlayer);

						if (SymbolColor > 0)
						{
							// Colour numbers are 1-based, so colour 5 is palette index 4.
							PaletteEntry paletteEntry = _Pattern.getPaletteEntries().get(SymbolColor - 1);

							// StitchedOnly keeps a symbol only if the cell is stitched or its
							// palette entry is stitched or being stitched. Setting the colour to 0
							// skips drawing it.
							if (getRenderMode() == PatternRenderMode.StitchedOnly)
								if (!_Pattern.getStitchedItem(j, i) && !paletteEntry.getStitched() && !paletteEntry.getStitching())
									SymbolColor = 0;

							// StitchingOnly keeps only symbols whose palette entry is being
							// stitched.
							if (getRenderMode() == PatternRenderMode.StitchingOnly)
								if (!paletteEntry.getStitching())
									SymbolColor = 0;

							Bitmap sym = null;

							if (SymbolColor > 0)
							{
								// For stitched cells the stitched-look bitmap replaces the normal
								// one. The normal bitmap is still fetched first.
								sym = _Renderer.getSymbolBitmap(SymbolColor, FinalType, true);
								if (this._Pattern.getStitchedItem(j,i))
									sym = _Renderer.getStitchedSymbolBitmap(SymbolColor, FinalType);

								if (sym != null)
								{
									Rect src = new Rect(0, 0, sym.getWidth(), sym.getHeight());
									Rect dst = new Rect((int)(j * cellWidth() + rulerHeight() + xoffset),
											(int)(i * cellHeight() + rulerHeight() + yoffset),
											(int)((j+1) * cellWidth() + rulerHeight() + xoffset),
											(int)((i+1) * cellHeight() + rulerHeight() + yoffset));

									// rysuj symbol
									if (paletteEntry.getStitching())
									{
										// Entries being stitched use paint_stitching, which is
										// fully opaque, so they stand out against the other
										// symbols, which are drawn with paint's possibly reduced
										// alpha.
										canvas.drawBitmap(sym, src, dst, paint_stitching);

										// je¶li dany symbol nie jest uszyty, narysuj kó³ko, ¿eby by³o widaæ, co siê tam kryje
										if (!paletteEntry.getStitched() && !this._Pattern.getStitchedItem(j,i))
										{
											// nasz wybrany kolor
											ThreadColor sourceColor = paletteEntry.getThreadColor();

											// je¶li nasz kolor jest ciemny, a symbol ma kolorowe t³o, rysuj bia³e kó³ko, w przeciwnym
											// razie czarne
											if (sourceColor.getR() + sourceColor.getG() + sourceColor.getB() <= 382
													&& getRenderMode() != PatternRenderMode.SymbolsOnly && getRenderMode() != PatternRenderMode.SymbolsOnlyBW)
											{
												// 382 is just under half of 3*255 = 765. A thread
												// like (100, 50, 30) sums to 180 and gets a white
												// ring in the colour modes. The symbols-only modes
												// always get black. The ring radius is 0.42 of the
												// cell width.
												canvas.drawCircle(dst.centerX(), dst.centerY(), dst.width()*0.42f, paint_circle_white);
											} else {
												canvas.drawCircle(dst.centerX(), dst.centerY(), dst.width()*0.42f, paint_circle_black);
											}


										}
									} else
										canvas.drawBitmap(sym, src, dst, paint);
								}
							}
						}
					}
				}
			}
		}

		// rysuj backstitch
		if (_BackstitchMode != BackstitchMode.NoBackstitch)
		{
			// Backstitch layers and entries are both walked from last to first, so lower-indexed
			// ones are drawn later and end up on top. Only active ContoursPatternLayer layers
			// count.
			paint.setStrokeCap(Paint.Cap.ROUND);

			for (int i=_Pattern.getLayers().getCount() - 1; i >= 0; i--)
			{
				// upewnij siê, ¿e to jest warstwa contours
				PatternLayer ipl = _Pattern.getLayers().get(i);
				if ((ipl.getActive()) && (ipl instanceof ContoursPatternLayer))
				{
					// rzutuj warstwê na contours layer
					ContoursPatternLayer cpl = (ContoursPatternLayer) ipl;

					// rysuj po wszystkich elementach w naszej backstitchowej warstwie
					for (int j=cpl.getEntriesCount() - 1; j >= 0; j--)
					{
						// The entry is cut to the pattern first, then to the visible cells. The
						// far bounds are LastColumn + 1 and LastRow + 1 because line endpoints sit
						// on grid corners. Null at either step skips the entry.
						ContoursEntry an = cpl.getEntryTrimmedToPattern(j);
						if (an != null)
						{
							an = ContoursEntry.trimEntry(an, FirstColumn, FirstRow, LastColumn + 1, LastRow + 1);
						}

						if (an == null)
							continue;

						{
							PaletteEntry paletteEntry = null;
							if (an.getColor() > 0)
							{
								paletteEntry = _Pattern.getPaletteEntries().get(an.getColor() - 1);
							}

							// Colour 0 yields no palette entry, so such lines are not drawn.
							if (paletteEntry != null)
							{					
								// For example, line height 1 at zoom 1 with _DpiX 2 gives 1 * 1 *
								// 2 * 1.5 = 3 px.
								paint.setStrokeWidth((float)(an.getLineHeight() * _Zoom * _DpiX * _BackstitchLineHeightFactor));
								// SymbolsOnlyBW draws all backstitch in black. Every other mode
								// uses the thread colour, fully opaque.
								if (this.getRenderMode() != PatternRenderMode.SymbolsOnlyBW)
									paint.setColor(Color.argb(255, paletteEntry.getThreadColor().getR(), paletteEntry.getThreadColor().getG(), paletteEntry.getThreadColor().getB()));
								else
									paint.setColor(Color.argb(255, 0, 0, 0));
								// Endpoints are in grid-corner units and go through the same
								// cell-to-pixel mapping as the symbols.
								canvas.drawLine((int)((an.getX1() * cellWidth() + rulerHeight() + xoffset)), (int)((an.getY1() * cellHeight() + rulerHeight() + yoffset)),
										(int)((an.getX2() * cellWidth() + rulerHeight() + xoffset)), (int)((an.getY2() * cellHeight() + rulerHeight() + yoffset)),
										paint);
							}
						}
					}
				}
			}
		}

		// Square caps make grid lines meet at the corners without gaps.
		paint.setStrokeCap(Paint.Cap.SQUARE);

		// rysuj siatkê
		if (displayGrid())
		{
			// narysuj cienk¹ siatkê
			if (szerokosc_cieniej_kreski > 0.4)
			{			
				// There are n cells and n + 1 lines, hence the loops run to LastColumn + 1 and
				// LastRow + 1.
				paint.setStrokeWidth((float)szerokosc_cieniej_kreski);
				paint.setColor(_KolorCienkie);

				// Vertical lines run down the clip but are cut to the pattern's top and bottom
				// edges.
				for (int a=FirstColumn; a <= LastColumn+1;a++)
				{
					int startX = (int)(a*cellWidth()+rulerHeight()+xoffset);
					int startY = clipRect.top;
					int stopX = (int)(a*cellWidth()+rulerHeight()+xoffset);
					int stopY = clipRect.bottom;

					if (startY < rulerHeight() + yoffset) startY = (int)(rulerHeight() + yoffset);
					if (stopY > PatternHeight * cellHeight() + rulerHeight() + yoffset) stopY = (int)(PatternHeight * cellHeight() + rulerHeight() + yoffset);

					// The thin grid takes every index except multiples of 10 and the pattern's far
					// edge. The thick grid below takes exactly those. A 25-wide pattern gets thick
					// lines at 0, 10, 20 and 25.
					if (!((a % 10 == 0) || (a == 0) || (a == PatternWidth)))
						canvas.drawLine(startX, startY, stopX, stopY, paint);
				}		

				for (int a=FirstRow; a <= LastRow+1;a++)
				{
					int startX = clipRect.left;
					int startY = (int)(a*cellHeight()+rulerHeight()+yoffset);
					int stopX = clipRect.right;
					int stopY = (int)(a*cellHeight()+rulerHeight()+yoffset);

					if (startX < rulerHeight() + xoffset) startX = (int)(rulerHeight() + xoffset);
					if (stopX > PatternWidth * cellWidth() + rulerHeight() + xoffset) stopX = (int)(PatternWidth * cellWidth() + rulerHeight() + xoffset);

					if (!((a % 10 == 0) || (a == 0) || (a == PatternHeight)))
						canvas.drawLine(startX, startY, stopX, stopY, paint);
				}
			}

			// narysuj grub¹ siatkê
			if (szerokosc_grubej_kreski > 0.4)
			{
				// The thick grid is drawn after the thin one, so it covers the thin lines where
				// they cross.
				paint.setStrokeWidth((float)szerokosc_grubej_kreski);
				paint.setColor(_KolorGrube);

				for (int a=FirstColumn; a <= LastColumn + 1; a++)
				{
					int startX = (int)(a*cellWidth()+rulerHeight()+xoffset);
					int startY = clipRect.top;
					int stopX = (int)(a*cellWidth()+rulerHeight()+xoffset);
					int stopY = clipRect.bottom;

					if (startY < rulerHeight() + yoffset) startY = (int)(rulerHeight() + yoffset);
					if (stopY > PatternHeight * cellHeight() + rulerHeight() + yoffset) stopY = (int)(PatternHeight * cellHeight() + rulerHeight() + yoffset);

					if ((a % 10 == 0) || (a == 0) || (a == PatternWidth))
						canvas.drawLine(startX, startY, stopX, stopY, paint);
				}		



				for (int a=FirstRow; a <= LastRow+1; a++)
				{
					int startX = clipRect.left;
					int startY = (int)(a*cellHeight()+rulerHeight()+yoffset);
					int stopX = clipRect.right;
					int stopY = (int)(a*cellHeight()+rulerHeight()+yoffset);

					if (startX < rulerHeight() + xoffset) startX = (int)(rulerHeight() + xoffset);
					if (stopX > PatternWidth * cellWidth() + rulerHeight() + xoffset) stopX = (int)(PatternWidth * cellWidth() + rulerHeight() + xoffset);

					if ((a % 10 == 0) || (a == 0) || (a == PatternHeight))
						canvas.drawLine(startX, startY, stopX, stopY, paint);
				}
			}
		}

		// jeœli w ogóle to pokazywaæ ma, to pokazuj tê pinezkê...
		if (getPattern().getShowMarker())
		{
			if (szerokosc_pinezki > 0.4)
			{
				// The marker is a cross centred on grid corner (MX, MY), reaching 2 cells each
				// way.
				int MX = getPattern().getMarkerX();
				int MY = getPattern().getMarkerY();

				int startX = (int)((MX-2)*cellWidth()+rulerHeight()+xoffset);
				int startY = (int)(MY*cellHeight()+rulerHeight()+yoffset);
				int stopX = (int)((MX+2)*cellWidth()+rulerHeight()+xoffset);
				int stopY = (int)(MY*cellHeight()+rulerHeight()+yoffset);

				// Each arm is cut to the pattern area. With MX = 0, the left end at -2 cells is
				// moved to the pattern's left edge.
				if (startX < rulerHeight() + xoffset) startX = (int)(rulerHeight() + xoffset);
				if (stopX > PatternWidth * cellWidth() + rulerHeight() + xoffset) stopX = (int)(PatternWidth * cellWidth() + rulerHeight() + xoffset);
				if (startY < rulerHeight() + yoffset) startY = (int)(rulerHeight() + yoffset);
				if (stopY > PatternHeight * cellHeight() + rulerHeight() + yoffset) stopY = (int)(PatternHeight * cellHeight() + rulerHeight() + yoffset);

				canvas.drawLine(startX, startY, stopX, stopY, paint_marker);

				startX = (int)(MX*cellWidth()+rulerHeight()+xoffset);
				startY = (int)((MY-2)*cellHeight()+rulerHeight()+yoffset);
				stopX = (int)(MX*cellWidth()+rulerHeight()+xoffset);
				stopY = (int)((MY+2)*cellHeight()+rulerHeight()+yoffset);

				if (startX < rulerHeight() + xoffset) startX = (int)(rulerHeight() + xoffset);
				if (stopX > PatternWidth * cellWidth() + rulerHeight() + xoffset) stopX = (int)(PatternWidth * cellWidth() + rulerHeight() + xoffset);
				if (startY < rulerHeight() + yoffset) startY = (int)(rulerHeight() + yoffset);
				if (stopY > PatternHeight * cellHeight() + rulerHeight() + yoffset) stopY = (int)(PatternHeight * cellHeight() + rulerHeight() + yoffset);

				canvas.drawLine(startX, startY, stopX, stopY, paint_marker);	
			}
		}

		// narysuj pasek
		if (displayRuler())
		{
			// szerokoœæ linii
			float lheight = (float)_DpiX;
			float lheight50 = (float)_DpiX * 0.5f;

			paint.setStrokeCap(Paint.Cap.BUTT);

			// wyczyœæ t³o pasków na bia³o
			paint.setColor(Color.argb(255,255,255,255));
			// The strips start at the clip's top and left edges, which move with the scroll, so
			// the ruler stays fixed on screen and covers the cells that scroll under it.
			canvas.drawRect(clipRect.left, clipRect.top, clipRect.right, clipRect.top+(float)rulerHeight(), paint);
			canvas.drawRect(clipRect.left, clipRect.top, clipRect.left+(float)rulerHeight(), clipRect.bottom, paint);

			// natychmiast ustaw wysokoœæ tekstu rulera i kolor
			paint.setColor(_KolorRuler);
			// Numbers are 10 * _DpiX in size, so, like the ruler, they do not zoom.
			paint.setTextSize((float) _DpiX * 10);

			// wyrównaj do lewej - pokazuj liczby...
			paint.setTextAlign(Paint.Align.LEFT);            

			// rysuj górn¹ linijkê
			for (int x=FirstColumn; x <= LastColumn + 1; x++)
			{
				// Parsed as (x % 10 == 0 && x != PatternWidth) || x == 0. A 30-wide pattern is
				// labelled 0, 10 and 20 but not 30.
				if ((x % 10 == 0) && (x != PatternWidth) || (x==0))
				{
					int tickPos = (int)(x*cellWidth()+rulerHeight()+xoffset); 
					int rulerEdge = (int)(clipRect.top + rulerHeight());

					// Formats the float with no decimals, so 20 prints as "20".
					String str = String.format("%.0f", (float)x);
					Rect bounds = new Rect();
					paint.getTextBounds(str, 0, str.length(), bounds);

					// Since bounds.top - bounds.height() equals -bounds.bottom, the text's bottom
					// sits 7 * _DpiY above the ruler's inner edge, and its left edge starts 3 *
					// _DpiX right of the tick.
					canvas.drawText(str, 
							tickPos + bounds.left + (int)(_DpiX * 3),
							rulerEdge - bounds.top - bounds.height()- (int)(_DpiY * 7),
							paint);
				}

			}

			// wyrównaj do prawej
			paint.setTextAlign(Paint.Align.RIGHT);

			// rysuj lew¹ linijkê
			canvas.save();
			// After rotate(-90) about the origin, a drawn point (x, y) lands on screen at (y, -x).
			// So x = -tickPos puts a label at screen height tickPos, reading bottom to top.
			canvas.rotate(-90, 0, 0);

			// operuj pionowo
			for (int y=FirstRow; y <= LastRow + 1; y++)
			{
				if ((y % 10 == 0) && (y != PatternHeight) || (y==0)) 
				{
					String str = String.format("%.0f", (float)y);
					Rect bounds = new Rect();
					paint.getTextBounds(str, 0, str.length(), bounds);

					int rulerEdge = (int)(clipRect.left + rulerHeight());  
					int tickPos = (int)(y*cellHeight() + rulerHeight()+yoffset);

					// With right alignment, each label ends 3 * _DpiX below its tick and extends
					// downward on screen. Its baseline sits 7 * _DpiX left of the ruler's inner
					// edge.
					canvas.drawText(str, -tickPos-bounds.left-(int)(_DpiX*3), rulerEdge - bounds.top - bounds.height()-(int)(_DpiX*7), paint);
				}
			}

			canvas.restore();

			// rysuj kreski lewej linijki
			for (int y=FirstRow; y <= LastRow + 1; y++)
			{
				// Ticks whose position, before the ruler height is added, lies above the clip are
				// skipped. Major ticks span the whole ruler; minor ticks only its inner fifth.
				if (cellHeight()*y+yoffset < clipRect.top) continue;

				if (((y % 10 == 0) && (y != PatternHeight)) || (y==0))
				{
					paint.setStrokeWidth(lheight);

					canvas.drawLine(
							clipRect.left, (int)(cellHeight()*y+rulerHeight()+yoffset),
							(int)(clipRect.left+rulerHeight()), (int)(y*cellHeight()+rulerHeight()+yoffset),
							paint);
				} else {
					if (szerokosc_cieniej_kreski > 0.4)
					{
						// Minor ticks vanish together with the thin grid when the zoomed thin line
						// width is 0.4 or less.
						paint.setStrokeWidth(lheight50);

						canvas.drawLine(
								(int)(clipRect.left+rulerHeight()*0.8f), (int)(cellHeight()*y+rulerHeight()+yoffset),
								(int)(clipRect.left+rulerHeight()), (int)(y*cellHeight()+rulerHeight()+yoffset),
								paint);
					}
				}
			}

			// rysuj kreski górnej linijki
			for (int x=FirstColumn; x <= LastColumn + 1; x++)
			{
				// Same skip test and tick rules as the left ruler, applied across the top.
				if (cellWidth()*x+xoffset < clipRect.left) 
					continue;

				if (((x % 10 == 0) && (x != PatternWidth)) || (x==0))
				{
					paint.setStrokeWidth(lheight);
					canvas.drawLine(
							(int)(cellWidth()*x+rulerHeight()+xoffset), clipRect.top,
							(int)(x*cellWidth()+rulerHeight()+xoffset), (int)(clipRect.top+rulerHeight()), 
							paint);
				} else {
					if (szerokosc_cieniej_kreski > 0.4)
					{
						paint.setStrokeWidth(lheight50);
						canvas.drawLine(
								(int)(cellWidth()*x+rulerHeight()+xoffset), (int)(clipRect.top+rulerHeight()*0.8f), 
								(int)(x*cellWidth()+rulerHeight()+xoffset), (int)(clipRect.top+rulerHeight()), 
								paint);
					}
				}
			}	

			// przykryj naro¿nik pomiêdzy linijkami
			{
				int maxX = (int)(clipRect.left + (float)rulerHeight());
				if (maxX > clipRect.left + (float)rulerHeight() + (float)spaceHeight() - lheight)
					maxX = (int)(clipRect.left + (float)rulerHeight() + (float)spaceHeight() - lheight);

				int maxY = (int)(clipRect.top + (float)rulerHeight());
				if (maxY > clipRect.top + (float)rulerHeight() + (float)spaceHeight() - lheight)
					maxY = (int)(clipRect.top + (float)rulerHeight() + (float)spaceHeight() - lheight);

				paint.setColor(Color.argb(255,255,255,255));
				canvas.drawRect(clipRect.left, clipRect.top, maxX, maxY, paint);
			}

			// rysuj kreski
			paint.setStrokeCap(Paint.Cap.SQUARE);
			paint.setStrokeWidth(lheight);
			paint.setColor(_KolorRuler);

			// These two border lines run along the inner ruler edges, from the corner to the
			// clip's right and bottom.
			canvas.drawLine((int)(
					clipRect.left + rulerHeight()), (int)(clipRect.top + rulerHeight()),
					clipRect.right, (int)(clipRect.top + rulerHeight()),
					paint);

			canvas.drawLine(
					(int)(clipRect.left + rulerHeight()), (int)(clipRect.top + rulerHeight()),  
					(int)(clipRect.left + rulerHeight()), clipRect.bottom,
					paint);
		}
	}

	/**
	 * Takes whatever size the parent offers, whatever the mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// get parameters
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// super.onMeasure runs next and sets the measured dimension again, so its result is the
		// one that stands.
		setMeasuredDimension(widthSize, heightSize);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Example: 50 columns at 30 px, ruler 34 and spacing 3 give 1500 + 34 + 6 + 500 = 2040.
	 * Without a pattern the range is 0, so ustawScroll clamps to 0.
	 */
	@Override
	protected int computeHorizontalScrollRange() 
	{
		if (_Pattern != null) 
			return (int)(_Pattern.getWidth() * cellWidth() + rulerHeight() + spaceHeight() * 2.0 + _RightSpaceHeight);
		else
			return 0;
	}

	@Override
	protected int computeVerticalScrollRange() 
	{
		if (_Pattern != null) 
			return (int)(_Pattern.getHeight() * cellHeight() + rulerHeight() + spaceHeight() * 2.0 + _BottomSpaceHeight);
		else
			return 0;
	}

	/**
	 * Every event reaches both detectors, and the event is always reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		mGestureDetector.onTouchEvent(event);
		mScaleGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * The desired size is fixed at 96. Only the first call, when _SymbolSize is still 0, starts a
	 * task and sets busy; later calls after zooming change nothing.
	 */
	private void SetSymbolSize()
	{
		getZoom();
		int desiredSize = 96;

		if (desiredSize != _SymbolSize)
		{
			_SymbolSize = desiredSize;

			setBusy();
			SetSymbolSizeTask sst = new SetSymbolSizeTask();
			sst.execute(_SymbolSize);
		}
	}

	/**
	 * Each callback multiplies the current zoom by the step factor, so steps compound. Two steps
	 * of 1.1 give 1.21 times the zoom.
	 */
	private class ScaleListener
	extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	{

		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{
			if (!_Busy)
			{
				float desired = detector.getScaleFactor();
				setZoom(_Zoom * desired, false);			
			}
			return true;
		}

		/**
		 * The symbol-size check runs once, when the pinch ends, unless the control is busy.
		 */
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) 
		{
			if (!_Busy)
				SetSymbolSize();			
		}		
	}

	// klasa dla callbacków gestów
	private class GestureListener
	extends GestureDetector.SimpleOnGestureListener 
	{
		/**
		 * distanceX and distanceY are the movement since the last callback. Adding them to the
		 * scroll moves the content with the finger. The int cast drops any fraction below one
		 * pixel per callback.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, 
				float distanceX, float distanceY) 
		{
			if (!_Busy)
			{
				int X = PatternControl.this.getScrollX() + (int)distanceX;
				int Y = PatternControl.this.getScrollY() + (int)distanceY;
				ustawScroll(X, Y);
			}

			return true;                        
		}

		/**
		 * A tap is mapped to the pattern by adding the scroll, then removing the ruler and offset,
		 * then dividing by the cell size. The offsets are worked out exactly as in onDraw.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) 
		{
			if (!_Busy)
			{
				float evX = e.getX();
				float evY = e.getY();

				// oblicz offset dla naszej canvy
				int xoffset = (int)spaceHeight();
				int HE = computeHorizontalScrollExtent();
				int HR = computeHorizontalScrollRange() - (int)_RightSpaceHeight;
				if (HR < HE)
				{
					xoffset = (int)(((double)(HE-HR))/2);
				}

				int yoffset = (int)spaceHeight();
				int VE = computeVerticalScrollExtent();
				int VR = computeVerticalScrollRange() - (int)_BottomSpaceHeight;						
				if (VR < VE)
				{
					yoffset = (int)(((double)(VE-VR))/2);
				}

				// Example: evX 100, scroll 500, ruler 34, xoffset 3 and cell 30 give 563/30 =
				// 18.77, so cell 18. The result is not limited to the pattern, and the cast
				// truncates toward zero, so -0.5 becomes 0.
				int xcell = (int)(((evX - rulerHeight() + PatternControl.this.getScrollX())-xoffset) / PatternControl.this.cellWidth());
				int ycell = (int)(((evY - rulerHeight() + PatternControl.this.getScrollY())-yoffset) / PatternControl.this.cellHeight());

				if (onClickListener != null)
					onClickListener.OnClick(xcell, ycell);

				// The same values without truncation. The plain listener above still fires first.
				double xcellAccurate = (((evX - rulerHeight() + PatternControl.this.getScrollX())-xoffset) / PatternControl.this.cellWidth());
				double ycellAccurate = (((evY - rulerHeight() + PatternControl.this.getScrollY())-yoffset) / PatternControl.this.cellHeight());

				if (onClickAccurateListener != null)
					onClickAccurateListener.OnClick(xcellAccurate, ycellAccurate);
			}

			return true;
		}
	}

	/**
	 * Reports the View's own scroll. SetPatternTask restores scroll from Pattern.ScrollX and
	 * Pattern.ScrollY.
	 */
	public int getPatternScrollX() {
		return this.getScrollX();
	}

	public int getPatternScrollY() {
		return this.getScrollY();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// A new size or orientation can change the extents, so the scroll is clamped again after
		// the base class handles the change.
		super.onConfigurationChanged(newConfig);

		// aktualizuj offsety
		this.ustawScroll(getScrollX(), getScrollY());

		// nakazuj bezpoœrednie zrysowanie i przelayoutowanie
		this.invalidate();
		this.requestLayout();		
	}

	/**
	 * Opaque black for both the thin and the thick grid.
	 */
	public void setGridNormal()
	{
		_KolorCienkie = Color.argb(255, 0, 0, 0);
		_KolorGrube = Color.argb(255, 0, 0, 0);
		invalidate();
	}

	public void setGridLight()
	{
		_KolorCienkie = Color.argb(255, 196, 196, 196);
		_KolorGrube = Color.argb(255, 196, 196, 196);
		invalidate();
	}

	/**
	 * Alpha 0 hides the grid, but the lines are still drawn.
	 */
	public void setNoGrid()
	{
		_KolorCienkie = Color.argb(0, 0, 0, 0);
		_KolorGrube = Color.argb(0, 0, 0, 0);
		invalidate();
	}

	public void refresh()
	{
		invalidate();
	}

	/**
	 * Unlike the other renderer changes, this refresh runs on the calling thread and does not set
	 * busy.
	 */
	public void refreshRendering()
	{
		// odœwie¿ wyrenderowane symbole
		_Renderer.refresh();

		// i nakazuj przerysowanie
		invalidate();
	}

	/**
	 * The flag lives in the pattern, and onDraw reads it through getShowMarker. A redraw is asked
	 * for even when there is no pattern.
	 */
	public void toggleMarker()
	{
		if(_Pattern != null) 
		{
			_Pattern.toggleShowMarker();
		}

		this.invalidate();
	}

	public void toggleStitchedItems()
	{
		if(_Pattern != null) 
		{
			_Pattern.toggleShowStitchedItems();
		}

		this.invalidate();
	}

	public void setMarkerPosition(double x, double y)
	{
		if (_Pattern != null)
		{
			// The marker sits on a grid corner, so a fractional cell position is rounded to the
			// nearest corner. For example, 18.77 from the accurate click becomes 19.
			int iX = (int)Math.round(x);
			int iY = (int)Math.round(y);
			_Pattern.setMarkerX(iX);
			_Pattern.setMarkerY(iY);
		}

		invalidate();
	}

	/**
	 * Renderer work runs in doInBackground. onPostExecute runs on the UI thread, so redrawing and
	 * setReady happen there.
	 */
	private class SetSymbolSizeTask extends AsyncTask<Integer, Void, Void>
	{
		@Override
		protected Void doInBackground(Integer... values) 
		{
			// The single size is used for both bitmap width and height.
			_Renderer.setSymbolSize(values[0], values[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void param) 
		{
			invalidate();
			requestLayout();
			setReady();
		}
	}

	/**
	 * The renderer takes the pattern off the UI thread. _Pattern is assigned only afterwards, on
	 * the UI thread, so onDraw never draws a pattern the renderer has not been given.
	 */
	private class SetPatternTask extends AsyncTask<pl.brinevel.framework.patterns.Pattern, Void, pl.brinevel.framework.patterns.Pattern>
	{
		@Override
		protected pl.brinevel.framework.patterns.Pattern doInBackground(pl.brinevel.framework.patterns.Pattern... patterns) 
		{
			_Renderer.setPattern(patterns[0]);
			return patterns[0];
		}

		@Override
		protected void onPostExecute(pl.brinevel.framework.patterns.Pattern pattern) 
		{
			// Must come before setZoom and ustawScroll, because both scroll ranges are 0 while
			// _Pattern is null, which would clamp the restored scroll to 0.
			_Pattern = pattern;

			if (_Pattern != null)
			{
				// Restores the zoom and scroll stored in the pattern. ustawScroll then overrides
				// the scroll that setZoom chose to keep the centre fixed.
				setZoom(_Pattern.Zoom);
				ustawScroll(_Pattern.ScrollX, _Pattern.ScrollY);
			} else {
				setZoom(1.0);
				ustawScroll(0, 0);
			}

			invalidate();
			requestLayout();
			setReady();
		}
	}

	/**
	 * Simulation mode drops the ruler and spacing, so a mode change can shrink the scroll ranges.
	 */
	private class SetRenderModeTask extends AsyncTask<PatternRenderMode, Void, Void>
	{
		@Override
		protected Void doInBackground(PatternRenderMode... values) {
			_Renderer.setRenderMode(values[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			// Clamps the scroll again against the ranges of the new mode.
			ustawScroll(getScrollX(), getScrollY());
			invalidate();
			requestLayout();
			setReady();
		}
	}

}
