/*
 * Shows news or video cards, each with a thumbnail box the full screen width at 16:9, a title,
 * category, time and share, comment and like buttons. onCreateViewHolder inflates a card and
 * rounds its buttons. onBindViewHolder fills the card from an ItemNews and wires each button. It
 * then measures the card to size a dimmer overlay and gives the player frame a view id taken from
 * the item id. Card, share and comment taps go to an optional OnNewsActionListener. Likes are kept
 * locally through PrefsHelper and sent through ApiHelper only for items not yet stored as liked.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.app.AppUtil;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.PrefsHelper;
import vn.galnodex.longan.util.ScreenSize;
import vn.galnodex.longan.util.ShareHelper;
import app.theme.ThemeConfig;

public class NewsAdapter4 extends RecyclerView.Adapter<NewsAdapter4.NewsHolder> {

	private Context context;
	private ArrayList<ItemNews> items;
	private int screenWidth;
	/**
	 * Height of the 16:9 thumbnail box, using integer division: a 1080 px wide screen gives 1080 *
	 * 9 / 16 = 607.
	 */
	private int thumbHeight;
	private boolean showLikeButton = true;
	/**
	 * Rewritten on every bind, so it only reflects the most recently bound item.
	 */
	private boolean isVideo = true;
	private int viewType;
	private int measuredWidth;
	/**
	 * Size of the most recently measured card, copied onto its dimmer overlay.
	 */
	private int measuredHeight = 0;
	private OnNewsActionListener listener;
	/**
	 * Created on the first tap of a shareFbButton and then reused by every row.
	 */
	private ShareHelper shareHelper;
	
	public NewsAdapter4(Context context, ArrayList<ItemNews> items, int categoryId, int viewType) {
		this.context = context;
		this.items = items;
		this.viewType = viewType;
		ScreenSize screenSize = new ScreenSize(context);
		screenWidth = screenSize.getWidth();
		thumbHeight = (screenWidth * 9) / 16;
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}
	
	private void updateLikeText(ItemNews item, TextView likeButton) {
		// The label reads "Like (n)" with the item's like count at the time of the call.
		likeButton.setText("Like" + " (" + item.getLikeCount() + ")"); 
	}

	@Override
	public void onBindViewHolder(NewsHolder holder, int position) {
		final ItemNews item = items.get(position);
		// Only a type of exactly "video" shows the play icon; a null type throws
		// NullPointerException here.
		isVideo = item.getType().equals("video");
		showLikeButton = !MyApplication.getInstance().isBlank(item.getOption()) && viewType == 3;
		holder.playThumbnail.setVisibility(isVideo ? View.VISIBLE : View.GONE);
		MyApplication.getInstance().loadImage(context, holder.thumbnail, item.getImage());
		holder.titleText.setText(item.getTitle());
		holder.categoryText.setText(item.getCategoryTitle());
		holder.timeText.setText(item.getTime());
		// The category color comes from the accent palette entry at ThemeConfig.previousIndex.
		holder.categoryText.setTextColor(Color.parseColor(ThemeConfig.primaryAccentColors[ThemeConfig.previousIndex]));
		
		updateLikeText(item, holder.likeButton);
		// The selected state of the like button mirrors whether this item is stored as liked, so
		// a liked item cannot be liked again after rebinding.
		boolean liked = PrefsHelper.isLikedNews(context, item);
		holder.likeButton.setSelected(liked);
		
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onNewsClick(item);
				}
			}
		});
		
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both paths can run for one tap: a BaseActivity shares the item itself, and the
				// listener, if set, is notified as well.
				if(context instanceof BaseActivity) {
					((BaseActivity)context).shareNews(item);
				}
				if(listener != null) {
					listener.onNewsShare(item);
				}
			}
		});
		
		holder.shareFbButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shareHelper == null) {
					// The context must be an Activity here, or this cast throws
					// ClassCastException.
					shareHelper = new ShareHelper((Activity) context);
				}
				shareHelper.shareNews(item);
			}
		});
		
		holder.commentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onNewsComment(item);
				}
			}
		});
		
		holder.likeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				// A selected button means the item was already liked, so repeat taps do
				// nothing.
				if(holder.likeButton.isSelected()) {
					return;
				}
				// The button is marked before anything else, so a second tap returns early and is
				// not counted again.
				holder.likeButton.setSelected(true);
				item.setLike(item.getLike() + 1);
				updateLikeText(item, holder.likeButton);
				// The server call is skipped for items already stored as liked; the local count
				// still rises by one.
				if(!PrefsHelper.isLikedNews(context, item)) {
					ApiHelper.likeArticle(context, item.getId());
				}
				PrefsHelper.addLikedNews(context, item);
			}
		});
		
		// Measuring at exactly the screen width with unbounded height gives the card's full
		// content height, which the dimmer then copies so it covers the whole card.
		holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		measuredWidth = holder.itemView.getMeasuredWidth();
		measuredHeight = holder.itemView.getMeasuredHeight();
	    
	    RelativeLayout.LayoutParams dimmerParams = (RelativeLayout.LayoutParams) holder.dimmer.getLayoutParams();
	    dimmerParams.width = measuredWidth;
	    dimmerParams.height = measuredHeight;
	    holder.dimmer.setLayoutParams(dimmerParams);
	    holder.dimmer.setVisibility(View.VISIBLE);
	    
	    // The item id must be a numeric string, or parseInt throws NumberFormatException. The
	    // frame then carries that number as its view id, so it can be found by the item's id.
	    holder.playerFrame.setId(Integer.parseInt(item.getId()));
	}

	@Override
	public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView adds the view to the list itself.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_play_box, parent, false);  
        NewsHolder holder = new NewsHolder(itemView);
        
        AppUtil.INSTANCE.setRoundedCorners(context, holder.commentButton, R.dimen.dimen_20);
        AppUtil.INSTANCE.setRoundedCorners(context, holder.shareButton, R.dimen.dimen_20);
        AppUtil.INSTANCE.setRoundedCorners(context, holder.shareFbButton, R.dimen.dimen_20);
        AppUtil.INSTANCE.setRoundedCorners(context, holder.likeButton, R.dimen.dimen_20);
        return holder;
	}
	
	/**
	 * Inner class, so it can read the adapter's context, screenWidth and thumbHeight.
	 */
	public class NewsHolder extends RecyclerView.ViewHolder {
		public RelativeLayout rootLayout;
		public RelativeLayout imageLayout;
		public FrameLayout playerFrame;
		public View dimmer;
		public ImageView thumbnail;
		public ImageView playThumbnail;
		public TextView titleText;
		public TextView descriptionText;
		public TextView categoryText;
		public TextView timeText;
		public TextView shareButton;
		public TextView commentButton;
		public TextView viewButton;
		public TextView likeButton;
		public TextView shareFbButton;

		public NewsHolder(View view) {
			super(view);
			playerFrame = view.findViewById(R.id.frameLayoutPlayer);
			dimmer = view.findViewById(R.id.viewDimmer);
			rootLayout = view.findViewById(R.id.layoutRoot);
			imageLayout = view.findViewById(R.id.layoutImage);
			thumbnail = view.findViewById(R.id.imageThumbnail);
			playThumbnail = view.findViewById(R.id.imagePlayThumbnail);
			titleText = view.findViewById(R.id.textTitle); 
			descriptionText = view.findViewById(R.id.textDescription);
			categoryText = view.findViewById(R.id.textCategoryTitle);
			timeText = view.findViewById(R.id.textTime);
			shareButton = view.findViewById(R.id.buttonShare);
			commentButton = view.findViewById(R.id.buttonComment);
			viewButton = view.findViewById(R.id.buttonView);
			likeButton = view.findViewById(R.id.buttonLike);
			shareFbButton = view.findViewById(R.id.buttonShareFb);
			
			// The cast requires the image block's parent to be a LinearLayout. The block is then
			// resized to the 16:9 thumbnail box.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
			layoutParams.width = screenWidth;
			layoutParams.height = thumbHeight;
			imageLayout.setLayoutParams(layoutParams);
			view.setTag(this);

			AppUtil.INSTANCE.setRoundedCorners(context, commentButton, R.dimen.dimen_20);
			AppUtil.INSTANCE.setRoundedCorners(context, shareButton, R.dimen.dimen_20);
			AppUtil.INSTANCE.setRoundedCorners(context, shareFbButton, R.dimen.dimen_20);
		}
	}
	
	public void setOnNewsActionListener(OnNewsActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Callbacks for card, share and comment taps; likes are handled inside the adapter and are not
	 * reported here.
	 */
	public interface OnNewsActionListener {
		void onNewsClick(ItemNews item);
		void onNewsShare(ItemNews item);
		void onNewsComment(ItemNews item);
	}
}
