/*
 * Shows a help PDF loaded from the app asset whose path comes from a string resource, and closes
 * with a cancelled result when the close button is tapped.
 */
package pl.brinevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

public class HelpActivity extends AppCompatActivity
{
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_help);

        getAssets();

		final PDFView pdfv = findViewById (R.id.pdfView);
		pdfv.fromAsset(getResources().getString (R.string.help_path))
				.onRender(new OnRenderListener()
				{
					@Override
					public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight)
					{
						// Fitting again once the first pages are rendered applies the width fit
						// after the page sizes are known, while the fit call made right after
						// load() runs before loading has finished.
						pdfv.fitToWidth();
					}
				})
				.load();
		pdfv.fitToWidth();


		Button btnZamknij;

		btnZamknij = findViewById (R.id.btnHelpZamknij);
		btnZamknij.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent ();
				setResult(RESULT_CANCELED, intent);
				finish ();
			}
		});
	}
}
