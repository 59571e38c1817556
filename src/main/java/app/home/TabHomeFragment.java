/*
 * Shows a home feed tab: a two-column staggered list of news rows fetched page by page from the
 * v1/home/main endpoint, with a weather header, toolbar buttons, pull-to-refresh and an optional
 * footer driven by the app config. Setup is lazy: the first onTabVisible call waits 200 ms, then
 * builds the views and starts the first load, or defers through readyListener to onCreateView when
 * the view does not exist yet. loadHome sends the request, parseResponse turns the reply into
 * newsItems through appendItems and then creates or refreshes the adapter, and the scroll listener
 * calls loadHome again near the bottom. The fields updateAt, loadLimit, loadMoreAble and loading
 * are the paging state shared by these steps.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.adapter.NewsAdapter3;
import app.callback.ClickCallback;
import app.callback.SwipeCallback;
import app.theme.ThemeConfig;

import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.activity.NotificationActivity;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.model.ItemHome;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemWeather;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.HtmlUtils;
import vn.galnodex.longan.util.JsonParser;

@SuppressLint({"SourceLockedOrientationActivity"})
public class TabHomeFragment extends Fragment  {

    private String tabTitle;

    private String logTag = "TabHome_";

    private NewsAdapter3 adapter;

    private StaggeredGridLayoutManager layoutManager;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private ProgressBar progressBar;

    private LinearLayout footerLayout;

    private LinearLayout loadMoreLayout;

    private TextView footerText;

    private TextView notifyText;

    private View rootView;

    // Blocks the timed reload in onTabVisible while true.
    private boolean isPaused = false;

    // Set by the first onTabVisible call so setup is scheduled only once; later calls take the
    // reload-timer branch instead.
    private boolean initialized = false;

    private int pageNumber = 0;

    // Paging cursor: -1 means the next load is a first page, so no update_at parameter is sent,
    // the lists are replaced and categories are parsed again. After each successful parse it holds
    // the result's update_at, which the next request sends.
    private int updateAt = -1;

    // Section count of the first non-empty page, kept as the reference size for later pages; -1
    // until such a page arrives. Reloads do not reset it.
    private int loadLimit = -1;

    // Whether reaching the bottom may request another page; when false, reaching the bottom shows
    // the footer instead.
    private boolean loadMoreAble = true;

    // True while a request is in flight; loadHome and reloadHome return early on it, and the
    // scroll listener checks it before asking for more.
    private boolean loading = false;

    // True only when the app config supplies non-blank footer text; showFooter and hideFooter do
    // nothing otherwise.
    private boolean hasFooter;

    // Millis of the last initViews or reloadHome, used by the 20-second rule in onTabVisible;
    // pages loaded by scrolling do not update it.
    private long lastLoadTime = 0;

    // Run by onCreateView after inflation, so setup registered before the view exists happens once
    // it does.
    private ClickCallback readyListener;

    // Raw sections of every non-empty page loaded since the last first page.
    private  ArrayList<ItemHome> homeItems = new ArrayList<>();
    // Flattened rows given to the adapter; parseResponse clears it for a first page and
    // appendItems adds to it.
    private  ArrayList<ItemNews> newsItems = new ArrayList<>();
    // Created on the first load and reused; each new load cancels its previous request, and
    // onDestroy cancels it too.
    private ApiClient apiRequest;

    private ArrayList<ItemHomeCategory> categories;

    private ItemWeather weather;

    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tab_home_recyclerview, container, false);
        // Fires any setup that onTabVisible deferred until the view existed; it fires again for
        // every new view, rebuilding the views against the data already held.
        if(readyListener!= null){
            readyListener.onClick();
        }
        return rootView;
    }



    @Override
    public void onDestroy() {
        // Stops any request still in flight before the fragment goes away.
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void hideFooter() {
        if(hasFooter){
            if(footerLayout != null) {
                footerLayout.setVisibility(View.GONE);
            }
        }
    }


    // Builds the list once, on the first successful parse or when a recreated view is set up with
    // data already loaded. It swaps the progress bar for the list and installs the scroll listener
    // that drives the footer, the pull-to-refresh switch and paging.
    private void setupRecyclerView() {


        layoutManager =  new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        // newsItems is passed in; parseResponse later changes this same list and calls
        // notifyDataSetChanged instead of building a new adapter.
        adapter = new NewsAdapter3(getActivity(), newsItems, 2, 1);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new NewsAdapter3.OnNewsClickListener() {
            @Override
            public void onNewsClick(ItemNews item) {
                ((BaseActivity) getActivity()).openNewsDetail(item);
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(30);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With no further pages, a scroll that settles at the bottom shows the footer.
                if(!loadMoreAble) {
                    if (!recyclerView.canScrollVertically(1)) {
                        showFooter();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any upward scroll hides the footer again.
                if(dy < 0 ){
                    hideFooter();
                }

                if(!loadMoreAble) {
                    if (!recyclerView.canScrollVertically(1)) {
                        showFooter();
                        // Jumps to the last row whenever the bottom is reached with no further
                        // pages.
                        recyclerView.scrollToPosition(newsItems.size()-1);
                    }
                }

                if(newsItems == null){
                    return;
                }
                // pull-to-refresh only while the list is scrolled to the top
                int firstVisibleItemPositions[] = layoutManager.findFirstVisibleItemPositions(null);
                // Only the first span's entry is read, so refresh turns off as soon as position 0
                // leaves the screen.
                int firstItem = firstVisibleItemPositions[0];
                refreshLayout.setEnabled(firstItem == 0);

                if(!loading){

                    if(loadMoreAble) {
                        int lastItemVisible[] = layoutManager.findLastVisibleItemPositions(null);
                        // Again only the first span is read: with 10 rows the target is 9, so a
                        // page is requested once that span shows position 9; if 9 lies in the
                        // other span, that span reaching the bottom alone does not trigger it.
                        if (lastItemVisible[0] >= layoutManager.getItemCount() - 1) {

                            // The load-more spinner is hidden again by either callback of
                            // loadHome.
                            loadMoreLayout.setVisibility(View.VISIBLE);
                            loadHome();

                        }
                    }
                }
            }
        });
    }


    // Wires the toolbar buttons; the menu button needs the host to be a MainActivity, and the
    // notification button asks BaseActivity to open NotificationActivity for a result with request
    // code 189.
    private void setupButtons() {

        ImageView buttonSearch = rootView.findViewById(R.id.buttonSearch);
        ImageView buttonMenu = rootView.findViewById(R.id.buttonMenu);
        ImageView buttonNotification = rootView.findViewById(R.id.buttonNotification);


        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).toggleDrawer();
            }
        });

        buttonNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)getActivity()).launchActivityForResult(NotificationActivity.class, 189);
            }
        });

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void loadArguments() {
        // Needs non-null arguments; with no WEATHER entry, weather stays null and showWeather
        // returns without touching the header.
        weather = getArguments().getParcelable("WEATHER");
        showWeather();
        ((BaseActivity)getActivity()).loadActionBarLogo();
    }




    // Looks up every view the other methods use and applies the current theme, so it must run
    // before any load callback or scroll handling touches those views. It also restarts the
    // 20-second reload timer.
    private void initViews() {

        lastLoadTime = Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();

        ((BaseActivity)getActivity()).loadBackgroundNew(ThemeConfig.backgroundImages[ThemeConfig.previousIndex]);


        progressBar = rootView.findViewById(R.id.progressBar);

        recyclerView = rootView.findViewById(R.id.recyclerView);

        footerLayout = rootView.findViewById(R.id.layoutHomeFooter);
        loadMoreLayout = rootView.findViewById(R.id.loadMore);

        footerText = rootView.findViewById(R.id.textHomeFooter);
        notifyText =  rootView.findViewById(R.id.textNotify);
        refreshLayout = rootView.findViewById(R.id.layoutRefresh);


        AppConfig config = MyApplication.getInstance().getSession().getAppConfig();
        // The footer starts hidden in both branches; only the scroll listener shows it, and only
        // when hasFooter is set here.
        if(config != null && !MyApplication.getInstance().isBlank(config.getFooterText())){

            applyFooterColors();
            footerText.setText(config.getFooterText());
            hasFooter = true;
            footerLayout.setVisibility(View.GONE);

        } else {

            footerLayout.setVisibility(View.GONE);
            hasFooter = false;
        }

        //refreshLayout
        refreshLayout.setColorSchemeColors(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex]));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped straight away, not when the reload finishes.
                refreshLayout.setRefreshing(false);
                reloadHome();
            }
        });

        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));

    }




    // Fills the weather header with the temperature label, a line break, then the description in
    // bold, using the city when the description is blank. The icon view is loaded and shown only
    // for a non-blank icon value, otherwise hidden.
    private void showWeather() {

        if(weather == null){
            return;
        }

        TextView textWeather = rootView.findViewById(R.id.textWeather);

        String description = weather.getDescription();
        if(MyApplication.getInstance().isBlank(description)){
            description = weather.getCity();
        }

        HtmlUtils.setHtmlText(getString(R.string.tempure)+"<br/><b>"+description+"</b>", textWeather);

        ImageView imgCover = rootView.findViewById(R.id.imgWeather);
        if(!MyApplication.getInstance().isBlank(weather.getIcon())){


                MyApplication.getInstance().loadImageImmediate(getActivity(), imgCover, weather.getIcon());

            imgCover.setVisibility(View.VISIBLE);
        }else{
            imgCover.setVisibility(View.GONE);
        }


    }

    private void showFooter() {

        if(hasFooter){
            if(footerLayout != null) {
                footerLayout.setVisibility(View.VISIBLE);
            }
        }
    }



    // Offers a retry: the right-swipe callback from the dialog calls loadHome again, while the
    // left one does nothing here.
    private void showNetworkError() {
        ((BaseActivity)getActivity()).showDialogByResIds(false, R.string.notification, R.string.msg_network_error, R.string.close, R.string.try_again, new SwipeCallback() {
            @Override
            public void onSwipeLeft() {}

            @Override
            public void onSwipeRight() {
                loadHome();
            }
        });
    }



    // Only a MainActivity host gets the tab title; other hosts are skipped.
    private void setMainTitle() {

        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).setCurrentTag(getTabTitle());
        }
    }


    private void applyFooterColors() {

        if(footerLayout == null || footerText == null){
            return;
        }

        // Both colors come from the same ThemeConfig.previousIndex slot the rest of the tab uses,
        // from the empty and placeholder palettes.
        String bgColor = ThemeConfig.emptyColors[ThemeConfig.previousIndex];
        String textColor = ThemeConfig.placeholderColors[ThemeConfig.previousIndex];

        footerLayout.setBackgroundColor(Color.parseColor(bgColor));

        footerText.setTextColor(Color.parseColor(textColor));
    }


    private void cancelRequest() {
        // Exceptions from cancel are printed and swallowed so onDestroy still reaches
        // super.onDestroy().
        try{
            if(apiRequest != null){
                apiRequest.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public String getTabTitle() {
        return tabTitle;
    }


    private void onTabHiddenInternal() {

    }



    // Flattens sections into adapter rows. A section whose subtitle is horizontal becomes one row
    // carrying all its news as children; any other section adds each news item as its own row,
    // tagged with the subtitle as its layout. Example: a horizontal section of 4 items and another
    // section of 3 items add 1 + 3 = 4 rows. Sections with null news are skipped.
    private void appendItems(ArrayList<ItemHome> results) {

        if(results == null){
            return;
        }

        for(int i = 0; i < results.size(); i++){

            ItemHome item = results.get(i);

            ArrayList<ItemNews> items = item.getNews();

            if(items == null){
                continue;
            }


            String sectionType = item.getSubtitle();

            if(sectionType.equals("horizontal")){

                ItemNews horItem = new ItemNews();
                horItem.setTypeView(sectionType);
                horItem.setChildren(items);

                newsItems.add(horItem);

            }else{

                for(int j = 0; j < items.size(); j++){

                    ItemNews news = items.get(j);
                    news.setLayout(sectionType);
                }

                newsItems.addAll(items);
            }

        }
    }

    // Requests the next page, or the first when updateAt is -1. Without a network it shows the
    // retry dialog and leaves loading false. Otherwise it sets loading, reuses the client after
    // cancelling its previous request, and sends update_at only when a cursor exists.
    private void loadHome() {

        if(loading){
            return;
        }

        if(!MyApplication.getInstance().isNetworkAvailable()){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNetworkError();
                }
            });
            return;
        }

        loading = true;

        if(apiRequest == null){
            apiRequest = new ApiClient(getActivity());
        }else {
            apiRequest.cancel();
        }

        RequestParams params = new RequestParams();
        String url = ApiHelper.buildApiUrl("v1/home/main");

        if(updateAt > -1){
            params.put("update_at", String.valueOf(updateAt));
        }


        apiRequest.request(false, url, params, new ApiClient.ApiCallback() {
            @Override
            public void onError(int errorCode) {

                // A callback can arrive after the fragment has left its activity, so it stops here
                // before touching views.
                if(getActivity() == null || isDetached()){
                    return;
                }

                loading = false;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadMoreLayout.setVisibility(View.GONE);

                        // A failed later page only hides the spinner; the dialog with retry is
                        // shown only when the first page failed.
                        if(updateAt == -1) {


                            ((BaseActivity) getActivity()).showDialog(true, getString(R.string.notification), getString(R.string.msg_network_error), getString(R.string.close), getString(R.string.try_again), new SwipeCallback() {

                                @Override
                                public void onSwipeLeft() {
                                }


                                @Override
                                public void onSwipeRight() {
                                    loadHome();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final int statusCode, final String response) {
                //process results
                if(getActivity() == null || isDetached()){
                    return;
                }

                // Parsing runs on the UI thread because it ends by updating the adapter and the
                // list views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parseResponse(response);

                        loading = false;

                        loadMoreLayout.setVisibility(View.GONE);

                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }


    // loads the first page again; a load in flight is left to finish
    private void reloadHome() {
        if(loading){
            return;
        }
        // Resetting updateAt makes parseResponse treat the reply as a first page and clear the
        // lists; the new lastLoadTime restarts the 20-second timer.
        lastLoadTime = Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();
        updateAt = -1;
        loadHome();
    }


    // Checks the reply in stages, each failure showing a dialog and leaving the lists as they
    // were: blank text gives the network-error retry, unparseable JSON the empty-data message, and
    // a status other than 200 the server's msg. On success it merges the result, updates the
    // paging state and refreshes or creates the list.
    private void parseResponse(String response) {

        //empty response
        if(MyApplication.getInstance().isBlank(response)){
            showNetworkError();
            return;
        }

        JSONObject jsonObject = JsonParser.parseJsonObject(response.trim());
        if(jsonObject == null){

            ((BaseActivity)getActivity()).showNotificationDialog(getString(R.string.msg_empty_data));

            return;
        }

        int status = JsonParser.optInt(jsonObject, "status");
        if(status != 200){
            String msg = JsonParser.optString(jsonObject, "msg");

            ((BaseActivity)getActivity()).showNotificationDialog(msg);

            return;
        }

        JSONObject dataObject = JsonParser.optJsonObject(jsonObject, "result");


        // categories only come with the first page, which replaces the list
        if(updateAt == -1){
            categories = JsonParser.parseTabHomes(dataObject);
            newsItems.clear();
            homeItems.clear();
        }

        ArrayList<ItemHome> results = JsonParser.parseHomeData(dataObject);

        appendItems(results);

        // The first non-empty page fixes loadLimit; later pages keep paging on only while no
        // larger than it. Example: a first page of 5 sections gives loadLimit 5; a later page of 3
        // keeps loadMoreAble true, a page of 6 sets it false, and an empty or null page always
        // sets it false.
        if(results != null && results.size()>0){
            if(loadLimit == -1){
                loadLimit = results.size();
            }else{
                loadMoreAble = results.size()<= loadLimit;
            }
            homeItems.addAll(results);
        }else {
            loadMoreAble = false;
        }

        Logger.log("My_Check_tabHome_"+(results != null ? results.size() : 0),"limit = "+loadLimit+" _loadMoreAble = "+loadMoreAble);

        // The cursor for the next request comes from this page's result.
        updateAt = JsonParser.optInt(dataObject, "update_at");

        //update views
        if(adapter != null){
            // The first successful parse builds the list; later ones only notify, since the
            // adapter already reads newsItems.
            adapter.notifyDataSetChanged();
        }else{
            setupRecyclerView();
        }

    }


    public void ensureScrollListener() {

        if (scrollListener == null) {
        }
    }


    public void clearScrollListener() {
        if(scrollListener == null){
            return;
        }
    }







    //callback
    public void setReadyListener(ClickCallback readyListener) {
        this.readyListener = readyListener;
    }


    // Reapplies the accent color of the current theme index to the swipe spinner and the progress
    // bar; initViews must have run first, since both views are found there.
    public void refreshColors() {

        //refreshLayout
        refreshLayout.setColorSchemeColors(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex]));
        //progressBar
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
    }

    // The first call schedules setup 200 ms later on the main thread. Later calls reload the first
    // page when at least 20 seconds have passed since the last init or reload and the tab is not
    // paused, then set the main title.
    public void onTabVisible() {

        if(!initialized){

            initialized = true;

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    // initialize once onCreateView runs (now, if it has run); a view made again
                    // later is set up the same way and shows the items already loaded
                    if(readyListener == null){

                        setReadyListener(new ClickCallback() {
                            @Override
                            public void onClick() {

                                initViews();
                                loadArguments();
                                setupButtons();
                                if(adapter == null) loadHome(); else setupRecyclerView();
                            }
                        });

                        // No view yet: stop here and let onCreateView run the listener just
                        // registered.
                        if(rootView == null) return;
                    }

                    // The view already exists, so setup runs now and starts a fresh load.
                    initViews();
                    loadArguments();
                    setupButtons();
                    loadHome();
                }
            }, 200);
        }else{

            //reload home when elapsed time
            if(lastLoadTime > 0) {

                long currentTime = Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();

                // Seconds are truncated separately before subtracting, so the gap can count a
                // little over real time: lastLoadTime 100999 ms gives 100 and now 120000 ms gives
                // 120, so 20 passes after 19.001 real seconds.
                if((currentTime/1000 - lastLoadTime/1000) >= 20){
                    if(!isPaused) {
                        reloadHome();
                    }
                }
            }

            // The title is set on every visit after the first, whether or not a reload happened.
            setMainTitle();
            onTabHiddenInternal();
        }
    }

    public void onTabHidden() {
    }
}
