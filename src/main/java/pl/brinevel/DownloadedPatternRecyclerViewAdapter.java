/*
 * Binds a list of DownloadedPattern items to card views with a title and a thumbnail. Tapping a
 * card reports its item to the click listener. When showMenu is set, a long press opens a context
 * menu whose delete and reset entries forward the holder's item to their listeners. The thumbnail
 * is loaded each time a card is attached to the window, and on detach the bitmap is recycled and
 * the item's image task is stopped.
 */
package pl.brinevel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pl.brinevel.model.DownloadedPattern;

public class DownloadedPatternRecyclerViewAdapter
        extends RecyclerView.Adapter<DownloadedPatternRecyclerViewAdapter.DownloadedPatternViewHolder> {

    /**
     * The caller's list is kept by reference, so getItemCount and every lookup by position read it
     * directly.
     */
    private ArrayList<DownloadedPattern> list = null;
    private boolean showMenu = true;
    private ItemClickListener itemClickListener = null;
    /**
     * The delete and reset listeners are copied into each holder when it is created, so setting
     * them after holders exist does not reach those holders.
     */
    private ItemClickListener itemDeleteListener = null;
    private ItemClickListener itemResetListener = null;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public void setItemDeleteListener(ItemClickListener itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }
    public void setItemResetListener(ItemClickListener itemResetListener) {
        this.itemResetListener = itemResetListener;
    }

    public DownloadedPatternRecyclerViewAdapter(ArrayList<DownloadedPattern> list, boolean showMenu) {
        this.list = list;
        this.showMenu = showMenu;
    }

    @Override
    public DownloadedPatternViewHolder onCreateViewHolder
            (final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.downloadedpattern_recyclerview_item, parent, false);

        return new DownloadedPatternViewHolder(itemView, showMenu, itemDeleteListener, itemResetListener);
    }

    @Override
    public void onBindViewHolder(final DownloadedPatternViewHolder holder, final int position) {
        // Attach and detach use this stored position to find the holder's item again.
        holder.position = position;
        holder.dpattern = list.get(position);

        // With no click listener at bind time, no handler is installed. The inner check reads the
        // field again when the click happens.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Looks the item up by the position captured at bind time.
                        final DownloadedPattern dpattern = list.get(position);
                        itemClickListener.OnItemClick(dpattern);
                    }
                }
            });
        }
    }

    public static class DownloadedPatternViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnCreateContextMenuListener {
        public int position = 0;
        public DownloadedPattern dpattern = null;
        private final TextView textViewNazwa;
        private final ImageView imvImage;
        private final ProgressBar pbDPRVProgress;
        /**
         * The decoded thumbnail belongs to this holder and is recycled when the card detaches.
         */
        public Bitmap bmp = null;

        private ItemClickListener itemDeleteListener = null;
        private ItemClickListener itemResetListener = null;

        public DownloadedPatternViewHolder(View itemView, boolean showMenu, ItemClickListener itemDeleteListener, ItemClickListener itemResetListener) {
            super(itemView);

            this.itemDeleteListener = itemDeleteListener;
            this.itemResetListener = itemResetListener;

            // Marked non-recyclable, so the position and dpattern written at bind time stay with
            // this view.
            setIsRecyclable(false);
            textViewNazwa = (TextView) itemView.findViewById(R.id.txtDPRVNazwa);
            imvImage = (ImageView) itemView.findViewById(R.id.imvDPRVImage);
            pbDPRVProgress = (ProgressBar) itemView.findViewById(R.id.pbDPRVProgress);

            // Without showMenu no context menu is registered, and the delete and reset listeners
            // are never reached.
            if (showMenu)
                itemView.setOnCreateContextMenuListener(this);
        }

        public TextView getTextViewNazwa() { return textViewNazwa; }
        public ImageView getImage() { return imvImage; }

        public void showImage() {
            imvImage.setVisibility(View.VISIBLE);
            pbDPRVProgress.setVisibility(View.GONE);
        }
        public void showProgress() {
            imvImage.setVisibility(View.INVISIBLE);
            pbDPRVProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Both entries use id 0. They are told apart only by their own click listeners.
            // Returning false leaves the click unconsumed.
            MenuItem mnuDelete = menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_delete);
            mnuDelete.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (itemDeleteListener != null)
                        itemDeleteListener.OnItemClick(dpattern);

                    return false;
                }
            });

            MenuItem mnuReset = menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_reset);
            mnuReset.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (itemResetListener != null)
                        itemResetListener.OnItemClick(dpattern);

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(final DownloadedPatternViewHolder holder) {
        // Shows the spinner and clears the previous bitmap before the asynchronous load, so a
        // stale image never appears while loading.
        holder.showProgress();
        holder.getImage().setImageBitmap(null);

        DownloadedPattern pattern = list.get(holder.position);
        holder.getTextViewNazwa().setText(pattern.Title);
        // The result is null when no bytes arrive, and decodeByteArray returns null for bytes it
        // cannot decode. Both cases end on the placeholder image.
        pattern.GetImage(new DownloadedPattern.GetImageCompleteListener() {
            @Override
            public void OnComplete(byte[] result) {
                boolean loaded = false;
                if (result != null) {
                    try {
                        holder.bmp = BitmapFactory.decodeByteArray(result, 0, result.length);
                        loaded = holder.bmp != null;
                    } catch (Exception e) {	}

                    // Once decoded, a failure while displaying does not fall back to the placeholder
                    if (loaded) {
                        try {
                            holder.getImage().setImageBitmap(holder.bmp);
                            holder.showImage();
                        } catch (Exception e) {	}
                    }
                }

                // Reached on a null result, a decode failure, or a null bitmap.
                if (!loaded) {
                    holder.getImage().setImageResource(R.drawable.empty_pattern_image);
                    holder.showImage();
                }
            }
        });

        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(DownloadedPatternViewHolder holder) {
        // Clearing the reference after recycling keeps a later detach from recycling the same
        // bitmap twice.
        if (holder.bmp != null) {
            holder.bmp.recycle();
            holder.bmp = null;
        }
        // Stops any pending image load for this item, so the callback is not left running for an
        // offscreen card.
        list.get(holder.position).StopImageTask();

        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * A single callback shape shared by click, delete and reset.
     */
    public interface ItemClickListener {
        void OnItemClick(DownloadedPattern item);
    }
}
