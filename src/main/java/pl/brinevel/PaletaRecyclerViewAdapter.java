/*
 * Binds a pattern's palette entries to a RecyclerView, one row per entry showing the thread name
 * and a symbol bitmap from a shared SymbolRenderer. The entry collection is taken from the pattern
 * once, in the constructor, and both the item count and each bind read from it by position.
 * Tapping a row's icon toggles stitching for that entry on the pattern and asks the main activity
 * to refresh. The refresh methods let callers re-bind rows after the data changes.
 */
package pl.brinevel;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import pl.brinevel.common.patterndrawing.SymbolRenderer;
import pl.brinevel.framework.CellType;
import pl.brinevel.framework.PatternRenderMode;
import pl.brinevel.framework.patterns.PaletteEntry;
import pl.brinevel.framework.patterns.PaletteEntryCollection;
import pl.brinevel.framework.patterns.Pattern;
import pl.brinevel.framework.threads.ThreadColor;

public class PaletaRecyclerViewAdapter extends RecyclerView.Adapter<PaletaRecyclerViewAdapter.PaletaViewHolder>
{
	private MainActivity activity;
	private Pattern pattern;
	private PaletteEntryCollection palette = null;
    private SymbolRenderer renderer;

	public static class PaletaViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * Holds the bound entry's stitching flag, set on each bind and used to decide whether a
		 * selection marker shows.
		 */
		private boolean stitching = false;
		private final TextView textViewNazwa;
		private final ImageView imvIkona;
		private final ImageView imvSelection;
		private final ImageView imvSelectionLight;

		public PaletaViewHolder(View view)
		{
			super(view);

			textViewNazwa = view.findViewById(R.id.txtPRVNazwa);
			imvIkona = view.findViewById(R.id.imvPRVIkona);
			imvSelection = view.findViewById (R.id.imvPRVSelection);
			imvSelectionLight = view.findViewById (R.id.imvPRVSelectionLight);
		}

		public TextView       getTextViewNazwa() {return textViewNazwa;}
		public ImageView      getIcon () {return imvIkona;}

		public boolean getStitching() {return stitching;}

		/**
		 * A false value hides both markers. A true value shows the marker chosen by lightMode and
		 * hides the other one.
		 */
		public void setSelection (boolean value, boolean lightMode)
		{
			if (value)
			{
				if (lightMode)
				{
					imvSelectionLight.setVisibility(View.VISIBLE);
					imvSelection.setVisibility(View.GONE);
				}
				else
				{
					imvSelection.setVisibility(View.VISIBLE);
					imvSelectionLight.setVisibility(View.GONE);
				}
			}
			else
			{
				imvSelection.setVisibility(View.GONE);
				imvSelectionLight.setVisibility(View.GONE);
			}
		}
	}


	public PaletaRecyclerViewAdapter (MainActivity activity, Pattern pattern, SymbolRenderer renderer)
	{
		super();
		this.activity = activity;
		this.pattern = pattern;
		this.palette = pattern.getPaletteEntries();
        this.renderer = renderer;
	}

	@NonNull
	@Override
	public PaletaViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
	{
		// Create a new view, which defines the UI of the list item
		View view = LayoutInflater.from(viewGroup.getContext())
				.inflate (R.layout.palette_recyclerview_item, viewGroup, false);

		return new PaletaViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull final PaletaViewHolder viewHolder, final int position)
	{
	    final PaletteEntry entry = palette.get(position);

        viewHolder.stitching = entry.getStitching();

        ThreadColor color = entry.getThreadColor();
        // Dark thread colours get the light selection marker, except in symbol-only modes
        if ((color.getR() + color.getG() + color.getB() <= 382) && (renderer.getRenderMode() != PatternRenderMode.SymbolsOnly) && (renderer.getRenderMode() != PatternRenderMode.SymbolsOnlyBW))
        {
            viewHolder.setSelection (viewHolder.stitching, true);
        }
        else
        {
            viewHolder.setSelection (viewHolder.stitching, false);
        }
        viewHolder.getTextViewNazwa ().setText (entry.getThreadColor ().getName ());

        // Symbol numbers passed to the renderer are one above the list position, so row 0 asks for
        // symbol 1.
        final Bitmap symbol = renderer.getSymbolBitmap (position+1, CellType.FullStitch, true);
        final ImageView icon = viewHolder.getIcon ();
        icon.setImageBitmap (symbol);
        icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position captured at bind time is used, so the toggle applies to whichever
                // entry was last bound to this row.
                pattern.toggleStitching(position);
				activity.refreshPattern ();
            }
        });
	}

	@Override
	public int getItemCount()
	{
		return palette.getCount();
	}

	public void refresh ()
	{
		// Each row is notified on its own, so every item is re-bound against the current entry
		// data.
		int count = getItemCount ();
		for (int i=0; i<count; i++)
		{
			notifyItemChanged(i);
		}
	}
    public void refresh (int index)
    {
        notifyItemChanged(index);
    }
}
