/*
 * Displays a list of news items in a RecyclerView, using one of five row shapes: list, box,
 * three-image, text-only and grid card. getItemViewType turns each item's type, its typeView and
 * the adapter's layoutType into a view-type number. onCreateViewHolder first has computeItemSize
 * write itemWidth and itemHeight, then builds a holder whose constructor reads those two fields,
 * so that order must hold. onBindViewHolder sets the shared isVideo and colorIndex fields for the
 * item, then calls the bind method for the holder's class. Each bind method fills texts and
 * images, picks colors from the ThemeConfig arrays at colorIndex and sends taps to the click
 * listener.
 */
package app.adapter;

import android.content.Context;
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.theme.ThemeConfig;
import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.ScreenSize;

/**
 * Configuration flags are read at different moments. Holder constructors read useSpacing and
 * useRoundedCorners, so these reach only rows created later. Bind methods read backgroundOverride
 * and useLightTheme, so these reach a row when it is next bound.
 */
public class NewsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ItemNews> items;
    private OnItemClickListener clickListener;
    /**
     * Used as the view type for items that no type or typeView rule claims. NewsHolder reads it to
     * fix the card width for 4, 5 and 6, and bindNewsHolder reads it to show the description for
     * 6.
     */
    private int layoutType;
    /**
     * Index into every ThemeConfig color array. It is reset from previousIndex or defaultIndex,
     * following useLightTheme, in the constructor, refresh, setUseLightTheme and every bind.
     */
    private int colorIndex;
    /**
     * Divides the width only for view type 2. In that branch the float expression is cast to int
     * before the division, so a zero here throws ArithmeticException.
     */
    private int columnCount;

    /**
     * Both sizes are written by computeItemSize just before a holder is built and read only by
     * holder constructors. They hold the size of the most recent view type computed.
     */
    private int itemHeight;
    private int itemWidth;
    private boolean showTitle = true;
    /**
     * Overwritten for each item in onBindViewHolder before dispatch, so the bind methods read the
     * value for the item being bound.
     */
    private boolean isVideo = true;
    /**
     * When true, setItemBackground uses overlayColors for every row and ignores the palette key.
     */
    private boolean backgroundOverride;
    /**
     * When true the outline is drawn one radius taller than the view, so its bottom rounded
     * corners fall outside and only the top corners show as rounded.
     */
    private boolean extraOutline = false;
    /**
     * Chooses previousIndex (true) or defaultIndex (false) as colorIndex. It also changes the
     * category and divider colors in list rows.
     */
    private boolean useLightTheme = true;
    private boolean showCategory = false;
    /**
     * When false, ListHolder removes the row's padding, and only then may useRoundedCorners apply.
     */
    private boolean useSpacing = true;
    private boolean useRoundedCorners = false;

    /**
     * The list reference is stored as given, not copied, so the adapter and the caller share one
     * list.
     */
    public NewsAdapter2(Context context, ArrayList<ItemNews> items, int columnCount, int layoutType) {
        this.context = context;
        this.items = items;
        this.layoutType = layoutType;
        this.columnCount = columnCount;
        colorIndex = ThemeConfig.previousIndex;
    }

    /**
     * Called with the item bound to a row when that row's root view is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(ItemNews item);
    }

    /**
     * Binds grid cards, used for view types 2, 4, 5 and 6. The background always uses the type-2
     * palette, whichever of those types the row is. The click listener captures this bind's item,
     * so a recycled holder reports the item it was last bound to.
     */
    private void bindNewsHolder(NewsHolder holder, final ItemNews item, int position) {
        holder.playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        holder.titleText.setText(item.getTitle());
        holder.categoryText.setText(item.getCategoryTitle());
        holder.timeText.setText(item.getTime());
        String url = item.getThumbnail();
        MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail, url, true);

        holder.titleText.setTextColor(Color.parseColor(ThemeConfig.linkColors[colorIndex]));
        holder.categoryText.setTextColor(Color.parseColor(ThemeConfig.primaryAccentColors[colorIndex]));

        // Only layout type 6 cards show the time and the description, with the description in the
        // separator color.
        if (layoutType == 6) {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setText(item.getDescription());
            holder.descriptionText.setTextColor(Color.parseColor(ThemeConfig.separatorColors[colorIndex]));


        }
        setItemBackground(holder.mainRoot, 2);
        // clickListener is read when the tap happens, not at bind time, so a listener set after
        // binding still receives taps.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Binds full-width box rows (view type 3). The description view is hidden or shown in both
     * branches because a recycled holder may carry the previous item's visibility.
     */
    private void bindBoxHolder(BoxHolder holder, final ItemNews item, int position) {
        holder.playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        holder.titleText.setText(item.getTitle());
        holder.categoryText.setText(item.getCategoryTitle());
        holder.timeText.setText(item.getTime());
        String desc = item.getDescription();
        // A blank description, as MyApplication.isBlank judges it, collapses the view to GONE so
        // it takes no space.
        if (MyApplication.getInstance().isBlank(desc)) {
            holder.descriptionText.setVisibility(View.GONE);
        } else {
            holder.descriptionText.setText(desc);
            holder.descriptionText.setVisibility(View.VISIBLE);
        }

        String url = item.getThumbnail();
        MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail, url, true);




        holder.titleText.setTextColor(Color.parseColor(ThemeConfig.linkColors[colorIndex]));
        holder.categoryText.setTextColor(Color.parseColor(ThemeConfig.primaryAccentColors[colorIndex]));
        holder.descriptionText.setTextColor(Color.parseColor(ThemeConfig.separatorColors[colorIndex]));

        setItemBackground(holder.mainRoot, 3);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Binds list rows (view type 1 and unknown types). The title always uses colorIndex, but the
     * category uses colorIndex only in the dark theme with previousIndex of 3 or more. Otherwise
     * the category uses previousIndex.
     */
    private void bindListHolder(ListHolder holder, final ItemNews item, int position) {
        holder.playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        holder.titleText.setText(item.getTitle());
        holder.categoryText.setText(item.getCategoryTitle());
        holder.timeText.setText(item.getTime());
        String url = item.getThumbnail();
        MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail, url, true);


        {

            holder.titleText.setTextColor(Color.parseColor(ThemeConfig.linkColors[colorIndex]));

            // Example: with useLightTheme false, previousIndex 1 and defaultIndex 0, the title
            // takes link color 0 and the category takes accent color 1. With useLightTheme true,
            // colorIndex already equals previousIndex, so both branches give the same color.
            if (!useLightTheme && ThemeConfig.previousIndex >= 3) {
                holder.categoryText.setTextColor(Color.parseColor(ThemeConfig.primaryAccentColors[colorIndex]));
            } else {
                holder.categoryText.setTextColor(Color.parseColor(ThemeConfig.primaryAccentColors[ThemeConfig.previousIndex]));
            }


            // In the light theme the divider keeps the color set in its layout.
            if (!useLightTheme) {
                holder.divider.setBackgroundColor(Color.parseColor(ThemeConfig.cardBorderColors[colorIndex]));
            }
        }
        setItemBackground(holder.mainRoot, 1);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Binds text-only rows (view type 8). These have no thumbnail or play icon, so only texts,
     * colors and the click are set.
     */
    private void bindTextHolder(TextHolder holder, final ItemNews item, int position) {
        holder.titleText.setText(item.getTitle());
        holder.categoryText.setText(item.getCategoryTitle());
        holder.timeText.setText(item.getTime());

        holder.titleText.setTextColor(Color.parseColor(ThemeConfig.linkColors[colorIndex]));
        holder.categoryText.setTextColor(Color.parseColor(ThemeConfig.primaryAccentColors[colorIndex]));
        setItemBackground(holder.mainRoot, 8);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Binds rows with a strip of up to three images taken from the item's JSON images field. A
     * null or empty array hides the whole strip.
     */
    private void bindThreeImageHolder(ThreeImageHolder holder, final ItemNews item, int position) {
        holder.titleText.setText(item.getTitle());
        holder.categoryText.setText(item.getCategoryTitle());
        holder.timeText.setText(item.getTime());

        JSONArray images = JsonParser.parseJsonArray(item.getImages());
        // All three slots start GONE. Each loaded image shows its own slot and marks the later
        // slots INVISIBLE, so they keep their space. With one URL, the first image shows and the
        // other two stay blank but still take space. With two URLs, only the third slot stays
        // blank. With three or more, all three show and the loop breaks at index 2, so any later
        // entries are ignored.
        if (images != null && images.length() != 0) {
            holder.threeImageLayout.setVisibility(View.VISIBLE);
            holder.thumbnailFirst.setVisibility(View.GONE);
            holder.thumbnailSecond.setVisibility(View.GONE);
            holder.thumbnailThird.setVisibility(View.GONE);
            if (images.length() > 0) {
                for (int i = 0; i < images.length(); i++) {
                    // An entry that getString rejects is logged and skipped. Its slot stays
                    // hidden, and later entries can still fill their own slots.
                    try {
                        String url = images.getString(i);
                        if (i == 0) {
                            MyApplication.getInstance().loadImage(context, holder.thumbnailFirst, url);
                            holder.thumbnailFirst.setVisibility(View.VISIBLE);
                            holder.thumbnailSecond.setVisibility(View.INVISIBLE);
                            holder.thumbnailThird.setVisibility(View.INVISIBLE);
                        } else if (i == 1) {
                            MyApplication.getInstance().loadImage(context, holder.thumbnailSecond, url);
                            holder.thumbnailSecond.setVisibility(View.VISIBLE);
                            holder.thumbnailThird.setVisibility(View.INVISIBLE);
                        } else if (i == 2) {
                            MyApplication.getInstance().loadImage(context, holder.thumbnailThird, url);
                            holder.thumbnailThird.setVisibility(View.VISIBLE);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            holder.threeImageLayout.setVisibility(View.GONE);
        }




        holder.titleText.setTextColor(Color.parseColor(ThemeConfig.linkColors[colorIndex]));
        holder.categoryText.setTextColor(Color.parseColor(ThemeConfig.primaryAccentColors[colorIndex]));
        setItemBackground(holder.mainRoot, 7);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Turns a view type into pixel sizes, using the shorter screen side so sizes stay the same in
     * landscape. Examples below assume a 1080 px side and a 16 px space_item.
     */
    private void computeItemSize(int viewType) {
        ScreenSize screenSize = new ScreenSize(context);
        int screenWidth = screenSize.getWidth();
        int screenHeight = screenSize.getHeight();
        if (screenWidth > screenHeight) screenWidth = screenHeight;

        int spacePix = context.getResources().getDimensionPixelSize(R.dimen.space_item);
        // Grid column width after gaps on both sides of every column, then 16:9. With 3 columns
        // and a 12 px gap: (1080 - 12*4) / 3 = 344 wide, 344*9/16 = 193 tall.
        if (viewType == 2) {
            int itemSpacePix = context.getResources().getDimensionPixelSize(R.dimen.dimen_6);
            itemWidth = (int) (screenWidth - (float) itemSpacePix * (columnCount + 1)) / columnCount;
            itemHeight = itemWidth * 9 / 16;
        } else if (viewType == 3) {
            // Full width minus the outer spacing, then 16:9. Example: 1080 - 32 = 1048 wide, 589
            // tall.
            itemWidth = (int) (screenWidth - (float) (spacePix * 2));
            itemHeight = itemWidth * 9 / 16;
        } else if (viewType == 4) {

                // 38% of the width at 5:3. Example: 1080*19/50 = 410 wide, 410*3/5 = 246 tall.
                itemWidth = screenWidth * 19 / 50;
                itemHeight = itemWidth * 3 / 5;

        } else if (viewType == 6) {
            // ratio * 8 / 5 is 40 / 5 = 8, so the height is width * 5 / 8. Example: 810 wide, 506
            // tall.
            itemWidth = screenWidth * 3 / 4;
            int ratio = 5;
            itemHeight = itemWidth * ratio / (ratio * 8 / 5);
        } else if (viewType == 5) {

                // Narrow and taller than wide. Example: 432 wide, 432*9/7 = 555 tall.
                itemWidth = screenWidth * 2 / 5;

            int myratio = 9;
            itemHeight = itemWidth * myratio / 7;
        } else if (viewType == 7) {
            // One third of the width after four spacings, at 10:7. Example: (1080 - 64) / 3 = 338
            // wide, 236 tall. Three-image and list rows get the same size.
            itemWidth = (int) (screenWidth - (float) (spacePix * 2) - (float) (spacePix * 2)) / 3;
            itemHeight = itemWidth * 7 / 10;
        } else if (viewType == 8) {
            // text-only items have no image to size
        } else {
            itemWidth = (int) (screenWidth - (float) (spacePix * 2) - (float) (spacePix * 2)) / 3;
            itemHeight = itemWidth * 7 / 10;
        }
    }

    /**
     * viewType here is a palette key passed in by each bind method: grid 2, box 3, list 1,
     * three-image 7, text 8. It is not taken from the holder. Color.parseColor throws
     * IllegalArgumentException if the chosen string cannot be parsed.
     */
    private void setItemBackground(View view, int viewType) {
        String color;
        if (backgroundOverride) {
            color = ThemeConfig.overlayColors[colorIndex];
        } else if (viewType == 2) {
            color = ThemeConfig.surfaceColors[colorIndex];
        } else if (viewType == 3) {
            color = ThemeConfig.panelColors[colorIndex];
        } else if (viewType == 1) {
            color = ThemeConfig.cardColors[colorIndex];
        } else if (viewType == 4) {
            color = ThemeConfig.inverseTextColors[colorIndex];
        } else if (viewType == 5) {
            color = ThemeConfig.textColors[colorIndex];
        } else if (viewType == 6) {
            color = ThemeConfig.secondaryBackgroundColors[colorIndex];
        } else if (viewType == 7) {
            color = ThemeConfig.cardColors[colorIndex];
        } else if (viewType == 8) {
            color = ThemeConfig.surfaceColors[colorIndex];
        } else {
            color = ThemeConfig.surfaceColors[colorIndex];
        }

        view.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Takes effect only when the view's layout params, inflated against the RecyclerView parent,
     * are StaggeredGridLayoutManager params. With any other layout manager the call does nothing.
     * A full-span row stretches across all columns.
     */
    private void setFullSpan(View view, boolean fullSpan) {
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(fullSpan);
        }
    }

    /**
     * Clips the view and its children to a rectangle with 5 dp corners. The radius is converted to
     * pixels on every outline pass, for example 15 px at a density of 3.
     */
    private void applyRoundOutline(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
                if (extraOutline)
                    outline.setRoundRect(0, 0, view.getWidth(), (int) (view.getHeight() + radius), radius);
                else
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * Read only in ListHolder's constructor and only when useSpacing is false. Rows already
     * created keep their clipping.
     */
    public void setUseRoundedCorners(boolean useRoundedCorners) {
        this.useRoundedCorners = useRoundedCorners;
    }

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    /**
     * Read only in ListHolder's constructor, so only list rows created after the call change their
     * padding.
     */
    public void setUseSpacing(boolean useSpacing) {
        this.useSpacing = useSpacing;
    }

    /**
     * Clears the list, notifies, then adds the new items and notifies again. A null argument
     * leaves the list empty. this.items may be the very list passed to the constructor, so
     * clearing it also empties the caller's list.
     */
    public void setItems(ArrayList<ItemNews> items) {
        // The adapter's own list is copied first, or clearing it would empty the argument too.
        if (items != null && items == this.items) items = new ArrayList<ItemNews>(items);
        if (this.items == null) {
            this.items = new ArrayList<ItemNews>();
        } else {
            this.items.clear();
            refresh();
        }

        if (items != null) {
            this.items.addAll(items);
            refresh();
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the other callbacks are never reached for it.
        return items != null ? items.size() : 0;
    }

    /**
     * Rules in order: type "feature" or "listviewbox" gives 3; typeView "three" gives 7; typeView
     * "boxview" keeps 3; anything else gives layoutType. type must be non-null, and typeView must
     * be non-null unless the first rule matches, because equals is called on them. Example: type
     * "video", typeView "grid", layoutType 1 and a blank thumbnail give 8.
     */
    @Override
    public int getItemViewType(int position) {
        ItemNews item = items.get(position);
        String typeView = item.getTypeView();
        String type = item.getType();
        int itemViewType = 3;
        if (type.equals("feature") || type.equals("listviewbox")) {
            itemViewType = 3;
        } else if (typeView.equals("three")) {
            itemViewType = 7;
        } else if (!typeView.equals("boxview")) {
            itemViewType = layoutType;
            if (itemViewType == 1) {
                // list items without a thumbnail are shown as text only
                if (MyApplication.getInstance().isBlank(item.getThumbnail())) {
                    itemViewType = 8;
                }
            }
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        // Recomputes colorIndex on each bind so a change in ThemeConfig's indexes shows once a row
        // is rebound. A holder class matching none of the branches is left unbound.
        final ItemNews item = items.get(position);
        String type = item.getType();
        String contentType = item.getContentType();
        // An item counts as video if either its type or its content type is "video". A null in
        // either field counts as "not video".
        if ((type == null || !type.equals("video")) && (contentType == null || !contentType.equals("video"))) {
            isVideo = false;
        } else {
            isVideo = true;
        }
        if (useLightTheme) {
            colorIndex = ThemeConfig.previousIndex;
        } else {
            colorIndex = ThemeConfig.defaultIndex;
        }
        if (baseHolder instanceof NewsHolder) {
            bindNewsHolder((NewsHolder) baseHolder, item, position);
        } else if (baseHolder instanceof ListHolder) {
            bindListHolder((ListHolder) baseHolder, item, position);
        } else if (baseHolder instanceof BoxHolder) {
            bindBoxHolder((BoxHolder) baseHolder, item, position);
        } else if (baseHolder instanceof ThreeImageHolder) {
            bindThreeImageHolder((ThreeImageHolder) baseHolder, item, position);
        } else if (baseHolder instanceof TextHolder) {
            bindTextHolder((TextHolder) baseHolder, item, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // computeItemSize must run first because the holder constructors below copy itemWidth and
        // itemHeight into their layout params. Type 8 skips sizing, and TextHolder reads neither
        // field.
        computeItemSize(viewType);
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_listview, parent, false);
                setFullSpan(view, true);
                return new ListHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_listview_box, parent, false);
                setFullSpan(view, true);
                return new BoxHolder(view);
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_three, parent, false);
                setFullSpan(view, true);
                return new ThreeImageHolder(view);
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_textview, parent, false);
                setFullSpan(view, true);
                return new TextHolder(view);
            case 2:
            case 4:
            case 5:
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
                // Grid cards are the only rows not forced to full span, so in a staggered grid
                // they share a row with other cards.
                setFullSpan(view, false);
                return new NewsHolder(view);
            // An unknown view type gets a list row, sized by computeItemSize's final branch.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_listview, parent, false);
                setFullSpan(view, true);
                return new ListHolder(view);
        }
    }


    /**
     * Holds a grid card. NewsHolder is built only for view types 2, 4, 5 and 6, which come from
     * layoutType, so the view type being created always equals layoutType here. The image area's
     * height is fixed to itemHeight. For types 4, 5 and 6 the card's width is also fixed to
     * itemWidth, and every card is clipped to rounded corners.
     */
    public class NewsHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainRoot;
        private RelativeLayout root;
        private RelativeLayout imageLayout;
        private ImageView thumbnail;
        private ImageView playIcon;
        private TextView titleText;
        private TextView descriptionText;
        private TextView categoryText;
        private TextView timeText;

        public NewsHolder(View view) {
            super(view);
            mainRoot = view.findViewById(R.id.layoutMainRoot);
            root = view.findViewById(R.id.layoutRoot);
            imageLayout = view.findViewById(R.id.layoutImage);
            thumbnail = view.findViewById(R.id.imageThumbnail);
            playIcon = view.findViewById(R.id.imagePlayThumbnail);
            titleText = view.findViewById(R.id.textTitle);
            descriptionText = view.findViewById(R.id.textDescription);
            categoryText = view.findViewById(R.id.textCategoryTitle);
            timeText = view.findViewById(R.id.textTime);

            // The cast requires layoutImage to sit inside a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
            layoutParams.height = itemHeight;
            imageLayout.setLayoutParams(layoutParams);

            if (layoutType == 4 || layoutType == 5 || layoutType == 6) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) root.getLayoutParams();
                params.width = itemWidth;
                root.setLayoutParams(params);
            }

            applyRoundOutline(view);
        }
    }

    /**
     * Holds a list row whose image is fixed to itemWidth by itemHeight from the last sizing pass.
     * For view type 1 that is 338 by 236 px on a 1080 px side.
     */
    public class ListHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainRoot;
        private RelativeLayout root;
        private RelativeLayout imageLayout;
        private ImageView thumbnail;
        private ImageView playIcon;
        private TextView titleText;
        private TextView descriptionText;
        private TextView categoryText;
        private TextView timeText;
        private View divider;

        public ListHolder(View view) {
            super(view);
            mainRoot = view.findViewById(R.id.layoutMainRoot);
            root = view.findViewById(R.id.layoutRoot);
            imageLayout = view.findViewById(R.id.layoutImage);
            thumbnail = view.findViewById(R.id.imageThumbnail);
            playIcon = view.findViewById(R.id.imagePlayThumbnail);
            titleText = view.findViewById(R.id.textTitle);
            descriptionText = view.findViewById(R.id.textDescription);
            categoryText = view.findViewById(R.id.textCategoryTitle);
            timeText = view.findViewById(R.id.textTime);
            divider = view.findViewById(R.id.viewLine);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            imageLayout.setLayoutParams(layoutParams);

            if (!useSpacing) {
                mainRoot.setPadding(0, 0, 0, 0);

                if (useRoundedCorners) applyRoundOutline(view);
            }
        }
    }

    /**
     * Holds a box row with a full-width 16:9 image, sized by the view-type-3 branch, and always
     * clips it to rounded corners.
     */
    public class BoxHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainRoot;
        private RelativeLayout root;
        private RelativeLayout imageLayout;
        private ImageView thumbnail;
        private ImageView playIcon;
        private TextView titleText;
        private TextView descriptionText;
        private TextView categoryText;
        private TextView timeText;

        public BoxHolder(View view) {
            super(view);
            mainRoot = view.findViewById(R.id.layoutMainRoot);
            root = view.findViewById(R.id.layoutRoot);
            imageLayout = view.findViewById(R.id.layoutImage);
            thumbnail = view.findViewById(R.id.imageThumbnail);
            playIcon = view.findViewById(R.id.imagePlayThumbnail);
            titleText = view.findViewById(R.id.textTitle);
            descriptionText = view.findViewById(R.id.textDescription);
            categoryText = view.findViewById(R.id.textCategoryTitle);
            timeText = view.findViewById(R.id.textTime);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            imageLayout.setLayoutParams(layoutParams);

            applyRoundOutline(view);
        }
    }

    /**
     * Holds a three-image row. Only the strip's height is set, from the view-type-7 branch. Top
     * and bottom padding of space_item separate the rows.
     */
    public class ThreeImageHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainRoot;
        private RelativeLayout root;
        private RelativeLayout imageLayout;
        private ImageView thumbnail;
        private ImageView playIcon;
        private TextView titleText;
        private TextView descriptionText;
        private TextView categoryText;
        private TextView timeText;
        private LinearLayout threeImageLayout;
        private ImageView thumbnailFirst;
        private ImageView thumbnailSecond;
        private ImageView thumbnailThird;

        public ThreeImageHolder(View view) {
            super(view);
            mainRoot = view.findViewById(R.id.layoutMainRoot);
            root = view.findViewById(R.id.layoutRoot);
            imageLayout = view.findViewById(R.id.layoutImage);
            thumbnail = view.findViewById(R.id.imageThumbnail);
            thumbnailFirst = view.findViewById(R.id.imageThumbnail1);
            thumbnailSecond = view.findViewById(R.id.imageThumbnail2);
            thumbnailThird = view.findViewById(R.id.imageThumbnail3);
            playIcon = view.findViewById(R.id.imagePlayThumbnail);
            titleText = view.findViewById(R.id.textTitle);
            descriptionText = view.findViewById(R.id.textDescription);
            categoryText = view.findViewById(R.id.textCategoryTitle);
            timeText = view.findViewById(R.id.textTime);
            threeImageLayout = view.findViewById(R.id.layoutImageThree);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) threeImageLayout.getLayoutParams();
            layoutParams.height = itemHeight;
            threeImageLayout.setLayoutParams(layoutParams);

            int spacing = context.getResources().getDimensionPixelSize(R.dimen.space_item);
            mainRoot.setPadding(0, spacing, 0, spacing);
            applyRoundOutline(view);
        }
    }

    /**
     * Holds a text-only row. It needs no sizing or outline because it has no image.
     */
    public class TextHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainRoot;
        private RelativeLayout root;
        private TextView titleText;
        private TextView descriptionText;
        private TextView categoryText;
        private TextView timeText;

        public TextHolder(View view) {
            super(view);
            mainRoot = view.findViewById(R.id.layoutMainRoot);
            root = view.findViewById(R.id.layoutRoot);
            titleText = view.findViewById(R.id.textTitle);
            descriptionText = view.findViewById(R.id.textDescription);
            categoryText = view.findViewById(R.id.textCategoryTitle);
            timeText = view.findViewById(R.id.textTime);
        }
    }

    /**
     * Re-reads the theme index and asks RecyclerView to rebind every row, so color and flag
     * changes reach views already on screen.
     */
    public void refresh() {
        if (useLightTheme) {
            colorIndex = ThemeConfig.previousIndex;
        } else {
            colorIndex = ThemeConfig.defaultIndex;
        }
        notifyDataSetChanged();
    }


    /**
     * Applied only when rows are bound. Call refresh afterwards to recolor visible rows.
     */
    public void setBackgroundOverride(boolean backgroundOverride) {
        this.backgroundOverride = backgroundOverride;
    }

    /**
     * Sets colorIndex right away but does not notify. Visible rows keep their old colors until
     * they are rebound, for example by refresh.
     */
    public void setUseLightTheme(boolean useLightTheme) {
        this.useLightTheme = useLightTheme;
        if (useLightTheme) {
            colorIndex = ThemeConfig.previousIndex;
        } else {
            colorIndex = ThemeConfig.defaultIndex;
        }
    }


    /**
     * A null listener makes taps do nothing. A new listener applies at once, because each row
     * reads the field when tapped.
     */
    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
