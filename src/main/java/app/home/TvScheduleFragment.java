/*
 * Runs a live channel screen: a player area, a strip of five dates, a server-provided schedule
 * list for the chosen date, and an optional horizontal channel strip. Setup starts when onTabShown
 * runs for the first time, which calls bindViews and then readArguments; readArguments builds the
 * dates, picks the channel, attaches a child PlayerFragment and calls loadSchedule. Each schedule
 * reply can pick or change the stream link, refill the list and restart a 30 second timer that
 * calls loadSchedule again. The isLoading, playLink, selectedDate and currentChannel fields are
 * shared by the date taps, the date picker, the channel strip, the schedule rows and the timer,
 * all of which end in loadSchedule or playSchedule.
 */
package app.home;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mlsdev.animatedrv.AnimatedRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import app.adapter.ChannelAdapter;
import app.adapter.ScheduleAdapter;
import app.callback.ClickCallback;
import app.callback.ResultCallback;
import app.callback.ScrollCallback;
import app.callback.VisibilityCallback;
import app.theme.ThemeConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.app.AppUtil;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemSchedule;
import vn.galnodex.longan.model.ItemSimpleParam;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.GridSpacingDecoration;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.PrefsHelper;
import vn.galnodex.longan.util.ScreenSize;

/**
 * Views are bound lazily, not in onCreateView, so a fragment that is created but never shown makes
 * no requests and attaches no player.
 */
public class TvScheduleFragment extends Fragment {

    private RelativeLayout channelLayout;
    private FrameLayout playerContainer;
    private RecyclerView scheduleRecycler;
    private TextView notifyText;
    private ProgressBar progressBar, scheduleProgress;
    private TextView calendarTitle, calendarLeft, calendarRight, calendarButton, channelListButton;
    private LinearLayout dateListRoot, dateListLayout;
    private HorizontalScrollView dateScroll;
    private View dateLine;
    private RelativeLayout channelListLayout;

    /**
     * Created on the first loadSchedule and reused; onDestroy and onChannelSelected cancel it.
     */
    private ApiClient requestService;
    private ScheduleAdapter scheduleAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * The adapter is built around this list, which is later cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<ItemSchedule> scheduleList;
    /**
     * selectedDate uses yyyy-MM-dd and is sent as the dateplay parameter; it is rewritten by
     * buildDateList, updateDateHeader and date taps.
     */
    private String selectedDate = "", tabTag;
    /**
     * Stays -1 until readArguments reads TAB_POSITION, and is then forwarded to the player.
     */
    private int tabPosition = -1;
    /**
     * mainChannel comes from the arguments and its id is sent as group_id; currentChannel is the
     * channel being shown and its id is sent as channel_id.
     */
    private ItemChannel mainChannel, currentChannel;
    /**
     * A blank playLink tells handleScheduleResponse to choose a stream from the next reply and
     * start it; a non-blank one makes replies only re-check the running stream.
     */
    private String tabType, playLink, previousTab = "";
    /**
     * The date item currently drawn as selected, so a tap can clear it before marking the new one.
     */
    private View selectedDateView;

    /**
     * Assigned only in readArguments, where it always holds just mainChannel; null means setup
     * returned early and must be retried.
     */
    private ArrayList<ItemChannel> channels;
    private Dialog channelDialog;
    private ChannelAdapter channelAdapter;

    /**
     * isLoadScheduleTimer is false until readArguments reads it, so startRefreshTimer does nothing
     * before then; isTabSelected becomes true on the first onTabShown.
     */
    private boolean isShowCloseButton, isShowChannelList, isLoadScheduleTimer, isTabSelected = false;
    /**
     * At most one timer exists, because startRefreshTimer stops any previous one before creating a
     * new one.
     */
    private Timer refreshTimer;
    /**
     * Holds deferred setup work that onViewCreated runs when onTabShown came before the view
     * existed.
     */
    private ClickCallback onReadyListener;
    private boolean playerReady;
    /**
     * Gates autoplay after the first reply, row highlighting in playSchedule and the delivery of
     * replay links.
     */
    boolean isVisibleToUser;
    private final int modeNormal = 1, modeAlternate = 2;
    private DatePickerDialog datePickerDialog;
    /**
     * Passed to the player 200 ms after it is attached.
     */
    private boolean autoPlay = true;
    private int playerHeight;
    private int selectedChannelIndex = 0;
    PlayerFragment playerFragment;
    private View rootView;
    /**
     * isLoading is the guard that drops overlapping schedule requests; isHideTimebar is forwarded
     * to the player.
     */
    private boolean isLoading = false, isHideTimebar;

    /**
     * isAutoRefresh becomes true on the first timer tick and is reset only in onChannelSelected;
     * while true every schedule request carries type=view.
     */
    private boolean playWhenReady = true, isAutoRefresh = false;
    private ScrollCallback scrollCallback;
    /**
     * Time in milliseconds when readArguments got past its first checks; onTabShown uses it to
     * measure time since opening.
     */
    private long lastOpenTime = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no parent there is no view, rootView stays null, and onTabShown defers setup until
        // onViewCreated.
        if(container == null) return null;

        rootView = inflater.inflate(R.layout.fragment_tv, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling the request and the timer here keeps replies and ticks from touching views
        // after the fragment is destroyed.
        if(requestService != null) requestService.cancel();
        stopRefreshTimer();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Redraws the schedule rows when the screen comes back, without fetching new data.
        if(scheduleAdapter != null) scheduleAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Must run before readArguments, which returns early while playerContainer is null and later
     * uses channelListLayout and rootView lookups.
     */
    private void bindViews() {
        ((BaseActivity) getActivity()).applyBackgroundColor(rootView);

        scheduleRecycler = rootView.findViewById(R.id.recyclerView);
        notifyText = rootView.findViewById(R.id.textNotify);
        progressBar = rootView.findViewById(R.id.progressBar);
        scheduleProgress = rootView.findViewById(R.id.progressBarSchedule);
        playerContainer = rootView.findViewById(R.id.frameLayout);
        channelLayout = rootView.findViewById(R.id.layoutChannel);
        dateListLayout = rootView.findViewById(R.id.layoutListDate);
        calendarTitle = rootView.findViewById(R.id.textCalendarScheduleTitle);
        calendarLeft = rootView.findViewById(R.id.textCalendarScheduleLeft);
        calendarRight = rootView.findViewById(R.id.textCalendarScheduleRight);
        channelListButton = rootView.findViewById(R.id.textChannelList);
        dateListRoot = rootView.findViewById(R.id.layoutListDateRoot);
        dateScroll = rootView.findViewById(R.id.scrollViewListDate);
        dateLine = rootView.findViewById(R.id.viewDateLine2);
        channelListLayout = rootView.findViewById(R.id.layoutChannelList);

        applyCalendarColor();
        applyChannelColors();

        // Both spinners take the accent colour of the current theme index; refreshTheme repeats
        // this after a theme change.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
        scheduleProgress.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));

        final ImageView closeButton = rootView.findViewById(R.id.buttonCloseScreen);
        // The close icon's selected state follows dark mode, so a state-based drawable can pick
        // the matching icon.
        closeButton.setSelected(PrefsHelper.isDarkMode(getActivity()));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).closePanelFragments();
            }
        });

        calendarButton = rootView.findViewById(R.id.buttonCalendarSchedule);
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the picker is posted 100 ms later on the main looper instead of being
                // shown inside the click.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDatePicker();
                    }
                }, 100);
            }
        });
        applyDateTheme();
        channelListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChannelDialog();
            }
        });
    }

    /**
     * Does nothing until bindViews has found all three views, so refreshTheme can call it at any
     * time.
     */
    private void applyDateTheme() {
        if(dateListRoot == null || calendarButton == null || dateLine == null) return;
        ((BaseActivity) getActivity()).setViewBackgroundColor(dateListRoot, ThemeConfig.scheduleTitleColors[ThemeConfig.previousIndex]);
        AppUtil.INSTANCE.tintCompoundDrawablesByColor(calendarButton, ThemeConfig.scheduleStatusColors[ThemeConfig.previousIndex]);
        ((BaseActivity) getActivity()).setViewBackgroundColor(dateLine, ThemeConfig.scheduleStatusColors[ThemeConfig.previousIndex]);
    }

    /**
     * Each guard that returns leaves channels null, which makes a later onTabShown retry this
     * method; after the last guard it builds the dates, selects the channel, attaches the player
     * and requests the schedule, in that order.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) return;
        tabType = arguments.getString("tab_type");

        // A blank tab_type stops setup; past this point tabType is non-blank, which setupPlayer
        // and showSchedule rely on when they call equals on it.
        if (MyApplication.getInstance().isBlank(tabType)) return;

        if (playerContainer == null) return;
        tabTag = arguments.getString("TAB_TAG");
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Recorded before the result is checked, so lastOpenTime can be set even when setup stops
        // below.
        lastOpenTime = calendar.getTimeInMillis();
        tabPosition = arguments.getInt("TAB_POSITION");
        isHideTimebar = arguments.getBoolean("IS_HIDE_PLAYER_TIMEBAR", false);
        playWhenReady = arguments.getBoolean("PLAY_WHEN_READY", true);

        // read item result
        Parcelable result = arguments.getParcelable("result");
        if (result == null) return;

        // A home category is turned into an ItemChannel, with its id as a string in the sixth
        // argument and its link given twice; any other Parcelable type leaves mainChannel
        // unchanged.
        if (result instanceof ItemHomeCategory) {
            ItemHomeCategory itemCategory = (ItemHomeCategory) result;
            mainChannel = new ItemChannel(itemCategory.getId(), itemCategory.getTitle(),
                    itemCategory.getImage(), itemCategory.getType(), itemCategory.getLink(),
                    "" + itemCategory.getId(), itemCategory.getDescription(), itemCategory.getLink());
        } else if (result instanceof ItemChannel) {
            mainChannel = (ItemChannel) result;
        }

        if (mainChannel == null) return;
        isShowCloseButton = arguments.getBoolean("IS_SHOW_CLOSE_BUTTON", false);
        isShowChannelList = arguments.getBoolean("IS_SHOW_LAYOUT_CHANNEL_LIST", false);
        // The schedule timer is on unless the caller passes false.
        isLoadScheduleTimer = arguments.getBoolean("IS_LOAD_SCHEDULE_TIMER", true);
        channelListLayout.setVisibility(isShowChannelList ?  View.VISIBLE : View.GONE);
        boolean isShowSpace = arguments.getBoolean("IS_SHOW_TOP_SPACE");

        // When requested, the top spacer is sized to the status bar height so content starts below
        // it.
        if (isShowSpace) {
            View viewTopSpace = rootView.findViewById(R.id.viewTopSpaceStatusbar);
            int statusbar = ((BaseActivity) getActivity()).getStatusBarHeight();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewTopSpace.getLayoutParams();
            params.height = statusbar;
            viewTopSpace.setLayoutParams(params);
        }

        // The new container id is the old id plus the channel id plus a random 0 to 999, cut to
        // its last 9 digits; any 9-digit decimal fits in an int, so the parse below cannot
        // overflow.
        int r = new Random().nextInt(1000);
        String frameLayoutId = "" + (playerContainer.getId() + mainChannel.getId() + r);
        // Example: a sum of 2131296569 has 10 digits and becomes 131296569; a sum of 123456 stays
        // as is.
        if (frameLayoutId.length() >= 9) {
            frameLayoutId = frameLayoutId.substring(frameLayoutId.length() - 9);
        }

        Logger.log("TVFragment_" + mainChannel.getName() + " _ " + mainChannel.getId(), "frameLayoutId = " + frameLayoutId);

        // setupPlayer adds the child player to this container id, so each instance of this screen
        // gets its own id.
        playerContainer.setId(Integer.parseInt(frameLayoutId));

        channels = new ArrayList<>();
        channels.add(mainChannel);
        if (channels == null || channels.size() == 0) return;
        // Null means the five days end today.
        buildDateList(null);
        selectFirstChannel();
        setupPlayer();
        loadSchedule();
    }

    /**
     * Inflates five date items, from four days before the base date up to the base date, with
     * today's date when calendar is null; the caller must remove old items first, as
     * refreshDateList does.
     */
    private void buildDateList(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM", Locale.ENGLISH);
        SimpleDateFormat sdfAPI = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String dateFormat, dayFormat, dateAPI, todayFormat;

        // i runs -4, -3, -2, -1, 0, so the last item added is the base date itself.
        for (int i = -4; i < 1; i++) {
            View dateRoot = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_tv_date_list, dateListLayout, false);

            TextView dateTextItem = dateRoot.findViewById(R.id.textDate);
            TextView dayTextItem = dateRoot.findViewById(R.id.textDay);
            styleDateItem(dateRoot, dateTextItem);

            // A fresh copy per item keeps the caller's calendar unchanged while days are added.
            Calendar calendarTemp = Calendar.getInstance();
            if (calendar != null) calendarTemp.setTimeInMillis(calendar.getTimeInMillis());

            calendarTemp.add(Calendar.DAY_OF_MONTH, i);

            dateFormat = sdf.format(calendarTemp.getTime());
            int numDayOfWeek = calendarTemp.get(Calendar.DAY_OF_WEEK);
            dayFormat = AppUtil.INSTANCE.getDayOfWeekLabel(numDayOfWeek);
            todayFormat = sdf.format(Calendar.getInstance().getTime());
            // Only day and month are compared, so an item whose dd/MM equals today's gets the
            // today label instead of the weekday.
            if (todayFormat.equals(dateFormat)) dayFormat = getString(R.string.today);

            // The base date (i equal to 0) starts selected.
            if (i == 0) {
                dateRoot.setSelected(true);
                selectedDateView = dateRoot;
            }

            dateAPI = sdfAPI.format(calendarTemp.getTime());
            // Overwritten on every pass, so after the loop selectedDate holds the base date.
            selectedDate = dateAPI;

            dateTextItem.setText(dateFormat);
            dayTextItem.setText(dayFormat);
            final String finalDateAPI = dateAPI;
            dateRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While a request is running, a tap only shows a wait message and the
                    // selection stays unchanged.
                    if (isLoading) {
                        ((BaseActivity) getActivity()).showToast(R.string.msg_progress_waiting);
                        return;
                    }
                    if (selectedDateView != null) {
                        selectedDateView.setSelected(false);
                    }
                    dateRoot.setSelected(true);
                    selectedDateView = dateRoot;
                    selectedDate = finalDateAPI;
                    loadSchedule();
                }
            });

            // Rounds the item's corners using the dimen_5 resource.
            AppUtil.INSTANCE.setRoundedCorners(requireContext(), dateRoot, R.dimen.dimen_5);

            dateListLayout.addView(dateRoot);
        }
    }

    /**
     * Makes channels[0] current and sets up the header and channel strip; channels must be
     * non-empty.
     */
    private void selectFirstChannel() {
        selectedChannelIndex = 0;
        currentChannel = channels.get(0);
        // With one channel the channel-list button is hidden; the calendarLeft view is shown in
        // both branches.
        if (channels.size() == 1) {
            calendarLeft.setVisibility(View.VISIBLE);
            channelListButton.setVisibility(View.GONE);
        } else {
            calendarLeft.setVisibility(View.VISIBLE);
            channelListButton.setVisibility(View.VISIBLE);
            prepareChannelDialog();
        }
        checkChannelType();
        // Passing null dates the header from now; it also sets selectedDate to today and starts
        // the refresh timer.
        updateDateHeader(null);

        setupChannelList();
    }

    /**
     * Fills the horizontal strip from the session channel list, if it has any items.
     */
    private void setupChannelList() {
        AnimatedRecyclerView recycler = rootView.findViewById(R.id.recyclerViewListChannel);

        // An empty or null session list returns here with channelAdapter still null, which is why
        // the other callers check it before use.
        ArrayList<ItemChannel> listAll = MyApplication.getInstance().getSession().getChannels();
        if (listAll == null || listAll.size() == 0) return;
        ArrayList<ItemChannel> list = new ArrayList<>();
        for (int i = 0; i < listAll.size(); i++) {
            ItemChannel item = listAll.get(i);
            // Only items whose description is tivi or radio go on the strip.
            if (item.getDescription().equals("tivi") || item.getDescription().equals("radio")) list.add(item);
        }
        // The filtered list is reversed, and the layout below is built with reverseLayout true.
        Collections.reverse(list);
        // Finds currentChannel in the strip; if it is absent, selectedChannelIndex keeps the 0 set
        // by selectFirstChannel.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == currentChannel.getId()) {
                selectedChannelIndex = i;
                break;
            }
        }
        // One span with HORIZONTAL orientation gives a single scrolling row.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, true));
        recycler.setHasFixedSize(true);
        int spanSpace = (int) getResources().getDimension(R.dimen.dimen_7);
        recycler.addItemDecoration(new GridSpacingDecoration(spanSpace, 3));
        channelAdapter = new ChannelAdapter(getActivity(), list, true);
        channelAdapter.setDimmed(true);
        channelAdapter.setSelectedPosition(selectedChannelIndex);
        channelAdapter.setListener(new ChannelAdapter.OnChannelClickListener() {
            @Override
            public void onChannelClick(ItemChannel channel, int position) {
                onChannelSelected(channel, position);
            }
        });
        recycler.setAdapter(channelAdapter);
        recycler.scheduleLayoutAnimation();
    }

    private void checkChannelType() {
        if (currentChannel.getDescription().equals("radio")) {
        }
        if (currentChannel.getDescription().equals("audio")) {
        }
    }

    private void setupPlayer() {
        if (getActivity() == null) return;
        // A 16:9 box on the screen width with integer division; for width 1080, 1080 * 9 / 16 =
        // 607.
        playerHeight = new ScreenSize(getActivity()).getWidth() * 9 / 16;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
        params.height = playerHeight;
        playerContainer.setLayoutParams(params);
        // The player is a child fragment placed in playerContainer, whose id readArguments has
        // already replaced.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        playerFragment = new PlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("PLAY_WHEN_READY", playWhenReady);
        bundle.putString("TAB_TAG", tabTag);
        bundle.putInt("TAB_POSITION", tabPosition);
        // When called from readArguments no schedule reply has arrived yet; handleScheduleResponse
        // later sends the chosen link through setPlayLink.
        bundle.putString("result", playLink);
        bundle.putString("type", currentChannel.getDescription());
        bundle.putBoolean("isTabSelected", isTabSelected);
        bundle.putBoolean("isLiveStream", true);
        bundle.putBoolean("IS_CHECK_SHOW_ADS", false);
        bundle.putBoolean("IS_SHOW_CLOSE_BUTTON", false);
        bundle.putBoolean("IS_HIDE_PLAYER_TIMEBAR", isHideTimebar);
        // tabType is non-blank here because readArguments returns earlier when it is blank.
        if(tabType.equals("radio")) bundle.putBoolean("IS_TAB_RADIO", true);
        bundle.putInt("FRAME_PLAYER_HEIGHT", playerHeight);
        playerFragment.setArguments(bundle);
        fragmentTransaction.add(playerContainer.getId(), playerFragment);
        fragmentTransaction.commitAllowingStateLoss();

        // apply the auto-play setting once the player is attached
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                playerFragment.setAutoPlay(autoPlay);
            }
        }, 200);
        playerFragment.setScrollListener(scrollCallback);
    }

    /**
     * With a null calendar the current time is used; it restarts the refresh timer and sets
     * selectedDate to the calendar's day in yyyy-MM-dd.
     */
    private void updateDateHeader(Calendar calendar) {
        if(calendar == null){
            calendar = Calendar.getInstance();
        }

        Date date = calendar.getTime();
        String dateRaw = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(date);
        String day = getDayName(calendar.get(Calendar.DAY_OF_WEEK));
        String.format(Locale.ENGLISH, getString(R.string.schedule_day_format), day, dateRaw);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        startRefreshTimer();
        selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    /**
     * Maps a Calendar day-of-week to a string resource; Calendar.SUNDAY and any value not listed
     * keep calendar_cn.
     */
    private String getDayName(int dow) {
        int days = R.string.calendar_cn;
        switch (dow) {
            case Calendar.MONDAY:
                days = R.string.calendar_t2;
                break;
            case Calendar.TUESDAY:
                days = R.string.calendar_t3;
                break;
            case Calendar.WEDNESDAY:
                days = R.string.calendar_t4;
                break;
            case Calendar.THURSDAY:
                days = R.string.calendar_t5;
                break;
            case Calendar.FRIDAY:
                days = R.string.calendar_t6;
                break;
            case Calendar.SATURDAY:
                days = R.string.calendar_t7;
                break;
        }
        return getString(days);
    }

    /**
     * Only one schedule request runs at a time; calls made while isLoading is true, including
     * timer ticks, are dropped rather than queued; onChannelSelected cancels a running one first.
     */
    private void loadSchedule() {
        if (isLoading || getActivity() == null) return;

        // Offline, the error text is shown (only if the list is empty) and both spinners are
        // hidden; no request is sent.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showNotifyText(getString(R.string.msg_network_error));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                    scheduleProgress.setVisibility(View.GONE);
                }
            });
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The small spinner is shown only over an existing list; with an empty list it
                // stays hidden.
                if (scheduleList == null || scheduleList.size() == 0) scheduleProgress.setVisibility(View.GONE);
                else scheduleProgress.setVisibility(View.VISIBLE);
            }
        });

        // Set before the request starts and cleared first in both callbacks, so an error or
        // success always re-opens the guard, even if the fragment is gone.
        isLoading = true;

        if (requestService == null) requestService = new ApiClient(getActivity());
        RequestParams params = new RequestParams();
        // Sends the group id from mainChannel, the channel id from currentChannel and the day from
        // selectedDate.
        params.put("group_id", String.valueOf(mainChannel.getId()));
        params.put("channel_id", String.valueOf(currentChannel.getId()));
        params.put("dateplay", selectedDate);

        // After the first timer tick this flag stays true, so date taps and picker choices also
        // send type=view until a channel is selected.
        if(isAutoRefresh) params.put("type", "view");

        requestService.request(true, ApiHelper.buildApiUrl("v1/article/schedule"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(int code) {
                isLoading = false;
                if(getActivity() == null || isDetached()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scheduleProgress.setVisibility(View.GONE);
                        showNotifyText(getString(R.string.msg_network_error));
                    }
                });
            }
            @Override
            public void onSuccess(int code, String response) {
                // Parsing runs in this callback; handleScheduleResponse posts its own view changes
                // to the UI thread.
                isLoading = false;
                if(getActivity() == null || isDetached()) return;
                handleScheduleResponse(response);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinners are hidden and the date row shown 500 ms after the reply.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scheduleProgress.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                dateListRoot.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }
                });
            }
        });

    }

    /**
     * Checks the reply envelope, updates or starts the stream, shows the schedule and restarts the
     * timer. Blank text, unparsable JSON and a status other than 200 show a message and return
     * before the timer is restarted.
     */
    private void handleScheduleResponse(final String response) {
        if (MyApplication.getInstance().isBlank(response)) {
            showNotifyText(getString(R.string.msg_empty_data));
            return;
        }

        final JSONObject jsonData = JsonParser.parseJsonObject(response.trim());
        if (jsonData == null) {
            showNotifyText(getString(R.string.msg_empty_data));
            return;
        }

        int status = JsonParser.optInt(jsonData, "status");
        if (status != 200) {
            // For non-200 replies the server's msg field is shown, but only while the list is
            // empty (see showNotifyText).
            showNotifyText(JsonParser.optString(jsonData, "msg"));
            return;
        }

        final JSONObject result = JsonParser.optJsonObject(jsonData, "result");
        JSONObject live = JsonParser.optJsonObject(result, "live");
        JSONArray scheduleJSArray = JsonParser.optJsonArray(result, "schedule");
        // The live block is parsed together with currentChannel; a null result stops here without
        // changing the list or the timer.
        final ItemChannel liveChannel = JsonParser.parseChannel(live, currentChannel);
        if (liveChannel == null) return;

        // Blank playLink means this is the first reply for the channel, so the live channel
        // replaces currentChannel and a stream link is chosen.
        if (MyApplication.getInstance().isBlank(playLink)) {
            currentChannel = liveChannel;
            // Link choice: the first parameter's value, replaced by the channel type when that is
            // non-blank, and by the url when both are blank. Example: param a and type b give b;
            // param a and a blank type give a.
            ArrayList<ItemSimpleParam> params = currentChannel.getParams();
            if (params != null && params.size() > 0) {
                playLink = params.get(0).getValue();
            }
            if (!MyApplication.getInstance().isBlank(currentChannel.getType()))
                playLink = currentChannel.getType();
            if (MyApplication.getInstance().isBlank(playLink)) playLink = currentChannel.getUrl();
            // The chosen link is also stored as the channel subtitle.
            currentChannel.setSubtitle(playLink);
            if(getActivity() != null && !isDetached()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerFragment.setPlayLink(playLink);
                        playerFragment.setAudioMode(false);
                        // A channel whose link field is audio switches the player to audio mode
                        // with the channel thumbnail.
                        if ("audio".equals(currentChannel.getLink())) {
                            playerFragment.setAudioMode(true);
                            playerFragment.setThumbnail(currentChannel.getThumbnail());
                            playerFragment.prepareAudio();
                        }
                        playerFragment.setTitle(currentChannel.getName());

                        // Playback starts only when this tab has been selected and is visible;
                        // otherwise the player is only configured.
                        if(isTabSelected && isVisibleToUser) {
                            playerFragment.setTabSelected(isTabSelected);
                            playerFragment.setStreamType(currentChannel.getType());
                            playerFragment.setParams(currentChannel.getParams());
                            playerFragment.play();
                        }
                    }
                });
            }
        } else {
            // On later replies a blank live type with a link loaded in the player releases the
            // player when it is not playing; otherwise nothing changes.
            if (MyApplication.getInstance().isBlank(liveChannel.getType())) {
                if (!MyApplication.getInstance().isBlank(playerFragment.getPlayLink())) {
                    if (!playerFragment.isPlaying()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playerFragment.reset();
                                playerFragment.release();
                            }
                        });
                    }
                }
            } else {
                // A non-blank live type restarts the player with that type when the player has no
                // link or when its link differs from the type; a matching link leaves playback
                // alone.
                if (MyApplication.getInstance().isBlank(playerFragment.getPlayLink())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playerFragment.reset();
                            playerFragment.setStreamType(liveChannel.getType());
                            playerFragment.play();
                        }
                    });
                } else {
                    if (!playerFragment.getPlayLink().equals(liveChannel.getType())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playerFragment.reset();
                                playerFragment.setStreamType(liveChannel.getType());
                                playerFragment.play();
                            }
                        });
                    }
                }
            }
        }

        // The schedule is parsed on this thread and handed to the UI thread for display.
        final ArrayList<ItemSchedule> items = JsonParser.parseSchedules(scheduleJSArray);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSchedule(items);

                scheduleRecycler.setVisibility(View.VISIBLE);
                scheduleProgress.setVisibility(View.GONE);
            }
        });

        // Each handled reply restarts the 30 s countdown, so the next auto refresh is 30 s after
        // this one.
        startRefreshTimer();
    }

    /**
     * An empty or null result clears the list and shows the notice; a non-empty one replaces the
     * contents and scrolls to the live row, creating the adapter and layout manager on first use.
     */
    private void showSchedule(ArrayList<ItemSchedule> items) {
        if (items == null || items.size() == 0) {
            notifyText.setVisibility(View.VISIBLE);
            if (scheduleList != null) scheduleList.clear();
            if (scheduleAdapter != null) scheduleAdapter.notifyDataSetChanged();
            return;
        }
        notifyText.setVisibility(View.GONE);

        // Kept as the same list object so the adapter, which was built with it, sees the new rows
        // after notifyDataSetChanged.
        if (scheduleList == null) scheduleList = new ArrayList<>();
        else scheduleList.clear();
        scheduleList.addAll(items);

        if (scheduleAdapter != null) {
            scheduleAdapter.notifyDataSetChanged();
            scrollToLiveSchedule();
            return;
        }

        scheduleAdapter = new ScheduleAdapter(getActivity(), scheduleList);
        // Replay mode in the rows is enabled only for audio tabs.
        scheduleAdapter.setShowReplay(tabType.equals("audio"));
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        scheduleRecycler.setLayoutManager(layoutManager);
        scheduleRecycler.setAdapter(scheduleAdapter);
        scheduleAdapter.setOnScheduleClickListener(new ScheduleAdapter.OnScheduleClickListener() {
            @Override
            public void onScheduleClick(ItemSchedule schedule, int position) {
                // Tap order: a live row with a link plays directly; otherwise a row with replay
                // status 1 and a replay url fetches a link; anything else shows a no-data toast.
                if (schedule.isLive() && !MyApplication.getInstance().isBlank(schedule.getLink())) {
                    playSchedule(schedule, position);
                    return;
                }
                if (schedule.getReplayStatus() == 1 && !MyApplication.getInstance().isBlank(schedule.getReplayUrl())) {
                    requestReplay(schedule, position);
                    return;
                }
                ((BaseActivity) getActivity()).showToast(R.string.msg_replay_no_data);
            }
        });
        scrollToLiveSchedule();
    }

    /**
     * Plays the row's link after trimming it; the player is reset first so the old stream is
     * stopped.
     */
    final void playSchedule(ItemSchedule item, int position) {
        playerFragment.reset();
        playerFragment.setPlayLink(item.getLink().trim());

        // Live rows clear the highlight (-1) and other rows highlight their position; the list is
        // only redrawn while the tab is visible.
        if(isVisibleToUser) {
            if(item.isLive()) scheduleAdapter.setSelectedPosition(-1);
            else scheduleAdapter.setSelectedPosition(position);
            scheduleAdapter.notifyDataSetChanged();
        }

        playerFragment.setLiveFlag(item.isLive());
        playerFragment.play();
    }

    /**
     * Old items are removed first, because buildDateList only appends.
     */
    private void refreshDateList(Calendar calendar) {
        dateListLayout.removeAllViews();
        buildDateList(calendar);
    }

    /**
     * Sets the text and background colours of a date item for the selected and unselected states,
     * using the current theme index.
     */
    private void styleDateItem(View itemView, TextView textView) {
        // The first state matches unselected items and the second selected ones; selected text
        // uses the label colour on a status-colour background.
        int[][] states = new int[][]{new int[]{-android.R.attr.state_selected}, new int[]{android.R.attr.state_selected},};
        int[] colors = new int[]{Color.parseColor(ThemeConfig.scheduleStatusColors[ThemeConfig.previousIndex]), Color.parseColor(ThemeConfig.scheduleLabelColors[ThemeConfig.previousIndex]),};
        ColorStateList colorTextStateList = new ColorStateList(states, colors);
        textView.setTextColor(colorTextStateList);

        StateListDrawable backgroundStates = new StateListDrawable();
        GradientDrawable gnormal = new GradientDrawable();
        // Unselected items get a fully transparent background with the same 5 px corner radius as
        // selected ones.
        gnormal.setColor(Color.parseColor("#00000000"));
        gnormal.setCornerRadius(5);

        GradientDrawable gselected = new GradientDrawable();
        gselected.setColor(Color.parseColor(ThemeConfig.scheduleStatusColors[ThemeConfig.previousIndex]));
        gselected.setCornerRadius(5);

        backgroundStates.addState(new int[]{-android.R.attr.state_selected}, gnormal);
        backgroundStates.addState(new int[]{android.R.attr.state_selected}, gselected);
        itemView.setBackground(backgroundStates);
    }

    /**
     * Re-applies the themed state colours to each date item after a theme change; only the date
     * text view is restyled.
     */
    private void refreshDateViews() {
        if (dateListLayout == null) return;
        for (int i = 0; i < dateListLayout.getChildCount(); i++) {
            View view = dateListLayout.getChildAt(i);
            TextView textView = view.findViewById(R.id.textDate);
            styleDateItem(view, textView);
        }
    }

    private void requestReplay(ItemSchedule schedule, int position) {
        // Any earlier ApiHelper request is cancelled before the new one, and the loading overlay's
        // callback cancels it again whenever it reports isVisible as true.
        ApiHelper.cancelRequest();
        ((BaseActivity) getActivity()).showLoadingWaiting(true, new VisibilityCallback() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if(isVisible) ApiHelper.cancelRequest();
            }
        });
        // The callback keeps the row and position so the fetched link can be played for that row.
        ApiHelper.requestUrl(getActivity(), schedule.getReplayUrl().trim(), new PlayLinkCallback(schedule, position));
    }

    /**
     * Receives the replay link for one schedule row and plays it if the screen is still usable.
     */
    class PlayLinkCallback implements ResultCallback {

        private final ItemSchedule schedule;
        private final int position;

        PlayLinkCallback(ItemSchedule schedule, int position) {
            this.schedule = schedule;
            this.position = position;
        }

        @Override
        public void onResult(boolean isSuccess, final String message) {
            // When the tab is hidden or the fragment or activity is gone, only the loading overlay
            // is dismissed and the result is dropped.
            if (!isVisibleToUser || isDetached() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).dismissLoading();
                    }
                });
                return;
            }

            // The overlay is dismissed before the result is checked, so it closes on every path
            // that gets this far.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).dismissLoading();
                }
            });

            // On failure the message itself is shown as a toast.
            if (!isSuccess) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).showToastMessage(message);
                    }
                });
                return;
            }

            if (MyApplication.getInstance().isBlank(message)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                    }
                });
                return;
            }

            if (playerFragment == null) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fetched link is stored on the row, and playSchedule plays it; the row
                    // still fetches again on its next tap because it is not live.
                    schedule.setLink(message);
                    playSchedule(schedule, position);
                }
            });
        }

    }

    /**
     * Scrolls to the first row marked live; with none, the position is left as is. It needs
     * scheduleList and layoutManager, which showSchedule sets before calling it.
     */
    private void scrollToLiveSchedule() {
        int livePosition = -1;
        for (int i = 0; i < scheduleList.size(); i++) {
            ItemSchedule schedule = scheduleList.get(i);
            if (schedule.isLive()) {
                livePosition = i;
                break;
            }

        }
        if (livePosition != -1) layoutManager.scrollToPosition(livePosition);
    }

    /**
     * Applies the heading colour to the channel bar and the green colour to the compound drawables
     * of the left and right calendar texts.
     */
    private void applyChannelColors() {
        channelLayout.setBackgroundColor(Color.parseColor(ThemeConfig.headingColors[ThemeConfig.previousIndex]));
        int resId = ThemeConfig.calendarIcons[ThemeConfig.previousIndex];
        getContext().getResources().getDrawable(resId);
        // left, right button
        AppUtil.INSTANCE.tintCompoundDrawablesByColor(calendarLeft, ThemeConfig.greenColors[ThemeConfig.previousIndex]);
        AppUtil.INSTANCE.tintCompoundDrawablesByColor(calendarRight, ThemeConfig.greenColors[ThemeConfig.previousIndex]);
    }

    private void prepareChannelDialog() {
    }

    /**
     * Shows a message only while no schedule is listed, so errors during a refresh leave the
     * current list on screen.
     */
    private void showNotifyText(String message) {
        if (isDetached()) return;
        if (scheduleList != null && scheduleList.size() != 0) return;
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyText.setVisibility(View.VISIBLE);
                notifyText.setText(message);
            }
        });
    }

    private void applyCalendarColor() {
        String color = ThemeConfig.greenColors[ThemeConfig.previousIndex];
        calendarLeft.setTextColor(Color.parseColor(color));
    }

    /**
     * The dialog is built once, starting on today's date, and then reused.
     */
    private void showDatePicker() {
        if (datePickerDialog != null) {
            datePickerDialog.show();
            return;
        }
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int pickYear, int pickMonth, int pickDay) {
                // The choice is ignored unless the picker view is still shown.
                if (!datePicker.isShown()) return;
                // Only year, month and day are changed, so the time of day stays the current time.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, pickYear);
                calendar.set(Calendar.MONTH, pickMonth);
                calendar.set(Calendar.DAY_OF_MONTH, pickDay);
                // The old rows and the row highlight are cleared before loading, so the spinner
                // logic and the notice treat this as an empty list.
                if (scheduleList != null) scheduleList.clear();
                if (scheduleAdapter != null) scheduleAdapter.setSelectedPosition(-1);
                if (scheduleAdapter != null) scheduleAdapter.notifyDataSetChanged();
                // Sets selectedDate to the picked day and restarts the timer.
                updateDateHeader(calendar);
                // The strip is rebuilt as the picked day and the four days before it, with the
                // picked day selected.
                refreshDateList(calendar);
                loadSchedule();
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Nothing is shown once the activity is finishing or destroyed; an existing dialog is reused.
     */
    private void showChannelDialog() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
        if (channelDialog != null) {
            channelDialog.show();
            return;
        }
        prepareChannelDialog();
        channelDialog.show();
    }

    /**
     * Does nothing until readArguments has enabled the timer; otherwise it replaces any running
     * timer with one that first fires after 30 s and then every 30 s.
     */
    private void startRefreshTimer() {
        if (!isLoadScheduleTimer) return;
        // A cancelled Timer cannot be scheduled again, so a new one is created each time.
        if (refreshTimer != null) stopRefreshTimer();

        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks run on the Timer's own thread; once the fragment has no activity or is
                // detached the timer stops itself.
                if(getActivity() == null || isDetached()) stopRefreshTimer();
                else {
                    // Marks the request as an auto refresh, so it carries type=view, and
                    // loadSchedule drops it if a request is already running.
                    isAutoRefresh = true;
                    loadSchedule();
                }
            }
        }, 30000, 30000);
    }

    /**
     * Safe to call repeatedly; the field is set to null so startRefreshTimer creates a new timer.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            try {
                refreshTimer.cancel();
                refreshTimer.purge();
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshTimer = null;
        }
    }

    public void setTabTag(String tag){
        this.tabTag = tag;
    }

    /**
     * Returns null until setupPlayer has run.
     */
    public PlayerFragment getPlayer() {
        return playerFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs deferred setup registered by onTabShown when the tab was shown before this view was
        // created.
        if (onReadyListener != null) onReadyListener.onClick();
    }

    /**
     * The first call sets isTabSelected and, after 200 ms, binds the views and reads the
     * arguments. Later calls retry setup when it never finished and at least 6 s have passed since
     * lastOpenTime; otherwise they resume playback.
     */
    public void onTabShown() {
        isVisibleToUser = true;
        if (!isTabSelected) {
            isTabSelected = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without a view yet, the same steps are stored for onViewCreated instead of
                    // running now.
                    if (rootView == null) {
                        setOnReadyListener(new ClickCallback() {
                            @Override
                            public void onClick() {
                                bindViews();
                                readArguments();
                                ApiHelper.loading = false;
                            }
                        });
                    } else {
                        bindViews();
                        readArguments();
                        ApiHelper.loading = false;
                    }
                }
            }, 200);
            return;
        }

        // With lastOpenTime still 0 the elapsed time stays 0, so the call goes to resumePlayback,
        // which restarts setup when no player was set up.
        long elapsedTime = 0;
        if (lastOpenTime > 0) {
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            elapsedTime = calendar.getTimeInMillis() - lastOpenTime;
        }
        // Example: shown again 10 s after opening with channels still null, readArguments is run
        // again; shown again after 3 s, resumePlayback runs instead.
        if (elapsedTime >= 6000) {
            if (channels == null || channels.size() == 0) {
                readArguments();
            } else
                resumePlayback();
        } else
            resumePlayback();
    }

    /**
     * Resets the player and reloads the schedule for the chosen channel. Picking the current
     * channel keeps playLink, pauses the player, stops the timer and shows the spinner in place of
     * the list; any other channel clears playLink so the next reply chooses and starts a new
     * stream.
     */
    public void onChannelSelected(ItemChannel channel, int position) {
        if (playerFragment != null) {
            playerFragment.setLiveFlag(true);
            playerFragment.reset();
            playerFragment.clearPlayer();
        }
        // re-select current channel
        if (currentChannel != null && currentChannel.getId() == channel.getId()) {
            if (!MyApplication.getInstance().isBlank(playLink) && playerFragment != null) {
                playerFragment.pause();
            }
            channel.setSubtitle(playLink);
            stopRefreshTimer();
            scheduleRecycler.setVisibility(View.GONE);
            scheduleProgress.setVisibility(View.VISIBLE);
        } else playLink = "";
        // Marking the tab visible lets the reply start playback and lets playSchedule update
        // highlights.
        setVisibleFlag(true);
        currentChannel = channel;
        Logger.log("TVFragment_A", "linkPlay = " + playLink);
        if (channelAdapter != null) {
            channelAdapter.setSelectedPosition(position);
            channelAdapter.notifyDataSetChanged();
        }
        // Manual selection is not an auto refresh, so this request has no type=view.
        isAutoRefresh = false;
        // A refresh still running for the old channel is dropped, so its reply is not taken for this one.
        if (requestService != null) requestService.cancel();
        // Cleared by hand so the loadSchedule call below is not dropped by its own isLoading
        // guard.
        isLoading = false;
        loadSchedule();
    }

    public void setPlayerFlag(boolean flag) {
        if (playerFragment != null) playerFragment.setPlayerActive(flag);
    }

    public void setVisibleFlag(boolean flag) {
        this.isVisibleToUser = flag;
    }

    /**
     * Stops playback and the refresh timer when the tab leaves the screen; the visibility flag is
     * cleared first either way.
     */
    public void onTabHidden() {
        isVisibleToUser = false;
        if (playerFragment == null) return;
        playerFragment.stopPlayer();
        stopRefreshTimer();
    }

    public boolean isTabSelectedFlag() {
        return isTabSelected;
    }

    public void setOnReadyListener(ClickCallback callback) {
        this.onReadyListener = callback;
    }

    /**
     * Plays a news item in the same player as a non-live stream and removes the channel highlight
     * by selecting -1.
     */
    public void playNews(ItemNews item) {
        if (playerFragment == null) return;
        if (channelAdapter != null) {
            channelAdapter.setSelectedPosition(-1);
            channelAdapter.notifyDataSetChanged();
        }
        playerFragment.reset();

        playerFragment.setLiveFlag(false);
        playerFragment.setThumbnail("");
        playerFragment.setPlayLink(item.getLink());
        playerFragment.setStreamType(item.getType());

        playerFragment.play();
    }

    /**
     * Brings the tab back after it was hidden: prepares the player and restarts the refresh timer.
     */
    public void resumePlayback() {
        // A zero height means setupPlayer never ran, so the first-time setup path of onTabShown is
        // run again.
        if (playerHeight == 0) {
            isTabSelected = false;
            onTabShown();
            return;
        }
        isVisibleToUser = true;
        playerReady = true;
        if (playerFragment == null) return;

        playerFragment.setTabSelected(isTabSelected);
        // With a known link the stream is prepared and then paused, not played.
        if (!MyApplication.getInstance().isBlank(playLink)) {
            playerFragment.prepare();
            playerFragment.pause();
        }
        // prepareAudio is called whether or not a link is known.
        playerFragment.prepareAudio();
        startRefreshTimer();
    }

    /**
     * Re-applies the theme colours to spinners, date strip, schedule rows, calendar texts and
     * background; before the view exists it does nothing.
     */
    public void refreshTheme() {
        if (rootView == null) return;
        if (progressBar != null) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
            scheduleProgress.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
        }
        applyDateTheme();
        refreshDateViews();

        if (scheduleAdapter != null) scheduleAdapter.notifyDataSetChanged();
        if (calendarLeft != null) {
            applyCalendarColor();
            applyChannelColors();
        }
        ((BaseActivity) getActivity()).applyBackgroundColor(rootView);
    }

}
