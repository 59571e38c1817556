/*
 * Displays channels in a grid of square cells sized in the constructor from the screen width. It
 * uses either seven columns edge to edge or three columns with gaps. setDimmed and
 * setSelectedPosition only store values that onBindViewHolder reads, so a change shows only after
 * the affected rows are bound again. While dimming is on, every thumbnail is half transparent
 * except the one at the selected position. Clicks pass the item and its position to the listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.util.ScreenSize;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    private Context context;
    private ArrayList<ItemChannel> items;
    private OnChannelClickListener listener;

    private int itemWidth;
    private int itemHeight;

    private boolean dimmed = false;
    /**
     * -1 matches no adapter position, so while dimmed every thumbnail stays half transparent until
     * a position is chosen.
     */
    private int selectedPosition = -1;

    public ChannelAdapter(Context context, ArrayList<ItemChannel> items, boolean isVertical) {
        this.context = context;
        this.items = items;

        ScreenSize screenSize = new ScreenSize(context);
        // isVertical selects the seven-column layout; otherwise three columns are used.
        int numColumn = isVertical ? 7 : 3;

        // Only the three-column layout leaves spacing around the items
        if (!isVertical) {
            // Three columns need four gaps. For example, dimen_15 at 15 px on a 1080 px screen
            // gives space 60 and itemWidth (1080 - 60) / 3 = 340.
            int space = (numColumn + 1) * context.getResources().getDimensionPixelSize(R.dimen.dimen_15);
            itemWidth = (screenSize.getWidth() - space) / numColumn;
        } else {
            // Seven columns with no gaps, so 1080 px gives 1080 / 7 = 154 after integer division,
            // and the leftover pixels stay unused.
            itemWidth = screenSize.getWidth() / numColumn;
        }

        // Cells are square, with the height equal to the computed width.
        itemHeight = itemWidth;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, final int position) {
        final ItemChannel item = items.get(position);
        // The item's title is the value handed to loadImage for this thumbnail.
        MyApplication.getInstance().loadImage(context, holder.thumbnail, item.getTitle());

        // Every bind sets alpha, so after setDimmed(false) a recycled holder is opaque again.
        if (dimmed)
        {
            // For example, with dimming on and selectedPosition 2, the cell at position 2 gets
            // alpha 1.0 and every other cell gets 0.5.
            float alpha = 0.5f;
            if (selectedPosition == position)
                alpha = 1.0f;

            holder.thumbnail.setAlpha(alpha);
        }
        else
            holder.thumbnail.setAlpha(1.0f);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The adapter does not change selection or dimming on click. The listener
                    // receives the item and position and decides what to update.
                    listener.onChannelClick(item, position);
                }
            }
        });

    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_new, parent, false);
        return new ChannelViewHolder(view);
    }

    public void setDimmed(boolean dimmed)
    {
        this.dimmed = dimmed;
    }

    public void setListener(OnChannelClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;

    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView thumbnail;

        ChannelViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.imageThumbnail);
            root = view.findViewById(R.id.layoutRoot);

            // The cast requires the root view to be laid out directly by a GridLayoutManager;
            // other layout params would throw ClassCastException.
            GridLayoutManager.LayoutParams paramsRoot = (GridLayoutManager.LayoutParams) root.getLayoutParams();
            paramsRoot.width = itemWidth;
            paramsRoot.height = itemHeight;
            root.setLayoutParams(paramsRoot);

            RelativeLayout.LayoutParams paramsThumb = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
            // 9 * itemWidth / 9 equals itemWidth, so the thumbnail spans the full cell. Its height
            // is three fifths of that, for example 204 px in a 340 px cell.
            paramsThumb.width = 9*(itemWidth)/9;
            paramsThumb.height = 3 * paramsThumb.width / 5;
            thumbnail.setLayoutParams(paramsThumb);
        }
    }

    public interface OnChannelClickListener {
        void onChannelClick(ItemChannel item, int position);
    }
}
