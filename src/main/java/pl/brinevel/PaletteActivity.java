/*
 * Lists a pattern's palette with each colour's name, palette name, stitch count, estimated skein
 * count and symbol, and lets the user mark colours as stitched. The pattern, render mode and
 * symbol renderer are held in static fields shared across instances. Callers set the pattern and
 * mode, then call Init with a context to build the renderer before starting the activity, because
 * the rows and the result handler use it directly. A change-palette button opens another activity
 * when the pattern has more than one version, and an OK result from it rebuilds the list and flags
 * the main screen for a palette refresh.
 */
package pl.brinevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import pl.brinevel.common.patterndrawing.SymbolRenderer;
import pl.brinevel.framework.CellType;
import pl.brinevel.framework.PatternRenderMode;
import pl.brinevel.framework.patterns.PaletteEntry;
import pl.brinevel.framework.patterns.PaletteEntryCollection;
import pl.brinevel.framework.patterns.Pattern;

public class PaletteActivity extends AppCompatActivity
{
    private static Pattern _Pattern = null;
    private static PatternRenderMode _RenderMode = PatternRenderMode.ColorsAndSymbols;
    private static SymbolRenderer _Renderer = null;

    /**
     * Dropping the renderer makes the next Init build a new one for this pattern.
     */
    public static void SetPattern (Pattern pattern)
    {
        _Pattern = pattern;
        _Renderer = null;
    }
    /**
     * Clearing the renderer here too means a new mode takes effect only after Init runs again.
     */
    public static void SetRenderMode (PatternRenderMode renderMode)
    {
        _RenderMode = renderMode;
        _Renderer = null;
    }
    /**
     * Does nothing when a renderer already exists, so repeated calls keep the same renderer and
     * its 96 by 96 symbol size.
     */
    public static void Init (Context context)
    {
        if (_Renderer == null)
        {
            _Renderer = new SymbolRenderer(context);
            _Renderer.setRenderMode(_RenderMode);
            _Renderer.setSymbolSize(96, 96);
            _Renderer.setPattern(_Pattern);
        }
    }
    public static boolean isInited ()
    {
        return _Renderer != null;
    }
    private static SymbolRenderer getRenderer ()
    {
        return _Renderer;
    }




    private Button btnZamknij = null;
	private Button btnZmienPalete = null;
	private ListView lsvContent = null;
	PaletteListAdapter adapter = null;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_palette);
		lsvContent = findViewById (R.id.lsvContent);

        CheckBox chk = findViewById (R.id.chkNieWyswietlajWyhaftowanych);
        // The stitched filter is hidden in simulation mode, as are the per-colour stitched check
        // boxes in the rows.
        if (_RenderMode == PatternRenderMode.Simulation)
        {
            chk.setVisibility (View.GONE);
        }
        else
        {
            chk.setVisibility (View.VISIBLE);
        }
		// The flag is a static on SymbolRenderer, so this box shows and changes one shared
		// setting, and changing it redraws all rows through notifyDataSetChanged.
		chk.setChecked(SymbolRenderer.ignoreStitched);
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SymbolRenderer.ignoreStitched = isChecked;
				adapter.notifyDataSetChanged();
			}
		});




		adapter = new PaletteListAdapter (this, _Pattern);
		lsvContent.setAdapter (adapter);


		btnZamknij = findViewById (R.id.btnZamknij);
		btnZamknij.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent ();
				setResult (RESULT_CANCELED, intent);
				finish ();
			}
		});
		btnZmienPalete = findViewById(R.id.btnZmienPalete);
		btnZmienPalete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The target activity receives the pattern through its static setter, which must
				// be called before the intent starts.
				ChangePaletteActivity.SetPattern(_Pattern);
				Intent myIntent = new Intent(PaletteActivity.this,
						ChangePaletteActivity.class);
				startActivityForResult(myIntent, 0);
			}
		});

        // The button shows only for a non-null pattern with more than one version: it is hidden at
        // a version count of 1 and shown at 2.
        boolean showPalettesList = (_Pattern != null) && (_Pattern.getVersionCount() > 1);
		if (showPalettesList)
		{
			btnZmienPalete.setVisibility(View.VISIBLE);
		}
		else
		{
			btnZmienPalete.setVisibility(View.GONE);
		}




	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			data.getData();

			// Request code 0 is the one used when starting the change-palette activity.
			if (requestCode == 0)
			{
				// The renderer is pointed at the pattern again, and the adapter is rebuilt,
				// because the adapter copies the entries only when it is constructed.
				_Renderer.setPattern(_Pattern);

				adapter = new PaletteListAdapter(this, _Pattern);
				lsvContent.setAdapter(adapter);

				MainActivity.refreshPaletteNeeded = true;
			}
		}
	}



		/**
		 * Wraps each palette entry in a list item, copied from the pattern's entries once at
		 * construction; a fresh row is inflated on every getView call.
		 */
		private class PaletteListAdapter extends ArrayAdapter
	{
		private final Activity context;
		private final Resources res;

		private class PaletteListItem
		{
			public PaletteEntry paletteEntry = null;
		}

		public PaletteListAdapter (Activity context, Pattern pattern)
		{
			super (context, R.layout.palette_listview_row);
			this.context = context;
			res = context.getResources ();

			PaletteEntryCollection paletteEntries = pattern.getPaletteEntries ();

			PaletteListItem item = new PaletteListItem();

			for (int i=0; i<paletteEntries.getCount (); i++)
			{
				item = new PaletteListItem();
				item.paletteEntry = paletteEntries.get (i);
				add (item);
			}
		}

		@NonNull
		@Override
		public View getView (final int pos, View view, final ViewGroup parent)
		{
			LayoutInflater inflater = context.getLayoutInflater ();
			View rowView = inflater.inflate (R.layout.palette_listview_row, null, true);

			TextView txtName = rowView.findViewById(R.id.txtNazwa);
			TextView txtPaleta = rowView.findViewById (R.id.txtPaleta);
			TextView txtStitches = rowView.findViewById(R.id.txtLOczek);
			TextView txtThreads = rowView.findViewById(R.id.txtLMotkow);
			ImageView imvIkona = rowView.findViewById(R.id.imvIkona);
			final CheckBox chkWlaczona = rowView.findViewById (R.id.chkWlaczona);


			final PaletteListItem item = (PaletteListItem)getItem (pos);
            final SymbolRenderer renderer = getRenderer ();

            final long stitches;
            final double threads;
            if (item.paletteEntry != null)
            {
                stitches = item.paletteEntry.getCount ();
                // One skein is counted per 800 stitches
                threads = Math.ceil ((double)stitches / 800.00);

                String fStitches = res.getString (R.string.stitch_count);
                String fThreads = res.getString (R.string.thread_count);
                txtName.setText (item.paletteEntry.getThreadColor ().getName ());
				txtPaleta.setVisibility(View.VISIBLE);
				txtPaleta.setText(item.paletteEntry.getThreadColor().getPaletteName());
                txtStitches.setVisibility (View.VISIBLE);
                txtStitches.setText (fStitches + ": " + String.format ("%.0f", (double) stitches));
                txtThreads.setVisibility (View.VISIBLE);
                txtThreads.setText (fThreads + ": " + String.format ("%.0f", threads));

                if (renderer.getRenderMode() == PatternRenderMode.Simulation)
                {
                    chkWlaczona.setVisibility(View.GONE);
                }
                else
                {
                    // The box is checked before its listener is attached, so restoring the saved
                    // state does not run the listener.
                    chkWlaczona.setChecked (item.paletteEntry.getStitched ());
                    chkWlaczona.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            item.paletteEntry.setStitched(chkWlaczona.isChecked ());
                            // Redraws the icon right after the flag changes so the row picks up
                            // any change the renderer makes for the entry's new stitched state.
                            final Bitmap symbol = renderer.getSymbolBitmap (pos+1, CellType.FullStitch, true);
                            imvIkona.setImageBitmap (symbol);
                        }
                    });
                }
            }
            else
            {
                // A null entry shows a bracketed empty label with the counts and check box hidden,
                // while its symbol is still drawn below.
                txtName.setText ("<" + res.getString (R.string.empty) + ">");
				txtPaleta.setVisibility(View.GONE);
				txtStitches.setVisibility (View.GONE);
                txtThreads.setVisibility (View.GONE);
                chkWlaczona.setVisibility (View.GONE);
            }

            final Bitmap symbol = renderer.getSymbolBitmap (pos+1, CellType.FullStitch, true);
            imvIkona.setImageBitmap (symbol);

            return rowView;
		}
	} // class PaletteListAdapter
}
