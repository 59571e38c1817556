/*
 * Loads one article by id and content type and fills the screen with it, its related items and its
 * action buttons. onCreate binds the views, registers the channel receiver, reads the launch item
 * through initExtras and wires the listeners. loadDetail checks the network, records the item as
 * read and sends the request. parseDetail builds either an error message or new data and applies
 * the result on the UI thread, where success reveals the content and an error closes the screen.
 * finish returns any chosen channel as the result and cancels an outstanding request.
 */
package vn.galnodex.longan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.NewsAdapter;
import app.callback.ChannelActionCallback;
import app.callback.SwipeCallback;
import app.home.ImageZoomDialogFragment;
import app.home.VoiceNewsFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.HtmlUtils;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.PrefsHelper;
import vn.galnodex.longan.util.ShareHelper;

/**
 * Article screen for news, infographic and longform items (and video or audio items of a news
 * category): title, sapo, image, HTML body and related articles, loaded from "v1/article/view".
 */
public class DetailNewsActivity extends BaseActivity {
    private ImageView buttonBack;
    private TextView textActionbarTitle;

    private ScrollView scrollView;
    private ImageView imageThumbnail;
    private TextView textTitle;
    private TextView textDescription;
    private TextView textCategoryTitle;
    private TextView textTime;
    private TextView textContent;
    private RecyclerView recyclerView;

    private TextView buttonShare;
    private TextView buttonShareFb;
    private TextView buttonComment;
    private TextView buttonLike;
    private TextView buttonSave;

    private LinearLayout layoutContent;
    private ProgressBar progressBar;

    /**
     * Created on the first load and reused by retries and reloads; finish cancels it.
     */
    private ApiClient apiService;
    /**
     * Starts as the launch item and is replaced by the server's full detail once a load succeeds,
     * so later actions use the fuller object.
     */
    private ItemNews newsItem;
    private ArrayList<ItemNews> relatedNews;
    private ShareHelper shareHelper;
    /**
     * Set only when a channel is picked to play; finish returns it.
     */
    private ItemChannel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);

        // Must come before initExtras, which writes into the action bar title view.
        bindViews();
        // A channel picked to play is handed back to the caller as the result, as the other detail
        // screens do.
        registerLiveNotifyReceiver(false, new ChannelActionCallback() {
            @Override
            public void onCloseClicked(ItemChannel item) {

            }

            @Override
            public void onPlayClicked(ItemChannel item) {
                channel = item;
                finish();
            }
        });
        initExtras();
        // Runs even if initExtras has already finished the screen; it only wires views bound
        // above.
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so returning from another screen reports this one again.
        setScreenName(getString(R.string.fa_detail_news));
    }

    @Override
    public void finish() {
        // The result is RESULT_OK even with no channel; the extras are only attached when a
        // channel was picked.
        Intent intent = new Intent();
        if (channel != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("result", channel);
            intent.putExtras(bundle);
        }
        setResult(RESULT_OK, intent);

        // A failing cancel must not stop super.finish from closing the screen.
        try {
            if (apiService != null) {
                apiService.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.finish();
    }

    /**
     * Reads the item under "result" and loads it; with none the screen closes. The comment panels
     * call this again after a login so the article is reloaded.
     */
    public void initExtras() {
        final Bundle bundle = getIntent().getExtras();
        newsItem = bundle != null ? bundle.getParcelable("result") : null;
        if (newsItem == null) {
            finish();
            return;
        }
        textActionbarTitle.setText(newsItem.getCategory());
        loadDetail();
    }

    /**
     * Offline, the retry dialog shows instead: a left swipe closes the screen, a right one retries.
     */
    private void loadDetail() {
        // The check comes first, so offline nothing is recorded as read and no request is sent.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        // Recorded as read before the request, like the other detail screens.
        saveNewsOffline(newsItem, true);

        if (apiService == null) {
            apiService = new ApiClient(this);
        }
        final RequestParams requestParams = new RequestParams();
        requestParams.put("id", String.valueOf(newsItem.getId()));
        requestParams.put("content_type", String.valueOf(newsItem.getContentType()));
        // The style parameter is sent only when an app config has been loaded.
        final AppConfig appConfig = MyApplication.getInstance().getSession().getAppConfig();
        if (appConfig != null) {
            requestParams.put("style", appConfig.getStyle());
        }

        apiService.request(false, ApiHelper.buildApiUrl("v1/article/view"), requestParams, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, final String responseString) {
                // A reply that arrives while the screen is closing is dropped.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                parseDetail(responseString);
            }

            @Override
            public void onError(int statusCode) {
                if (!isFinishing() && !isDestroyed()) {
                    // The dialog is posted to the UI thread, and only while the screen is still
                    // open.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkError();
                        }
                    });
                }
            }
        });
    }

    /**
     * An empty body, invalid JSON, a status other than 200 (with the server's "msg") or a missing
     * "result.data" closes the screen with a message.
     */
    private void parseDetail(String responseString) {
        // A blank body is treated like unparsable JSON; otherwise the text is trimmed before
        // parsing.
        JSONObject jsonResponse = MyApplication.getInstance().isBlank(responseString) ? null : JsonParser.parseJsonObject(responseString.trim());
        String error = null;
        if (jsonResponse == null) {
            error = getString(R.string.msg_empty_data);
        } else if (JsonParser.optInt(jsonResponse, "status") != 200) {
            error = JsonParser.optString(jsonResponse, "msg");
        } else {
            JSONObject result = JsonParser.optJsonObject(jsonResponse, "result");
            ItemNews detail = JsonParser.parseNews(JsonParser.optJsonObject(result, "data"), null);
            JSONArray relate = JsonParser.optJsonArray(result, "relate");
            if (detail == null) {
                error = getString(R.string.msg_empty_data);
            } else {
                // The related list is taken only when the detail parsed.
                newsItem = detail;
                relatedNews = JsonParser.parseNewsList(relate);
            }
        }

        // A final copy so the Runnable below can read the outcome.
        final String message = error;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again, because the screen may start closing between posting and running.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (message != null) {
                    showErrorAndFinish(message);
                    return;
                }
                bindNewsData();
                setupRelatedList();
                // Content appears and the spinner goes only on success, scrolled back to the top
                // for a reloaded article.
                layoutContent.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * The description and image are hidden when blank. The body text size scales 16sp by the saved
     * percentage, so a setting of 125 gives 20sp.
     */
    private void bindNewsData() {
        textActionbarTitle.setText(newsItem.getCategory());
        textTitle.setText(newsItem.getTitle());
        if (MyApplication.getInstance().isBlank(newsItem.getDescription())) {
            textDescription.setVisibility(View.GONE);
        } else {
            textDescription.setText(newsItem.getDescription());
            textDescription.setVisibility(View.VISIBLE);
        }
        textCategoryTitle.setText(newsItem.getCategory());
        textTime.setText(newsItem.getTime());

        if (MyApplication.getInstance().isBlank(newsItem.getImage())) {
            imageThumbnail.setVisibility(View.GONE);
        } else {
            imageThumbnail.setVisibility(View.VISIBLE);
            MyApplication.getInstance().loadImage(this, imageThumbnail, newsItem.getImage());
        }

        // The body size follows the saved font size, a percentage of 16sp.
        textContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f * PrefsHelper.getFontSize(this) / 100f);
        HtmlUtils.setHtmlText(newsItem.getInfo(), textContent);

        // Like and save start from the stored state of this article.
        buttonLike.setSelected(PrefsHelper.isLikedNews(this, newsItem));
        buttonLike.setText(String.valueOf(newsItem.getLike()));
        // The third argument selects which marked list is checked; the same item is stored by
        // saveNews.
        buttonSave.setSelected(PrefsHelper.isNewsIdMarked(this, newsItem, 3));
        final String commentCount = newsItem.getComment();
        // A blank or "0" comment count leaves the button without a number.
        buttonComment.setText(!MyApplication.getInstance().isBlank(commentCount) && !commentCount.equals("0") ? commentCount : "");

        // An article read aloud carries its voices (JsonParser keeps them as simple params); the
        // voice bar above the body plays them.
        if (newsItem.getSimpleParams() != null && newsItem.getSimpleParams().size() > 0
                && getSupportFragmentManager().findFragmentById(R.id.frameLayoutVoice) == null) {
            // The frame lookup above means a reload after login does not add a second voice bar
            // over the first.
            VoiceNewsFragment voiceFragment = new VoiceNewsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("result", newsItem.getSimpleParams());
            voiceFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the bar be added even if state has already been saved,
            // instead of throwing.
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayoutVoice, voiceFragment).commitAllowingStateLoss();
            findViewById(R.id.frameLayoutVoice).setVisibility(View.VISIBLE);
        }
    }

    private void setupRelatedList() {
        // The layout manager and divider are set once. A reload only swaps the adapter, so
        // dividers do not stack.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setNestedScrollingEnabled(false);
        }

        // A fresh adapter over the newly parsed related list on each load.
        final NewsAdapter adapter = new NewsAdapter(this, relatedNews, 1, 1);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new NewsAdapter.OnNewsActionListener() {
            @Override
            public void onItemClick(ItemNews item) {
                openNewsDetail(item);
            }

            @Override
            public void onShareClick(ItemNews item) {

            }

            @Override
            public void onCommentClick(ItemNews item) {
                openComments(item);
            }
        });
    }

    private void setListeners() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareNews(newsItem);
            }
        });

        buttonShareFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created on first use and kept for later shares.
                if (shareHelper == null) {
                    shareHelper = new ShareHelper(DetailNewsActivity.this);
                }
                shareHelper.shareNews(newsItem);
            }
        });

        buttonComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openComments(newsItem);
            }
        });

        // A like is only ever added, never taken back.
        buttonLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonLike.isSelected()) {
                    return;
                }
                toggleNewsFavorite(newsItem, true);
                buttonLike.setSelected(true);
                // Shows the loaded count plus one without changing newsItem: a count of 12 becomes
                // 13.
                buttonLike.setText(String.valueOf(newsItem.getLike() + 1));
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipped first, so saveNews receives the new state.
                buttonSave.setSelected(!buttonSave.isSelected());
                saveNews(newsItem, buttonSave.isSelected());
            }
        });

        imageThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The zoom dialog gets a one-image list with that same image as its starting
                // image.
                ArrayList<String> images = new ArrayList<>();
                images.add(newsItem.getImage());
                ImageZoomDialogFragment zoomDialog = new ImageZoomDialogFragment();
                Bundle args = new Bundle();
                args.putStringArrayList("result", images);
                args.putString("IMAGE", newsItem.getImage());
                zoomDialog.setArguments(args);
                zoomDialog.show(getSupportFragmentManager(), zoomDialog.getTag());
            }
        });
    }

    private void bindViews() {
        scrollView = findViewById(R.id.scrollView);
        buttonBack = findViewById(R.id.buttonBack);
        textActionbarTitle = findViewById(R.id.textActionbarTitle);
        imageThumbnail = findViewById(R.id.imageThumbnail);
        textTitle = findViewById(R.id.textTitle);
        textDescription = findViewById(R.id.textDescription);
        textCategoryTitle = findViewById(R.id.textCategoryTitle);
        textTime = findViewById(R.id.textTime);
        textContent = findViewById(R.id.textContent);
        buttonShare = findViewById(R.id.buttonShare);
        buttonShareFb = findViewById(R.id.buttonShareFb);
        buttonComment = findViewById(R.id.buttonComment);
        buttonLike = findViewById(R.id.buttonLike);
        buttonSave = findViewById(R.id.buttonSave);
        progressBar = findViewById(R.id.progressBar);
        layoutContent = findViewById(R.id.layoutContent);
        recyclerView = findViewById(R.id.recyclerView);

        // Besides finding the views, it applies the screen's status bar, colours, backgrounds and
        // logo.
        setupTransparentStatusBar();
        applyActionBarColor();
        loadBackgroundImages();
        loadActionBarLogo();
    }

    private void showNetworkError() {
        showDialogByResIds(false, R.string.notification, R.string.msg_network_error, R.string.close, R.string.try_again, new SwipeCallback() {
            @Override
            public void onSwipeLeft() {
                finish();
            }

            @Override
            public void onSwipeRight() {
                // A retry reruns the whole load, including the network check and the read record.
                loadDetail();
            }
        });
    }
}
