/*
 * Renders news items in a RecyclerView in one layout mode chosen by a single viewType for the
 * whole adapter: 1 list rows, 2, 4 and 5 grid cards, 3 boxed list rows, 7 rows with three images,
 * and anything else the list layout. The constructor derives fixed image sizes from the screen's
 * shorter side. The holder constructor then applies those sizes, button visibility, padding and
 * rounded clipping once per created row. onBindViewHolder fills text and images, wires click
 * handlers and colours each row from ThemeConfig arrays indexed by themeIndex.
 */
package app.adapter;

import android.app.Activity;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.theme.ThemeConfig;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.ScreenSize;
import vn.galnodex.longan.util.ShareHelper;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private ArrayList<ItemNews> items;
    private Context context;
    /**
     * Layout mode for every row. onCreateViewHolder ignores its own viewType argument and switches
     * on this field.
     */
    private int viewType;
    private OnNewsActionListener listener;
    /**
     * descriptionVisible and isVideo are recomputed on every bind, so they act as per-row scratch
     * values rather than adapter state.
     */
    private boolean descriptionVisible = true, useAltTheme;
    private boolean isVideo = true;
    /**
     * Index into the parallel ThemeConfig colour arrays. It starts at ThemeConfig.previousIndex
     * and changes through refreshTheme or, in night mode, on each bind.
     */
    private int themeIndex;
    /**
     * roundedCorners, showButtons and hasPadding are read only in the holder constructor, so
     * changing them affects only rows created afterwards. nightMode and showShadow are read on
     * every bind, and roundBottom whenever an outline is computed.
     */
    private boolean roundedCorners, roundBottom = false, nightMode = false, showButtons = false, hasPadding = true, showShadow;
    /**
     * Pixel sizes computed once in the constructor and applied to every holder's image area.
     */
    private int itemWidth, itemHeight;
    /**
     * Created on the first Facebook share click and reused after that.
     */
    private ShareHelper shareHelper;

    public interface OnNewsActionListener {
        void onItemClick(ItemNews news);

        void onShareClick(ItemNews news);

        void onCommentClick(ItemNews news);
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout root, imageLayout;
        private LinearLayout mainRoot, buttonsLayout;
        private ImageView thumbnail, thumbnail1, thumbnail2, thumbnail3, playIcon;
        private TextView titleText, descriptionText, categoryText, timeText;
        private TextView shareButton, commentButton, viewButton, likeButton, shareFbButton;
        private View shadowView, layoutShadow, lineView;

        public NewsViewHolder(View item) {

            super(item);

            NewsAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.radius_conner_item);

            root = item.findViewById(R.id.layoutRoot);
            buttonsLayout = item.findViewById(R.id.layoutButton);
            mainRoot = item.findViewById(R.id.layoutMainRoot);
            imageLayout = item.findViewById(R.id.layoutImage);
            thumbnail = item.findViewById(R.id.imageThumbnail);
            thumbnail1 = item.findViewById(R.id.imageThumbnail1);
            thumbnail2 = item.findViewById(R.id.imageThumbnail2);
            thumbnail3 = item.findViewById(R.id.imageThumbnail3);
            playIcon = item.findViewById(R.id.imagePlayThumbnail);
            titleText = item.findViewById(R.id.textTitle);
            descriptionText = item.findViewById(R.id.textDescription);
            categoryText = item.findViewById(R.id.textCategoryTitle);
            timeText = item.findViewById(R.id.textTime);
            shareButton = item.findViewById(R.id.buttonShare);
            commentButton = item.findViewById(R.id.buttonComment);
            viewButton = item.findViewById(R.id.buttonView);
            likeButton = item.findViewById(R.id.buttonLike);
            shareFbButton = item.findViewById(R.id.buttonShareFb);
            shadowView = item.findViewById(R.id.viewShadow);
            layoutShadow = item.findViewById(R.id.viewLayoutShadow);
            lineView = item.findViewById(R.id.viewLine);

            // Type 7 sets only the height of the three-image strip. Other types fix both width and
            // height of the single-image box to the constructor's sizes.
            if (viewType == 7) {
                LinearLayout linearLayout = item.findViewById(R.id.layoutImageThree);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                params.height = itemHeight;
                linearLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                imageLayout.setLayoutParams(layoutParams);
            }

            // Grid cards of types 4 and 5 make the whole row as wide as the image. The cast
            // assumes a GridLayoutManager lays out the rows.
            if (viewType == 4 || viewType == 5) {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) root.getLayoutParams();
                params.width = itemWidth;
                root.setLayoutParams(params);
            }

            // The button bar's visibility is fixed when the row is created; bind never changes it.
            if (showButtons) {
                buttonsLayout.setVisibility(View.VISIBLE);
            } else {
                buttonsLayout.setVisibility(View.GONE);
            }
            if (viewType == 1 && !showButtons) {
                timeText.setVisibility(View.VISIBLE);
            }

            // Card types 2, 3 and 4 always clip to a rounded outline. List rows do so only when
            // padding is off and rounded corners were requested, after their inner padding is
            // removed.
            if (viewType == 3 || viewType == 4 || viewType == 2) {
                applyRoundedOutline(item);
            } else if (hasPadding == false && viewType == 1) {
                mainRoot.setPadding(0, 0, 0, 0);
                if (roundedCorners) {
                    applyRoundedOutline(item);
                }
            }
        }
    }

    /**
     * numberCol is used only by types 2 and 3 and must be nonzero there.
     */
    public NewsAdapter(Context context, ArrayList<ItemNews> news, int numberCol, int viewType) {

        this.context = context;
        this.items = news;
        this.viewType = viewType;
        themeIndex = ThemeConfig.previousIndex;

        ScreenSize screenSize = new ScreenSize(context);
        int screenWidth = screenSize.getWidth();
        int screenHeight = screenSize.getHeight();
        // Using the shorter side keeps card sizes the same in landscape as in portrait.
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }
        int space = context.getResources().getDimensionPixelSize(R.dimen.space_item);

        if (viewType == 2) {

            // Type 2 subtracts one gap per column plus one, then keeps 16:9. With a 1080px screen,
            // a 16px space and 2 columns: 1080 - 48 = 1032, width 516, height 516*9/16 = 290.
            int totalWidth = screenWidth - (space * (numberCol + 1));
            itemWidth = totalWidth / numberCol;
            itemHeight = itemWidth * 9 / 16;

        } else if (viewType == 3) {

            //List box
            int totalWidth = (int) (screenWidth - 0.0f);
            // Type 3 splits the full width with no gaps, at the same 16:9 ratio.
            itemWidth = totalWidth / numberCol;
            itemHeight = itemWidth * 9 / 16;

        } else if (viewType == 4) {

            // Type 4 cards are 19/50 of the width at 5:3. A width of 1080 gives 410 by 246.
            itemWidth =  screenWidth * 19 / 50;
            itemHeight = itemWidth * 3 / 5;

        } else if (viewType == 5) {


            //Grid 9/7
            itemWidth = screenWidth * 2 / 5;
            // Type 5 cards are two fifths of the width and taller than wide. A width of 1080 gives
            // 432 by 432*9/7 = 555.
            itemHeight = itemWidth * 9 / 7;

        } else if (viewType == 7) {
            // Type 7 removes two spaces per side and splits the rest into thirds at 10:7. With
            // 1080 and a 16px space: 1016, so 338 wide and 236 high. The default branch uses the
            // same numbers.
            itemWidth = screenWidth - (space * 2) - (space * 2);
            itemWidth = itemWidth / 3;
            itemHeight = itemWidth * 7 / 10;
        } else {

            itemWidth = screenWidth - (space * 2) - (space * 2);
            itemWidth = itemWidth / 3;
            itemHeight = itemWidth * 7 / 10;
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public boolean isShowShadow() {
        return showShadow;
    }

    /**
     * Picks the index for the current mode, then rebinds every row so the new colours apply.
     */
    public void refreshTheme() {
        if (nightMode) {
            themeIndex = ThemeConfig.selectedIndex;
        } else {
            themeIndex = ThemeConfig.previousIndex;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, int position) {

        final ItemNews news = items.get(position);
        String thumbnail = null, categoryTitle = null, time = null;

        // A row counts as video when either type or contentType equals "video". && binds tighter
        // than ||, so each null check guards only its own getter.
        if (news.getType() != null && news.getType().equals("video") || news.getContentType() != null && news.getContentType().equals("video")) {
            isVideo = true;
        } else {
            isVideo = false;
        }

        // The description shows only on boxed rows (type 3) and only when it is not blank. Every
        // other case hides it.
        if (!MyApplication.getInstance().isBlank(news.getDescription())) {
            if (viewType == 3) {
                descriptionVisible = true;
            } else {
                descriptionVisible = false;
            }
        } else {
            descriptionVisible = false;
        }

        int playVisible;

        if (descriptionVisible) {
            holder.descriptionText.setText(news.getDescription());
            holder.descriptionText.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionText.setVisibility(View.GONE);
        }

        if (isVideo) {
            playVisible = View.VISIBLE;
        } else {
            playVisible = View.GONE;
        }
        holder.playIcon.setVisibility(playVisible);

        thumbnail = news.getThumbnail();
        MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail, thumbnail, true);
        holder.titleText.setText(news.getTitle());


        categoryTitle = news.getCategoryTitle();
        holder.categoryText.setText(categoryTitle);

        time = news.getTime();
        holder.timeText.setText(time);

        // In list rows without a thumbnail, the image box is removed and the title may take 1 to 4
        // lines. With a thumbnail, the title is held at exactly 2 lines.
        if (viewType == 1) {

            if (MyApplication.getInstance().isBlank(thumbnail)) {
                holder.imageLayout.setVisibility(View.GONE);

                holder.titleText.setMaxLines(4);
                holder.titleText.setMinLines(1);
            } else {
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.titleText.setMaxLines(2);
                holder.titleText.setLines(2);
            }
        }

        // Type 7 fills up to three slots from the JSON array in getImages. All slots start hidden,
        // and showing one slot makes the later slots INVISIBLE so they keep their space. One URL
        // shows slot 1 with two blank slots beside it. Three or more fill every slot, and the loop
        // stops after the third. An element that fails to read is skipped, but the next URL still
        // goes to the slot for its own index.
        if (viewType == 7) {
            JSONArray array = JsonParser.parseJsonArray(news.getImages());
            holder.thumbnail1.setVisibility(View.GONE);
            holder.thumbnail2.setVisibility(View.GONE);
            holder.thumbnail3.setVisibility(View.GONE);
            if (array != null && array.length() > 0) {

                for (int i = 0; i < array.length(); i++) {
                    try {
                        String url = array.getString(i);
                        if (i == 0) {
                            MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail1, url, true);
                            holder.thumbnail1.setVisibility(View.VISIBLE);
                            holder.thumbnail2.setVisibility(View.INVISIBLE);
                            holder.thumbnail3.setVisibility(View.INVISIBLE);
                        } else if (i == 1) {
                            MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail2, url, true);
                            holder.thumbnail2.setVisibility(View.VISIBLE);
                            holder.thumbnail3.setVisibility(View.INVISIBLE);
                        } else if (i == 2) {
                            MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail3, url, true);
                            holder.thumbnail3.setVisibility(View.VISIBLE);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        // Each bind replaces the row's click handlers, capturing this row's item. The listener is
        // read at click time.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(news);
                }
            }
        });


        //Gan su kien
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShareClick(news);
                }
                // Share notifies the listener and, separately, lets a hosting BaseActivity share
                // the news, so both can run on one click.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).shareNews(news);
                }

            }
        });

        holder.shareFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's context must be an Activity here. The helper is built once and
                // kept for later clicks.
                if (shareHelper == null) {
                    shareHelper = new ShareHelper((Activity) context);
                }
                shareHelper.shareNews(news);
            }
        });

        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentClick(news);
                }
            }
        });


        //START - Thiet lap mau theme
        if (nightMode) {
            themeIndex = ThemeConfig.selectedIndex;
        }

        String colorTitle = ThemeConfig.linkColors[themeIndex];

        // The title uses the link colour unless the type is 4 or 5, which take the subtitle and
        // content colours.
        if (viewType == 1) {
            colorTitle = ThemeConfig.linkColors[themeIndex];
        } else if (viewType == 2) {
            colorTitle = ThemeConfig.linkColors[themeIndex];
        } else if (viewType == 4) {
            colorTitle = ThemeConfig.subtitleColors[themeIndex];
        } else if (viewType == 5) {
            colorTitle = ThemeConfig.contentColors[themeIndex];
        }
        holder.titleText.setTextColor(Color.parseColor(colorTitle));

        holder.descriptionText.setTextColor(Color.parseColor(ThemeConfig.separatorColors[themeIndex]));

        // Only list rows get their divider tinted, and only outside night mode.
        if (!nightMode) {
            if (viewType == 1) {
                holder.lineView.setBackgroundColor(Color.parseColor(ThemeConfig.cardBorderColors[themeIndex]));
            }
        }

        // Every branch below assigns a colour, so this initial value is never parsed.
        String color = 0 + "";
        if (useAltTheme) {
            color = ThemeConfig.overlayColors[themeIndex];
        } else {
            if (viewType == 2) {
                color = ThemeConfig.surfaceColors[themeIndex];
            } else if (viewType == 3) {
                color = ThemeConfig.panelColors[themeIndex];
            } else if (viewType == 1) {
                color = ThemeConfig.cardColors[themeIndex];
            } else if (viewType == 4) {
                color = ThemeConfig.inverseTextColors[themeIndex];
            } else if (viewType == 5) {
                color = ThemeConfig.textColors[themeIndex];
            } else if (viewType == 6) {
                color = ThemeConfig.secondaryBackgroundColors[themeIndex];
            } else if (viewType == 7) {
                color = ThemeConfig.cardColors[themeIndex];
            } else {
                color = ThemeConfig.surfaceColors[themeIndex];
            }
        }


        // ColorStateList uses the first matching state set, so an idle row gets the themed colour
        // and a pressed row gets the fixed second colour.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_pressed}, // not pressed
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        int[] colors = new int[]{
                Color.parseColor(color),
                Color.parseColor("#40CCCCCC")
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);

        holder.mainRoot.setBackgroundTintList(colorStateList);

        // Only boxed rows draw their shadow view from the theme.
        if (viewType == 3) {
            holder.shadowView.setBackgroundResource(ThemeConfig.shadowDrawables[themeIndex]);
        }

        // The overlay is indexed by ThemeConfig.previousIndex, not themeIndex, so night mode does
        // not change it. Bind only ever sets it visible.
        if (isShowShadow()) {
            holder.layoutShadow.setBackgroundResource(ThemeConfig.infoOverlayDrawables[ThemeConfig.previousIndex]);
            holder.layoutShadow.setVisibility(View.VISIBLE);
        }
        //END
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layoutId = 0;

        // Only this.viewType matters. Types 2, 4 and 5 share item_news, 7 uses item_news_three, 3
        // the box layout, and 1 or any other value the list layout.
        if (this.viewType == 1) { //Listview
            layoutId = R.layout.item_news_listview;
        } else if (this.viewType == 2) {
            layoutId = R.layout.item_news;
        } else if (this.viewType == 3) {    //List box
            layoutId = R.layout.item_news_listview_box;
        } else if (this.viewType == 4) {
            layoutId = R.layout.item_news;
        } else if (this.viewType == 5) {
            layoutId = R.layout.item_news;
        } else if (this.viewType == 7) {
            layoutId = R.layout.item_news_three;
        } else {
            layoutId = R.layout.item_news_listview;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return new NewsViewHolder(v);
    }

    public void setListener(OnNewsActionListener onNewsActionListener) {
        listener = onNewsActionListener;
    }

    /**
     * Clips the view to a rectangle with 5dp corners, sized from the view when the outline is
     * requested. With roundBottom the rectangle reaches radius pixels below the view, so the lower
     * corners fall outside it and only the top corners show rounding.
     */
    private void applyRoundedOutline(final View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                        NewsAdapter.this.context.getResources().getDisplayMetrics());
                if (roundBottom) {
                    int height = (int) (view.getHeight() + radius);
                    outline.setRoundRect(0, 0, view.getWidth(), height, radius);
                } else {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            }
        });
        view.setClipToOutline(true);
    }

    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    public void setShowButtons(boolean showButtons) {
        this.showButtons = showButtons;
    }


    /**
     * Read on every bind, so a change shows after the rows are rebound.
     */
    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }

    public void setHasPadding(boolean hasPadding) {
        this.hasPadding = hasPadding;
    }
}
