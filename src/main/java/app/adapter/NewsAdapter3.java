/*
 * Turns a list of news items into RecyclerView rows of several styles: list rows, grid cards, wide
 * boxes, three-image strips, text-only rows and headers that nest a horizontal list of child
 * items. getItemViewType maps each item's layout and view-type strings, falling back to the
 * adapter's layoutType, to an integer. onCreateViewHolder first runs computeSizes for that
 * integer, and the new holder's constructor then reads the resulting itemWidth and itemHeight.
 * onBindViewHolder sets per-item state (the play-icon flag and, optionally, the palette index)
 * before dispatching to a bind method. Each bind method fills text, loads images through
 * MyApplication, colors views from the ThemeConfig arrays at colorIndex and forwards clicks to the
 * registered listener.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.theme.ThemeConfig;
import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.util.GridSpacingDecoration;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.ScreenSize;

/**
 * The holders are inner classes, not static ones, so their constructors can read the adapter's
 * current itemWidth, itemHeight, padding and outline flags at the moment each one is created.
 */
public class NewsAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * One pool is handed to the nested RecyclerView of every header row, so child item views can
	 * be reused across those rows instead of each nested list inflating its own.
	 */
	private RecyclerView.RecycledViewPool recycledPool;
	private Context context;
    private OnNewsClickListener clickListener;
    private ArrayList<ItemNews> newsItems;

    /**
     * Number of grid columns; computeSizes divides by it for view type 2, so it must be non-zero
     * whenever that type is created.
     */
    private int spanCount;
    /**
     * Thumbnail size in pixels, written by computeSizes just before a holder is built and copied
     * into that holder's image layout params; it is scratch state shared by all view types.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Index into every ThemeConfig color array used here, so it must stay within those arrays'
     * bounds.
     */
    private int colorIndex;
    /**
     * Fallback view type returned by getItemViewType when no item string matches; a value of 1
     * also forces list or text rows.
     */
    private int layoutType;

    /**
     * Rewritten for each item in onBindViewHolder before the bind method reads it, so its initial
     * value only matters until the first bind.
     */
    private boolean showPlayIcon = true;
    private boolean showBadge = false;
    private boolean useAltTheme;
    private boolean roundCorners = false;
    private boolean useDefaultPadding = true;
    private boolean showHeader = true;
    private boolean extendOutline = false;
    /**
     * When true, onBindViewHolder switches colorIndex to ThemeConfig.selectedIndex and
     * bindListItem leaves the divider color untouched.
     */
    private boolean useAltPalette = false;


    /**
     * Starts from the palette index in ThemeConfig.previousIndex; the list is kept as given, and
     * getItemCount treats a null list as empty.
     */
    public NewsAdapter3(Context context, ArrayList<ItemNews> newsItems, int spanCount, int layoutType) {
        this.context = context;
        this.newsItems = newsItems;

		this.layoutType = layoutType;
		this.spanCount = spanCount;

		this.colorIndex = ThemeConfig.previousIndex;

		this.recycledPool = new RecyclerView.RecycledViewPool();
    }
    

    /**
     * Row that shows a title and a nested horizontal RecyclerView of child items; the nested list
     * is configured once here, and its adapter is swapped on every bind.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout headerLayout;
        private TextView titleView;
        private RecyclerView recyclerView;
        private View bottomLine;

        public HeaderViewHolder(View itemView) {
            super(itemView);
			headerLayout = itemView.findViewById(R.id.layoutCategoryHeader);
			titleView = itemView.findViewById(R.id.textTitle);
			recyclerView = itemView.findViewById(R.id.recyclerView);
			bottomLine = itemView.findViewById(R.id.viewLineBottom);
            recyclerView.setNestedScrollingEnabled(false);

			// Attaching the shared pool lets child views move between header rows as they recycle;
			// nested scrolling is turned off so the inner horizontal list doesn't scroll together
			// with the outer one.
			recyclerView.setRecycledViewPool(recycledPool);
                recyclerView.setNestedScrollingEnabled(false);
				ViewCompat.setNestedScrollingEnabled(recyclerView, false);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemViewCacheSize(10);
                recyclerView.setDrawingCacheEnabled(true);
                recyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
        }
    }

    /**
     * Grid card used for view types 2 and 5; the image box gets the size computed for whichever of
     * those two types triggered creation.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout mainRoot;
        private RelativeLayout itemRoot;
        private RelativeLayout imageLayout;
        private ImageView thumbnail;
        private ImageView playThumbnail;
        private TextView titleView;
        private TextView descriptionView;
        private TextView categoryView;
        private TextView timeView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            mainRoot = itemView.findViewById(R.id.layoutMainRoot);
			itemRoot = itemView.findViewById(R.id.layoutRoot);
            imageLayout = itemView.findViewById(R.id.layoutImage);
            thumbnail = itemView.findViewById(R.id.imageThumbnail);
            playThumbnail = itemView.findViewById(R.id.imagePlayThumbnail);
            titleView = itemView.findViewById(R.id.textTitle);
            descriptionView = itemView.findViewById(R.id.textDescription);
            categoryView = itemView.findViewById(R.id.textCategoryTitle);
            timeView = itemView.findViewById(R.id.textTime);
			
			// The image box's parent is assumed to be a LinearLayout, since its params are cast to
			// LinearLayout.LayoutParams.
			LinearLayout.LayoutParams _lp = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
			_lp.width = itemWidth;
			_lp.height = itemHeight;
			imageLayout.setLayoutParams(_lp);

			applyRoundedOutline(itemView);
        }
    }



	/**
	 * Full-width list row with a divider; padding and rounding depend on useDefaultPadding and
	 * roundCorners as they stand when the row is created.
	 */
	public class ListViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout mainRoot;
		private RelativeLayout itemRoot;
		private RelativeLayout imageLayout;
		private ImageView thumbnail;
		private ImageView playThumbnail;
		private TextView titleView;
		private TextView descriptionView;
		private TextView categoryView;
		private TextView timeView;
		private View dividerLine;

		public ListViewHolder(View itemView) {
			super(itemView);
			mainRoot = itemView.findViewById(R.id.layoutMainRoot);
            itemRoot = itemView.findViewById(R.id.layoutRoot);
            imageLayout = itemView.findViewById(R.id.layoutImage);
            thumbnail = itemView.findViewById(R.id.imageThumbnail);
            playThumbnail = itemView.findViewById(R.id.imagePlayThumbnail);
            titleView = itemView.findViewById(R.id.textTitle);
            descriptionView = itemView.findViewById(R.id.textDescription);
            categoryView = itemView.findViewById(R.id.textCategoryTitle);
            timeView = itemView.findViewById(R.id.textTime);
			dividerLine = itemView.findViewById(R.id.viewLine);

			LinearLayout.LayoutParams _lp = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
			_lp.width = itemWidth;
			_lp.height = itemHeight;
			imageLayout.setLayoutParams(_lp);

			// Without default padding the row touches its edges, so rounding is applied only in
			// that case and only when roundCorners is set.
			if (!useDefaultPadding) {
				mainRoot.setPadding(0, 0, 0, 0);
				if (roundCorners) {
					applyRoundedOutline(itemView);
				}
			}

			// Side margins use the same space_item dimension as the grid spacing, which keeps list
			// rows aligned with the other row types.
			int _space = context.getResources().getDimensionPixelSize(R.dimen.space_item);
			RelativeLayout.LayoutParams _mainlp = (RelativeLayout.LayoutParams) mainRoot.getLayoutParams();
			_mainlp.leftMargin = _space;
			_mainlp.rightMargin = _space;

			mainRoot.setLayoutParams(_mainlp);
		}
	}

	/**
	 * Wide box row for type 3; unlike list rows it also gets a top margin, so stacked boxes are
	 * separated vertically.
	 */
	public class BoxViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout mainRoot;
		private RelativeLayout itemRoot;
		private RelativeLayout imageLayout;
		private ImageView thumbnail;
		private ImageView playThumbnail;
		private TextView titleView;
		private TextView descriptionView;
		private TextView categoryView;
		private TextView timeView;

		public BoxViewHolder(View itemView) {
			super(itemView);
			mainRoot = itemView.findViewById(R.id.layoutMainRoot);
            itemRoot = itemView.findViewById(R.id.layoutRoot);
            imageLayout = itemView.findViewById(R.id.layoutImage);
            thumbnail = itemView.findViewById(R.id.imageThumbnail);
            playThumbnail = itemView.findViewById(R.id.imagePlayThumbnail);
            titleView = itemView.findViewById(R.id.textTitle);
            descriptionView = itemView.findViewById(R.id.textDescription);
            categoryView = itemView.findViewById(R.id.textCategoryTitle);
            timeView = itemView.findViewById(R.id.textTime);
			
			LinearLayout.LayoutParams _lp = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
			_lp.width = itemWidth;
			_lp.height = itemHeight;
			imageLayout.setLayoutParams(_lp);
			
			applyRoundedOutline(itemView);
			
			int _space = context.getResources().getDimensionPixelSize(R.dimen.space_item);
			RelativeLayout.LayoutParams _mainlp = (RelativeLayout.LayoutParams) mainRoot.getLayoutParams();
			_mainlp.topMargin = _space;
			_mainlp.leftMargin = _space;
			_mainlp.rightMargin = _space;
			mainRoot.setLayoutParams(_mainlp);
		}
	}


	/**
	 * Strip of up to three thumbnails; only the strip's height is fixed from computeSizes, and its
	 * width is left to the layout.
	 */
	public class ThreeImageViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout mainRoot;
		private RelativeLayout itemRoot;
		private RelativeLayout imageLayout;
		private ImageView thumbnail;
		private ImageView thumbnail1;
		private ImageView thumbnail2;
		private ImageView thumbnail3;
		private ImageView playThumbnail;
		private TextView titleView;
		private TextView descriptionView;
		private TextView categoryView;
		private TextView timeView;

		private LinearLayout imageThreeLayout;

		public ThreeImageViewHolder(View itemView) {
			super(itemView);
			mainRoot = itemView.findViewById(R.id.layoutMainRoot);
            itemRoot = itemView.findViewById(R.id.layoutRoot);
            imageLayout = itemView.findViewById(R.id.layoutImage);
            thumbnail = itemView.findViewById(R.id.imageThumbnail);
            thumbnail1 = itemView.findViewById(R.id.imageThumbnail1);
            thumbnail2 = itemView.findViewById(R.id.imageThumbnail2);
            thumbnail3 = itemView.findViewById(R.id.imageThumbnail3);
            playThumbnail = itemView.findViewById(R.id.imagePlayThumbnail);
            titleView = itemView.findViewById(R.id.textTitle);
            descriptionView = itemView.findViewById(R.id.textDescription);
            categoryView = itemView.findViewById(R.id.textCategoryTitle);
            timeView = itemView.findViewById(R.id.textTime);
			imageThreeLayout = itemView.findViewById(R.id.layoutImageThree);
			
			LinearLayout.LayoutParams _lpImg = (LinearLayout.LayoutParams) imageThreeLayout.getLayoutParams();
			_lpImg.height = itemHeight;
			imageThreeLayout.setLayoutParams(_lpImg);

			int _space = context.getResources().getDimensionPixelSize(R.dimen.space_item);
			RelativeLayout.LayoutParams _lpWrap = (RelativeLayout.LayoutParams) mainRoot.getLayoutParams();
			_lpWrap.leftMargin = _space;
			_lpWrap.rightMargin = _space;
			mainRoot.setLayoutParams(_lpWrap);

			applyRoundedOutline(itemView);
		}
	}



	/**
	 * Text-only row for list items with a blank image URL; it has no image views, so nothing is
	 * sized here.
	 */
	public class TextViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout mainRoot;
		private RelativeLayout itemRoot;
		private TextView titleView;
		private TextView descriptionView;
		private TextView categoryView;
		private TextView timeView;

		public TextViewHolder(View itemView) {
			super(itemView);
			mainRoot = itemView.findViewById(R.id.layoutMainRoot);
            itemRoot = itemView.findViewById(R.id.layoutRoot);
            titleView = itemView.findViewById(R.id.textTitle);
            descriptionView = itemView.findViewById(R.id.textDescription);
            categoryView = itemView.findViewById(R.id.textCategoryTitle);
            timeView = itemView.findViewById(R.id.textTime);
		}
	}
	

	/**
	 * Binds a grid card. The click listener is looked up when the click happens, so a listener set
	 * after binding still receives clicks.
	 */
	private void bindNewsItem(NewsViewHolder holder, ItemNews item, int position){
		holder.playThumbnail.setVisibility(showPlayIcon ? View.VISIBLE : View.GONE);
		holder.titleView.setText(item.getTitle());
		holder.categoryView.setText(item.getCategoryTitle());
		holder.timeView.setText(item.getTime());
		
		String _imgURL = item.getImage();
		
		MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail, _imgURL, true);
		
		String _color = ThemeConfig.linkColors[colorIndex];
		holder.titleView.setTextColor(Color.parseColor(_color));
		
		// Type 2 selects surfaceColors in applyTint unless the alternate theme overrides it.
		applyTint(holder.mainRoot, 2);

		
		holder.itemRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onNewsClick(item);
					}
				}
			});
	}
	
	/**
	 * Binds a list row the same way as a card, but with the card tint (type 1) and a themed
	 * divider.
	 */
	private void bindListItem(ListViewHolder holder, ItemNews item, int position){
		holder.playThumbnail.setVisibility(showPlayIcon ? View.VISIBLE : View.GONE);
		holder.titleView.setText(item.getTitle());
		holder.categoryView.setText(item.getCategoryTitle());
		holder.timeView.setText(item.getTime());

		String _imgURL = item.getImage();
		
		MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail, _imgURL, true);

		String _color = ThemeConfig.linkColors[colorIndex];
		holder.titleView.setTextColor(Color.parseColor(_color));
		
		if (!useAltPalette) {
			holder.dividerLine.setBackgroundColor(Color.parseColor(ThemeConfig.cardBorderColors[colorIndex]));
		}
		
		applyTint(holder.mainRoot, 1);
		
		holder.itemRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onNewsClick(item);
					}
				}
			});
	}
	
	/**
	 * Binds a box row; a blank description hides its view, and a present one is shown again,
	 * because recycled holders may carry the previous item's visibility.
	 */
	private void bindBoxItem(BoxViewHolder holder, ItemNews item, int position){
		holder.playThumbnail.setVisibility(showPlayIcon ? View.VISIBLE : View.GONE);
		holder.titleView.setText(item.getTitle());
		holder.categoryView.setText(item.getCategoryTitle());
		holder.timeView.setText(item.getTime());

		if(MyApplication.getInstance().isBlank(item.getDescription())) {
			holder.descriptionView.setVisibility(View.GONE);
		} else {
			holder.descriptionView.setText(item.getDescription());
			holder.descriptionView.setVisibility(View.VISIBLE);
		}

		String _imgURL = item.getImage();
		MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail, _imgURL, true);
		
		String _color = ThemeConfig.linkColors[colorIndex];
		holder.titleView.setTextColor(Color.parseColor(_color));
		holder.descriptionView.setTextColor(Color.parseColor(ThemeConfig.separatorColors[colorIndex]));
		
		applyTint(holder.mainRoot, 3);
		
		holder.itemRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onNewsClick(item);
					}
				}
			});
	}


	/**
	 * A new NewsAdapter over the item's children is built on every bind, with 2 and 4 as its last
	 * two arguments, and replaces the nested list's previous adapter.
	 */
	private void bindHeader(HeaderViewHolder holder, ItemNews item, int position){
		ArrayList<ItemNews> itemNews = item.getChildren();

        NewsAdapter itemAdapter = new NewsAdapter(context, itemNews, 2, 4);
		
		
		// Recycled header holders already carry their decoration and layout manager; checking the
		// decoration count adds them only once, so spacing doesn't stack up each time the row is
		// bound again.
		if (holder.recyclerView.getItemDecorationCount() == 0) {
			int largePadding = context.getResources().getDimensionPixelSize(R.dimen.space_item);

			GridSpacingDecoration spacing = new GridSpacingDecoration(largePadding, 1, true);
			// A horizontal grid with one row lays the children out as a single sideways-scrolling
			// strip.
			GridLayoutManager layoutManager = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);

			holder.recyclerView.addItemDecoration(spacing);
			holder.recyclerView.setLayoutManager(layoutManager);
		}

        holder.recyclerView.setAdapter(itemAdapter);
	}
	


	/**
	 * Binds the three-image row from the item's images string, parsed as a JSON array of URLs; a
	 * missing or empty array hides the whole strip.
	 */
	private void bindThreeItem(ThreeImageViewHolder holder, ItemNews item, int position){
		holder.titleView.setText(item.getTitle());
		holder.categoryView.setText(item.getCategoryTitle());
		holder.timeView.setText(item.getTime());

		
		JSONArray _imagesArr = JsonParser.parseJsonArray(item.getImages());

		if(_imagesArr == null || _imagesArr.length() == 0){
			holder.imageThreeLayout.setVisibility(View.GONE);
		}else{
			holder.imageThreeLayout.setVisibility(View.VISIBLE);
			
			// All slots are hidden first, because a recycled holder may still show images from the
			// item it had before.
			holder.thumbnail1.setVisibility(View.GONE);
			holder.thumbnail2.setVisibility(View.GONE);
			holder.thumbnail3.setVisibility(View.GONE);
			
			
			if (_imagesArr.length() > 0) {
				// Fill at most the first three image slots
				for (int i = 0; i < _imagesArr.length(); i++) {
					String _imgURL;
					try {
						_imgURL = _imagesArr.getString(i);			

						// Filled slots become VISIBLE and later ones INVISIBLE, so empty slots
						// keep their space; with two URLs, slots 1 and 2 show images and slot 3
						// stays blank but laid out. The break after the third slot ignores extra
						// URLs.
						if (i == 0) {
							MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail1, _imgURL, true);
							holder.thumbnail1.setVisibility(View.VISIBLE);
							holder.thumbnail2.setVisibility(View.INVISIBLE);
							holder.thumbnail3.setVisibility(View.INVISIBLE);
						} else if (i == 1) {
							MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail2, _imgURL, true);
							holder.thumbnail2.setVisibility(View.VISIBLE);
							holder.thumbnail3.setVisibility(View.INVISIBLE);
						} else if (i == 2) {
							MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail3, _imgURL, true);
							holder.thumbnail3.setVisibility(View.VISIBLE);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
			}
		}

		String _color = ThemeConfig.linkColors[colorIndex];
		holder.titleView.setTextColor(Color.parseColor(_color));
		
		applyTint(holder.mainRoot, 7);
		
		holder.itemRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onNewsClick(item);
					}
				}
			});
	}



	/**
	 * Binds a text-only row; the description is always shown here, even when it is blank.
	 */
	private void bindTextItem(TextViewHolder holder, ItemNews item, int position){
		holder.titleView.setText(item.getTitle());
		holder.categoryView.setText(item.getCategoryTitle());
		holder.timeView.setText(item.getTime());
		holder.descriptionView.setText(item.getDescription());

		String _color = ThemeConfig.linkColors[colorIndex];
		holder.titleView.setTextColor(Color.parseColor(_color));
		holder.descriptionView.setTextColor(Color.parseColor(ThemeConfig.separatorColors[colorIndex]));

		applyTint(holder.mainRoot, 8);
		
		holder.itemRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onNewsClick(item);
					}
				}
			});
	}
	
	
	
	// Computes the thumbnail size for the view type from the screen width
	private void computeSizes(int viewType) {
		// Worked example for a 1080-pixel width, 16-pixel space_item and spanCount 2. Type 2:
		// (1080 - 48) / 2 = 516, plus 8 gives 524 wide and 294 high. Type 3: 1080 by 607. Type 4:
		// 410 by 246. Type 5: 432 by 555. Type 7 and the default: (1080 - 32 - 32) / 3 = 338 wide,
		// 236 high. Type 8 leaves the previous sizes in place.
		ScreenSize _size = new ScreenSize(context);
		int largePadding = context.getResources().getDimensionPixelSize(R.dimen.space_item);

		if (viewType == 2) {
			
			float _spacingTotal = largePadding * (spanCount + 1);

			// The cast covers only the subtraction, so the division by spanCount is integer
			// division and the remainder is dropped.
			itemWidth = (int) (_size.getWidth() - 0 - _spacingTotal) / spanCount;
			itemWidth += largePadding / 2;
			itemHeight = itemWidth * 9 / 16;
		} else if (viewType == 3) {
			
			itemWidth = (int) (_size.getWidth() - 0);
			itemHeight = itemWidth * 9 / 16;

		} else if (viewType == 4) {
			
			itemWidth = _size.getWidth() * 19 / 50;
			itemHeight = itemWidth * 3 / 5;

		} else if (viewType == 5) {

			itemWidth = _size.getWidth() * 2 / 5;
			itemHeight = itemWidth * 9/7;
		}else if (viewType == 7){

			float _spacingTotal = largePadding * 2;

			itemWidth = (int) (_size.getWidth() - _spacingTotal - _spacingTotal) / 3;
			itemHeight = itemWidth * 7 / 10;
		}else if (viewType == 8){
		}else {

			float _spacingTotal = largePadding * 2;

			itemWidth = (int) (_size.getWidth() - _spacingTotal - _spacingTotal) / 3;
			itemHeight = itemWidth * 7 / 10;
		}
	}

	
	
	
	/**
	 * Picks a background color by row kind: 1 and 7 use cardColors, 2 surfaceColors, 3
	 * panelColors, 4 to 6 text or secondary colors, and any other value, such as 8, surfaceColors.
	 * useAltTheme overrides all of them with overlayColors.
	 */
	private void applyTint(View view, int _type) {
		String colorCode;
		if (useAltTheme) {
			colorCode = ThemeConfig.overlayColors[colorIndex];
		} else {
			if (_type == 2) {
				colorCode = ThemeConfig.surfaceColors[colorIndex];
			} else if (_type == 3) {
				colorCode = ThemeConfig.panelColors[colorIndex];
			} else if (_type == 1) {
				colorCode = ThemeConfig.cardColors[colorIndex];
			} else if (_type == 4) {
				colorCode = ThemeConfig.inverseTextColors[colorIndex];
			} else if (_type == 5) {
				colorCode = ThemeConfig.textColors[colorIndex];
			} else if (_type == 6) {
				colorCode = ThemeConfig.secondaryBackgroundColors[colorIndex];
			} else if (_type == 7) {
				colorCode = ThemeConfig.cardColors[colorIndex];
			} else  {
				colorCode = ThemeConfig.surfaceColors[colorIndex];
			}
		}
		
		// ColorStateList uses the first entry whose states match, so "not pressed" and "pressed"
		// are listed as exclusive pairs and each maps to the color at the same index below.
		int[][] states = new int[][]{
            new int[]{-android.R.attr.state_pressed},
            new int[]{android.R.attr.state_pressed}
        };

        // Colors for the normal and pressed states:
        int[] colors = new int[]{
            Color.parseColor(colorCode),
            Color.parseColor("#40CCCCCC")
        };
       // Tinting instead of replacing the background keeps the view's own drawable shape and only
       // recolors it.
       view.setBackgroundTintList(new ColorStateList(states, colors));
	}
	
	

    /**
     * Only takes effect under a StaggeredGridLayoutManager; with any other layout manager the
     * params have another type and the call does nothing.
     */
    private void setFullSpan(View view, boolean fullSpan) {
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(fullSpan);
        }
    }

	
	
    /**
     * Rounds the view's corners by a 5dp radius, converted to pixels at each outline request. With
     * extendOutline the outline reaches one radius below the view, so only the top corners appear
     * rounded. Clipping to the outline is what makes children, such as images, follow the rounded
     * shape.
     */
    private void applyRoundedOutline(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    float radius = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
                    if (extendOutline) {
                        outline.setRoundRect(0, 0, view.getWidth(), (int) (view.getHeight() + radius), radius);
                    } else {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                }
            });
        view.setClipToOutline(true);
    }


	@Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return (newsItems != null) ? newsItems.size() : 0;
    }



    @Override
    public int getItemViewType(int position) {
        // Both getLayout and getTypeView must return non-null strings, since equals is called on
        // each.
        final ItemNews item = newsItems.get(position);
		final String layout = item.getLayout();
		final String style = item.getTypeView();

		// The checks run in order and the first match wins; for example, style "horizontal" gives
		// the header type 20, and layout "listview" with a blank image gives text type 8.
		if (style.equals("feature") || style.equals("listviewbox") ||
			layout.equals("boxview") || layout.equals("listviewbox")) {
			return 3;
		} else if (style.equals("horizontal")) {
			return 20;
		} else if (style.equals("horizontal_three") || layout.equals("three") || layout.equals("horizontal_three")) {
			return 7;
		} else if (layout.equals("listview") || layoutType == 1) {
			// Items without an image are shown as text only
			if(MyApplication.getInstance().isBlank(item.getImage())) {
				return 8;
			} else {
				return 1;
			}
		} else {
			// No string matched, so the adapter-wide layoutType decides; onCreateViewHolder only
			// has holders for 1, 2, 3, 5, 7, 8 and 20.
			return layoutType;
		}

        
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		// Must run before any holder is constructed, because the holder constructors copy
		// itemWidth and itemHeight into their layout params.
		computeSizes(viewType);

		View _view;

		switch (viewType) {
			case 1:
				_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_listview, parent, false);
				// Under a staggered grid every row type except the grid cards spans all columns.
				setFullSpan(_view, true);
				return new ListViewHolder(_view);
			case 2:
			case 5:
				_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
				setFullSpan(_view, false);
				return new NewsViewHolder(_view);
			case 3:
				_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_listview_box, parent, false);
				setFullSpan(_view, true);
				return new BoxViewHolder(_view);
			case 7:
				_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_three, parent, false);
				setFullSpan(_view, true);
				return new ThreeImageViewHolder(_view);
			case 8:
				_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_textview, parent, false);
				setFullSpan(_view, true);
				return new TextViewHolder(_view);
			case 20:
				_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header_recycler_view, parent, false);
				setFullSpan(_view, true);
				return new HeaderViewHolder(_view);
			default:
				// Any view type not listed above yields no holder.
				return null;
		}
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemNews item = newsItems.get(position);
		
		// A single video flag from either the type or the content type turns on the play icon; it
		// is stored in a field that the bind method reads next.
		showPlayIcon = (item.getType() != null && item.getType().equals("video")) ||
			(item.getContentType() != null && item.getContentType().equals("video"));
		
		
		if(useAltPalette) {
			colorIndex = ThemeConfig.selectedIndex;
		}

		// Each holder class is distinct, so exactly one branch runs; a holder of any other class
		// is left unbound.
		if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder, item, position);
        } else if (holder instanceof NewsViewHolder) {
            bindNewsItem((NewsViewHolder) holder, item, position);
        } else if (holder instanceof ListViewHolder) {
            bindListItem((ListViewHolder) holder, item, position);
        } else if (holder instanceof BoxViewHolder) {
            bindBoxItem((BoxViewHolder) holder, item, position);
        } else if (holder instanceof ThreeImageViewHolder) {
            bindThreeItem((ThreeImageViewHolder) holder, item, position);
        } else if (holder instanceof TextViewHolder) {
            bindTextItem((TextViewHolder) holder, item, position);
        }
    }
	

	
    /**
     * Receives the item whose row was tapped; rows don't respond while no listener is set.
     */
    public interface OnNewsClickListener {
        void onNewsClick(ItemNews item);
    }

    public void setClickListener(OnNewsClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
