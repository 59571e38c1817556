/*
 * Lists schedule entries, each with an hour, a title and an optional subtitle. Each row is marked
 * live, replay, watching or plain, according to the selected position, the entry's live flag and
 * its replay status. onBindViewHolder resets every label, picks the row's state, and then colors
 * the three texts from theme palettes or fixed highlight colors. setSelectedPosition and
 * setShowReplay only store values, which take effect at the next bind. Row taps pass the entry and
 * its position to an optional OnScheduleClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemSchedule;
import vn.galnodex.longan.util.ScreenSize;
import app.theme.ThemeConfig;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleHolder> {

	private Context context;
	private ArrayList<ItemSchedule> items;
	/**
	 * -1 means no row is selected, and that changes how live rows are drawn.
	 */
	private int selectedPosition = -1;
	private boolean showReplay = false;

	private OnScheduleClickListener listener;
	private int screenWidth;
	
	public ScheduleAdapter(Context context, ArrayList<ItemSchedule> items) {
		this.context = context;
		this.items = items;
		ScreenSize screenSize = new ScreenSize(context);
		screenWidth = screenSize.getWidth();
	}
	
	@Override
	public ScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);  
        
        return new ScheduleHolder(itemView);
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	private void applyTextColor(TextView view, String color) {
		view.setTextColor(Color.parseColor(color));
	}
	

	private void applyIndicatorStyle(TextView targetLabel, int color) {
		// Intentionally does nothing.
	}
	
	@Override
	public void onBindViewHolder(ScheduleHolder holder, final int position) {
		final ItemSchedule item = items.get(position);
		
		// A null hour or title shows as empty text, and other values are trimmed.
		holder.hourText.setText(item.getHour() != null ? item.getHour().trim() : "");
		holder.titleText.setText(item.getTitle() != null ? item.getTitle().trim() : "");
		if(MyApplication.getInstance().isBlank(item.getSubTitle())) {
			holder.subTitleText.setVisibility(View.GONE);
		} else {
			holder.subTitleText.setVisibility(View.VISIBLE);
			holder.subTitleText.setText(item.getSubTitle().trim());
		}
		String highlightColor = null;
		String textColor = ThemeConfig.scheduleTextColors[ThemeConfig.previousIndex];
		String subtextColor = ThemeConfig.scheduleSubtextColors[ThemeConfig.previousIndex];
		String metaColor = ThemeConfig.scheduleMetaColors[ThemeConfig.previousIndex];
		// Holders are reused, so every label is hidden first and each branch below turns on only
		// the ones it needs.
		holder.liveLayout.setVisibility(View.GONE);
		holder.liveText.setVisibility(View.GONE);
		holder.replayText.setVisibility(View.GONE);
		holder.watchingText.setVisibility(View.GONE);
		// When set, the replay label shows the audio replay string; otherwise it keeps the
		// layout's own text.
		if (showReplay) {
			holder.replayText.setText(R.string.replay_audio);
		}
		int liveBackground = ThemeConfig.liveTextBackgrounds[ThemeConfig.previousIndex];
		int replayBackground = ThemeConfig.replayBackgrounds[ThemeConfig.previousIndex];
		int watchingBackground = ThemeConfig.watchingBackgrounds[ThemeConfig.previousIndex];
		// The selected row shows the watching label with green text when the entry is not live. It
		// shows the live label with a red highlight when the entry is live.
		if(selectedPosition == position) {
			holder.rootLayout.setSelected(true);
			if(!item.isLive()) {
				holder.watchingText.setVisibility(View.VISIBLE);
				applyIndicatorStyle(holder.watchingText, watchingBackground);
				textColor = "#237d26";
				subtextColor = "#237d26";
				metaColor = "#237d26";
			} else {
				holder.liveLayout.setVisibility(View.VISIBLE);
				holder.liveText.setVisibility(View.VISIBLE);
				holder.liveText.setSelected(true);
				applyIndicatorStyle(holder.liveText, liveBackground);
				highlightColor = "#ff0101";
			}
		} else {
			holder.rootLayout.setSelected(false);
			// Another row is selected: live entries still show the live label but keep the theme
			// colors, and entries with replay status 1 show the replay label.
			if(selectedPosition != -1) {
				if(item.isLive()) {
					holder.liveText.setVisibility(View.VISIBLE);
					holder.liveLayout.setVisibility(View.VISIBLE);
				} else if(item.getReplayStatus() == 1) {
					holder.replayText.setVisibility(View.VISIBLE);
					applyIndicatorStyle(holder.replayText, replayBackground);
				}
			} else {
				// Nothing is selected: live entries are drawn as if selected, with the red
				// highlight, and non-live entries with replay status 1 show the replay label.
				if(!item.isLive() ) {
					if(item.getReplayStatus() == 1) {
						holder.replayText.setVisibility(View.VISIBLE);
						applyIndicatorStyle(holder.replayText, replayBackground);
					}
				} else {
					holder.rootLayout.setSelected(true);
					holder.liveText.setSelected(true);
					holder.liveText.setVisibility(View.VISIBLE);
					holder.liveLayout.setVisibility(View.VISIBLE);
					applyIndicatorStyle(holder.liveText, liveBackground);
					highlightColor = "#ff0101";
				}
			}
		}
		// A live highlight colors all three texts the same
		if (highlightColor != null) {
			subtextColor = highlightColor;
			metaColor = subtextColor;
		} else {
			// Without a highlight the hour takes textColor, which the watching branch has already
			// set to green, so all three texts are green on that row.
			highlightColor = textColor;
		}
		// The hour takes the highlight color, the title the subtext color and the subtitle the
		// meta color.
		applyTextColor(holder.hourText, highlightColor);
		applyTextColor(holder.titleText, subtextColor);
		applyTextColor(holder.subTitleText, metaColor);
		
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					// The position is the one captured when this row was bound.
					listener.onScheduleClick(item, position);
				}
			}
		});
	}
	
	public class ScheduleHolder extends RecyclerView.ViewHolder {
		
		private RelativeLayout rootLayout;
		private LinearLayout liveLayout;
		private TextView hourText;
		private TextView titleText;
		private TextView subTitleText;
		private TextView liveText;
		private TextView replayText;
		private TextView watchingText;
		private View leftCircle;
		private View dividerLine;
		
		public ScheduleHolder(View view) {
			super(view);
			
			rootLayout = view.findViewById(R.id.layoutRoot);
			liveLayout = view.findViewById(R.id.layoutTextLive);
			hourText = view.findViewById(R.id.textHour);
			titleText = view.findViewById(R.id.textTitle);
			subTitleText = view.findViewById(R.id.textSubTitle);
			liveText = view.findViewById(R.id.textLive);
			replayText = view.findViewById(R.id.textReplay);
			watchingText = view.findViewById(R.id.textWatching);
			leftCircle = view.findViewById(R.id.viewLeftCircle);
			dividerLine = view.findViewById(R.id.viewLine);
		}
	}

	public void setShowReplay(boolean showReplay) {
		this.showReplay = showReplay;
	}

	public void setOnScheduleClickListener(OnScheduleClickListener listener) {
		this.listener = listener;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public interface OnScheduleClickListener {
		void onScheduleClick(ItemSchedule item, int position);
	}
}
