/*
 * Shows auction items as image cards in a two-column grid, with one fixed pixel size for every
 * card worked out from the screen width. The constructor computes itemWidth and itemHeight once.
 * Each new holder copies those sizes into its image container. onBindViewHolder loads the image,
 * sets the label's visibility and wires a click that passes the item and its position to the
 * listener stored by setListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemAuction;
import vn.galnodex.longan.util.ScreenSize;

public class AuctionAdapter extends RecyclerView.Adapter<AuctionAdapter.AuctionViewHolder> {

    private Context context;
    private ArrayList<ItemAuction> items;
    private OnItemClickListener listener;

    private int itemWidth;
    private int itemHeight;

    public AuctionAdapter(Context context, ArrayList<ItemAuction> items) {
        this.context = context;
        this.items = items;

        ScreenSize screenSize = new ScreenSize(context);
        // Two columns: spacing on both edges and between the items
        int space = 3 * context.getResources().getDimensionPixelSize(R.dimen.space_item);
        // Integer division drops any remainder. For example, a 1080 px screen with space_item at
        // 10 px gives space 30 and itemWidth (1080 - 30) / 2 = 525.
        itemWidth = (screenSize.getWidth() - space) / 2;
        // The height is three fifths of the width, so a width of 525 gives 3 * 525 / 5 = 315.
        itemHeight = 3 * (itemWidth) / 5;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding never runs against it.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(AuctionViewHolder holder, final int position) {
        final ItemAuction item = items.get(position);
        MyApplication.getInstance().loadFrescoUri(context, holder.thumbnail, item.getImageUrl());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the click happens, so one set after binding still gets
                // clicks; with none set, a click does nothing.
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        // The label is shown only when isEnded() returns true and hidden otherwise, so a recycled
        // holder never keeps the previous item's state.
        holder.liveText.setVisibility(item.isEnded()? View.VISIBLE : View.GONE);
    }

    @Override
    public AuctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auction, parent, false);
        return new AuctionViewHolder(view);
    }

    class AuctionViewHolder extends RecyclerView.ViewHolder {
        private TextView liveText;
        private RelativeLayout root;
        private RelativeLayout imageLayout;
        private SimpleDraweeView thumbnail;

        AuctionViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.layoutRoot);

            imageLayout = view.findViewById(R.id.layoutImage);
            liveText = view.findViewById(R.id.textLive);
            thumbnail = view.findViewById(R.id.imageThumbnail);

            // The cast requires the image container to sit in a RelativeLayout. Sizes are set once
            // per holder because they depend only on the screen width.
            RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
            paramsImage.width = itemWidth;
            paramsImage.height = itemHeight;
            imageLayout.setLayoutParams(paramsImage);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ItemAuction item, int position);
    }
}
