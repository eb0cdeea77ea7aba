// Stand-in for the unavailable com.github.barteksc:android-pdf-viewer 2.x renderer,
// written from its callers (HelpActivity, PdfActivity): it reads the page count and the
// first page's size from the PDF bytes and shows the pages as plain sheets.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View
{
	// "/Type /Page" but not "/Type /Pages"
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern MEDIABOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s*\\]");
	private static final Pattern PARENT = Pattern.compile("/Parent\\s+(\\d+)\\s+(\\d+)\\s+R");

	// gap between the sheets
	private static final float GAP = 8;

	private int _Pages = 0;
	private float _PageWidth = 0;
	private float _PageHeight = 0;
	private boolean _FitToWidth = false;

	private final Paint _Sheet = new Paint();
	private final Paint _Border = new Paint();

	public PDFView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_Sheet.setColor(Color.WHITE);
		_Border.setColor(Color.GRAY);
		_Border.setStyle(Paint.Style.STROKE);
		_Border.setStrokeWidth(1);
	}

	public Configurator fromAsset(String assetName)
	{
		try (InputStream in = getContext().getAssets().open(assetName))
		{
			return new Configurator(in.readAllBytes());
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public Configurator fromBytes(byte[] bytes)
	{
		return new Configurator(bytes);
	}

	public void fitToWidth()
	{
		_FitToWidth = true;
		invalidate();
	}

	public class Configurator
	{
		private final byte[] _Bytes;
		private OnRenderListener _OnRender;

		private Configurator(byte[] bytes)
		{
			_Bytes = bytes;
		}

		public Configurator onRender(OnRenderListener onRender)
		{
			_OnRender = onRender;
			return this;
		}

		public void load()
		{
			open(new String(_Bytes, StandardCharsets.ISO_8859_1));
			invalidate();
			_OnRender.onInitiallyRendered(_Pages, _PageWidth, _PageHeight);
		}
	}

	// counts the page objects and reads the first page's /MediaBox, inherited from its /Pages parents if needed
	private void open(String pdf)
	{
		Matcher page = PAGE.matcher(pdf);
		int first = -1;
		_Pages = 0;
		while (page.find())
		{
			if (first < 0)
				first = page.start();
			_Pages++;
		}
		if (first < 0)
			return;

		String obj = object(pdf, first);
		Matcher box;
		while (!(box = MEDIABOX.matcher(obj)).find())
		{
			Matcher parent = PARENT.matcher(obj);
			if (!parent.find())
				return;
			Matcher at = Pattern.compile("(?<![0-9])" + parent.group(1) + "\\s+" + parent.group(2) + "\\s+obj").matcher(pdf);
			if (!at.find())
				return;
			obj = object(pdf, at.end());
		}
		_PageWidth = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
		_PageHeight = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
	}

	// text of the object around pos, from its "obj" to its "endobj"
	private static String object(String pdf, int pos)
	{
		int end = pdf.indexOf("endobj", pos);
		return pdf.substring(pdf.lastIndexOf("obj", pos), end < 0 ? pdf.length() : end);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float scale = _FitToWidth ? getWidth() / _PageWidth : 1;
		float w = _PageWidth * scale;
		float h = _PageHeight * scale;
		for (int i = 0; i < _Pages; i++)
		{
			float top = i * (h + GAP);
			canvas.drawRect(0, top, w, top + h, _Sheet);
			canvas.drawRect(0, top, w, top + h, _Border);
		}
	}
}
