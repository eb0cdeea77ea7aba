// Stand-in for the unavailable com.github.barteksc:android-pdf-viewer 2.x renderer,
// written from its callers (HelpActivity, PdfActivity).
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener
{
	// called by load() once the document is open: page count and first page size in points
	void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
