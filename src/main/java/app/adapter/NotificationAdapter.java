/*
 * Lists read-history entries as rows with a thumbnail, a title and a body, colored from
 * ThemeConfig palettes chosen by ThemeConfig.previousIndex. The constructor computes the thumbnail
 * size once, and each holder applies it. onBindViewHolder fills the texts, image and colors and
 * sends row taps to an optional OnItemClickListener. removeItem drops a row from the shared list
 * and animates only that row out.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemReadHistory;
import vn.galnodex.longan.util.ScreenSize;
import app.theme.ThemeConfig;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

	private Context context;
	private ArrayList<ItemReadHistory> items;
	private OnItemClickListener listener;
	private int thumbWidth;
	private int thumbHeight;
	
	public NotificationAdapter(Context context, ArrayList<ItemReadHistory> items) {
		this.context = context;
		this.items = items;
		ScreenSize screenSize = new ScreenSize(context);
		int screenWidth = screenSize.getWidth();
		// The thumbnail is 30% of the screen width with a 13:9 ratio: a 1080 px screen gives 324
		// px wide by 324 * 9 / 13 = 224 px high.
		thumbWidth = (screenWidth * 3) / 10;
		thumbHeight = (thumbWidth * 9) / 13;
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public void onBindViewHolder(NotificationHolder holder, int position) {
		final ItemReadHistory item = items.get(position);
		// Only items whose card type is exactly "video" show the play overlay.
		holder.playThumbnail.setVisibility(item.getCardType().equals("video") ? View.VISIBLE : View.GONE);
		MyApplication.getInstance().loadImage(context, holder.thumbnail, item.getImg());
		holder.titleText.setText(item.getTitle());
		holder.descriptionText.setText(item.getBody());
		
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The captured item is passed rather than a position, so a tap still reports the
				// right entry after other rows are removed.
				if(listener != null) listener.onItemClick(item);
			}
		});
		holder.titleText.setTextColor(Color.parseColor(ThemeConfig.linkColors[ThemeConfig.previousIndex]));
		holder.descriptionText.setTextColor(Color.parseColor(ThemeConfig.separatorColors[ThemeConfig.previousIndex]));
		String cardColor = ThemeConfig.cardColors[ThemeConfig.previousIndex];
		// ColorStateList uses the first state set that matches. Unpressed rows get the theme card
		// color and pressed rows get the translucent grey.
		int[][] states = new int[][] {
		   new int[] { -android.R.attr.state_pressed  },
		   new int[] {  android.R.attr.state_pressed  }
		 };

		int[] colors = new int[] {
			 Color.parseColor(cardColor),
		     Color.parseColor("#40CCCCCC")
		};
		ColorStateList csl = new ColorStateList(states, colors);
		holder.mainLayout.setBackgroundTintList(csl);
		
		holder.dividerLine.setBackgroundColor(Color.parseColor(ThemeConfig.gridLineColors[ThemeConfig.previousIndex]));
	}

	@Override
	public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		 
        View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_notification, parent, false);

        return new NotificationHolder(itemView);
	}
	
	/**
	 * Inner class, so it can read context and the thumbnail size computed by the adapter.
	 */
	public class NotificationHolder extends RecyclerView.ViewHolder {
		public LinearLayout mainLayout;
		private RelativeLayout rootLayout;
		private RelativeLayout imageLayout;
		private ImageView thumbnail;
		private ImageView playThumbnail;
		private TextView titleText;
		private TextView descriptionText;
		private View dividerLine;

		public NotificationHolder(View view) {
			super(view);
			int radiusConner = context.getResources().getDimensionPixelSize(R.dimen.radius_conner_item);
			rootLayout = view.findViewById(R.id.layoutRoot);
			mainLayout = view.findViewById(R.id.layoutMainRoot);

			imageLayout = view.findViewById(R.id.layoutImage);
			thumbnail = view.findViewById(R.id.imageThumbnail);
			playThumbnail = view.findViewById(R.id.imagePlayThumbnail);
			titleText = view.findViewById(R.id.textTitle); 
			descriptionText = view.findViewById(R.id.textDescription);
			dividerLine = view.findViewById(R.id.viewLine);
			
			
			// The cast requires the image block to sit inside a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
			layoutParams.width = thumbWidth;
			layoutParams.height = thumbHeight;
			imageLayout.setLayoutParams(layoutParams);
		}
	}
	
	public void removeItem(int position) {
		// The position must lie inside the list, or remove throws. notifyItemRemoved lets the
		// RecyclerView animate this one row instead of redrawing them all.
		items.remove(position);
		notifyItemRemoved(position);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(ItemReadHistory item);
	}
}
