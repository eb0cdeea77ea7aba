/*
 * Builds the bitmaps used to draw pattern cells at a given cell size. It makes one glyph bitmap
 * for each character of a fixed symbol string, drawn black on white with a font loaded from
 * assets. It also makes cell-sized copies of the fabric, full-stitch and half-stitch textures. The
 * constructor loads the source textures and font once, then calls setSymbolSize, which rebuilds
 * both lists; later setSymbolSize calls reuse the loaded sources. Getters return the live lists,
 * so their contents change whenever the size is reset.
 */
package pl.brinevel.common.patterndrawing;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import pl.brinevel.configuration.ConfigManager;

public class PatternSymbols
{
	/**
	 * Each character becomes one symbol bitmap in string order, so a symbol's index is its
	 * position in this string and getSymbolCount is its length.
	 */
	private static String _SymbolStr = "!B\"C#D$E%F&AG'H(J)K*+L,NI-O./0RS:T;<UZ1=>?23[\\45]67^_8`9VWXYabcdeghiM@jklmnoqrsuvwxyz{|}~Ppt" + "f" + "Q";
	private int _SymbolWidth = 10;
	private int _SymbolHeight = 10;
	
	/**
	 * Cleared and refilled in place by prepareSymbols, so callers holding this list see the new
	 * bitmaps after a resize.
	 */
	private ArrayList<Bitmap> _Symbols = null;
	/**
	 * After prepareStitches it holds three entries: index 0 fabric, 1 full stitch, 2 half stitch,
	 * each possibly null.
	 */
	private ArrayList<Bitmap> _Stitches = null;

	/**
	 * Unscaled source texture decoded once in the constructor; it stays null when the asset is
	 * missing or cannot be decoded.
	 */
	private Bitmap _Fabric = null;
	private Bitmap _StitchFull = null;
	private Bitmap _StitchHalf = null;
	
    /**
     * Stays null when the font asset fails to load, and prepareSymbols then draws with the paint's
     * default typeface.
     */
    private Typeface font = null;
    
	public PatternSymbols(Context ctx,int SymbolWidth,int SymbolHeight)
	{
        _Symbols = new ArrayList<Bitmap>();
        _Stitches = new ArrayList<Bitmap>();

        // Asset files are looked up inside this folder, which ConfigManager fixes as "symbols".
        String path = ConfigManager.getInstance(ctx).getSymbolsPath();
        
		// ładowanie tekstur
        InputStream is = null;
    	AssetManager am = ctx.getAssets();
    	
    	// Each asset has its own try block, so a failure leaves only that texture null and the
    	// remaining loads still run.
    	try
    	{
    		is = am.open(new File(path,"Fabric.png").getPath());
    		_Fabric = BitmapFactory.decodeStream(is);
    		is.close();
    		is = null;
    	}
    	catch(Exception e){}
    	
    	try
    	{
    		is = am.open(new File(path,"StitchFull.png").getPath());
    		_StitchFull = BitmapFactory.decodeStream(is);
    		is.close();
    		is = null;
    	}
    	catch(Exception e){}
    	
    	try
    	{
    		is = am.open(new File(path,"StitchHalf.png").getPath());
    		_StitchHalf = BitmapFactory.decodeStream(is);
    		is.close();
    		is = null;
    	}
    	catch(Exception e){}
    	
    	try
    	{
    		font = Typeface.createFromAsset(am,new File(path,"BrinevelSymbols.ttf").getPath());
    	}
    	catch(Exception e){}
    	
        // Must run after the texture and font loads, because both prepare steps render from those
        // fields.
        this.setSymbolSize(SymbolWidth,SymbolHeight);
	}
	
	public PatternSymbols(Context ctx)
	{
		// Defaults to 10 by 10 pixel cells.
		this(ctx,10,10);
	}
	
	public static int getSymbolCount()
	{
		return _SymbolStr.length();
	}
	
	public int getSymbolWidth()
	{
		return _SymbolWidth;
	}

	public int getSymbolHeight()
	{
		return _SymbolHeight;
	}

	public ArrayList<Bitmap> getSymbols()
	{
		return _Symbols;
	}
	
	public ArrayList<Bitmap> getStitches()
	{
		return _Stitches;
	}
	
	/**
	 * Every call regenerates both lists, creating one bitmap per symbol plus three scaled copies.
	 */
	public void setSymbolSize(int SymbolWidth,int SymbolHeight)
	{
		_SymbolWidth = SymbolWidth;
		_SymbolHeight = SymbolHeight;
		
		prepareSymbols();
		prepareStitches();
	}
	
	private void prepareSymbols()
	{
		// An exception part way through leaves the list holding only the symbols added before it.
		try
		{
	        _Symbols.clear();
	        
	        Paint pnt = new Paint();
	        pnt.setAntiAlias(true);
	        pnt.setFilterBitmap(true);
	        pnt.setDither(true);
	        pnt.setColor(Color.argb(255,0,0,0));

	        // Text size is 80% of the cell width, e.g. 8 px in a 10 px cell, which leaves a margin
	        // around the glyph.
	        pnt.setTextSize(0.8f * _SymbolWidth);
	        pnt.setTextAlign(Paint.Align.CENTER);

	        pnt.setSubpixelText(true);
	        pnt.setLinearText(true);
	        
	        if(font != null)
	        {
	        	pnt.setTypeface(font);
	        }

			Bitmap symbol = null;
			String txt = "";
			Canvas cnv = null;
			Rect area = null;
	           
	        for(int i = 0;i < getSymbolCount();i++)
			{
	        	int tmp = i % getSymbolCount();
	        	symbol = Bitmap.createBitmap(_SymbolWidth,_SymbolHeight,Bitmap.Config.ARGB_8888);
	        			        	
	        	txt = Character.toString(_SymbolStr.charAt(tmp));
	        	
	        	area = new Rect();
	        	// Bounds are relative to the baseline, so area.top is negative for glyph parts
	        	// above it.
	        	pnt.getTextBounds(txt,0,1,area);
		        
	        	cnv = new Canvas(symbol);
		        cnv.drawARGB(255,255,255,255);
		        // Align.CENTER centres the glyph on x = width/2; the baseline at (height + glyph
		        // height)/2 centres it vertically. Example: height 10, top -6, bottom 0 gives
		        // baseline 8, so the glyph spans 2..8.
		        cnv.drawText(txt,(_SymbolWidth / 2),((_SymbolHeight + area.bottom - area.top) / 2),pnt);
		        
		        _Symbols.add(symbol);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	private void prepareStitches()
	{
		try
		{
	        _Stitches.clear();
	        
	        Bitmap txt = null;
	        
	        // Each texture is scaled to exactly one cell; a missing source still adds a null entry
	        // so the three indexes stay fixed.
	        txt = ((_Fabric != null) ? Bitmap.createScaledBitmap(_Fabric,_SymbolWidth,_SymbolHeight,true) : null);
	        _Stitches.add(txt);
	        
	        txt = ((_StitchFull != null) ? Bitmap.createScaledBitmap(_StitchFull,_SymbolWidth,_SymbolHeight,true) : null);
	        _Stitches.add(txt);

	        txt = ((_StitchHalf != null) ? Bitmap.createScaledBitmap(_StitchHalf,_SymbolWidth,_SymbolHeight,true) : null);
	        _Stitches.add(txt);	                
		}
		catch(Exception e)
		{
		}
	}
}
