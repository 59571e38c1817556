/*
 * Wraps one ExoPlayer instance for this screen. The player is built lazily on the first prepare().
 * The wanted link (playLink) is compared with the one loaded (loadedLink), so prepare() reloads
 * only when the link changed or the player went idle. play() adds the active check and starts
 * playback. The listener keeps a thread-readable playing flag and the app session's playing state,
 * and redraws the play and quality buttons. Hosts steer it with setters, setPlayerActive,
 * stopPlayer, reset and release. Lifecycle callbacks pause it on onPause, resume it on onResume
 * only if it was playing, and release it with the view.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

import app.callback.PagerCallback;
import app.callback.ScrollCallback;
import app.callback.SimpleParamCallback;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemSimpleParam;

/**
 * ExoPlayer screen for one stream at a time (video, audio, live TV and radio). The stream comes
 * in the "result" argument or through setPlayLink; play() (re)loads it when it changed.
 */
public class PlayerFragment extends Fragment {

    /**
     * Null until buildPlayer runs and again after release().
     */
    private ExoPlayer player;
    private StyledPlayerView playerView;
    private ImageView thumbnailView, playButton;
    private TextView titleText, qualityButton, notifyText;

    /**
     * playLink is the stream wanted. loadedLink is the one in the player; it is set to null after
     * an error, reset or release, which forces the next prepare() to load again.
     */
    private String playLink = "", loadedLink, youtubeUrl = "", thumbnail = "", title = "", streamType = "";
    private String tabTag;
    /**
     * Quality choices for the stream; selectedParam is the index shown as chosen in the dialog.
     */
    private ArrayList<ItemSimpleParam> params;
    private int selectedParam = 0;
    /**
     * Milliseconds to start from on the next load. It is saved by stopPlayer, release and a
     * quality switch, and set by seekTo.
     */
    private long startPosition = 0;
    /**
     * Automatic start at view creation needs runPlay, a link, tabSelected, playWhenReady and
     * autoPlay all true.
     */
    private boolean audioMode, liveStream, tabSelected, runPlay, playWhenReady = true, autoPlay = true;
    /**
     * active is cleared by setPlayerActive(false) and set again in onResume. resumeOnResume
     * records whether playback was wanted when onPause ran.
     */
    private boolean active = true, hideTimebar, showCloseButton, resumeOnResume;
    // Kept by the listener: hosts ask isPlaying() from their reply threads, where ExoPlayer may not be touched.
    private volatile boolean playing;

    private PagerCallback pagerCallback;
    private ScrollCallback scrollCallback;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            playing = isPlaying;
            // The app session is told too, so other screens can see that something is playing.
            MyApplication.getInstance().getSession().setPlaying(isPlaying);
            updateOverlay();
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // At the end of an item the feed moves on to the next one.
            if (state == Player.STATE_ENDED && pagerCallback != null) pagerCallback.onPagePrevious();
            updateOverlay();
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            Logger.log("PlayerFragment_" + tabTag, "error " + error.getErrorCodeName() + " on " + loadedLink);
            // Clearing the loaded link makes the next play() load the stream again instead of
            // reusing the failed one.
            loadedLink = null;
            if (notifyText != null) notifyText.setVisibility(View.VISIBLE);
            updateOverlay();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults, and the host supplies the stream later
        // through the setters.
        if (args == null) return;
        playLink = valueOf(args.getString("result"));
        youtubeUrl = valueOf(args.getString("YOUTUBE_URL"));
        streamType = valueOf(args.getString("type"));
        thumbnail = valueOf(args.getString("IMAGE"));
        tabSelected = args.getBoolean("isTabSelected");
        runPlay = args.getBoolean("IS_RUN_PLAY");
        liveStream = args.getBoolean("isLiveStream");
        startPosition = args.getLong("TIME_START_POSITION");
        // Either flag turns on audio mode, which shows the artwork and title over the player.
        audioMode = args.getBoolean("IS_AUDIO") || args.getBoolean("IS_TAB_RADIO");
        // Used only in log tags. For example, TAB_TAG "radio" with no TAB_POSITION gives
        // "radio_-1".
        tabTag = args.getString("TAB_TAG") + "_" + args.getInt("TAB_POSITION", -1);
        // A missing flag counts as true, so playback starts automatically unless the host turns it
        // off.
        playWhenReady = args.getBoolean("PLAY_WHEN_READY", true);
        hideTimebar = args.getBoolean("IS_HIDE_PLAYER_TIMEBAR");
        showCloseButton = args.getBoolean("IS_SHOW_CLOSE_BUTTON");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        Bundle args = getArguments();
        // Only a positive height overrides the layout's own size.
        if (args != null && args.getInt("FRAME_PLAYER_HEIGHT") > 0) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, args.getInt("FRAME_PLAYER_HEIGHT")));
        }
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playerView = view.findViewById(R.id.playerView);
        titleText = view.findViewById(R.id.textTitle);
        qualityButton = view.findViewById(R.id.buttonQuality);
        notifyText = view.findViewById(R.id.textNotify);
        playButton = view.findViewById(R.id.buttonPlay);
        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        // The artwork sits in the player's overlay frame and fills it, covering the video surface
        // for audio streams.
        thumbnailView = new ImageView(requireContext());
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        playerView.getOverlayFrameLayout().addView(thumbnailView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        if (showCloseButton) {
            View closeButton = view.findViewById(R.id.buttonClose);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(v -> {
                if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).closePanelFragments();
            });
        }

        playButton.setOnClickListener(v -> {
            // Without a direct link the button opens the YouTube URL instead, if there is one.
            if (MyApplication.getInstance().isBlank(playLink)) openYoutube();
            else play();
        });
        qualityButton.setOnClickListener(v -> showQualityDialog());
        // Only mostly vertical flings count. For example, velocityY -3000 and velocityX 500 is an
        // upward fling and calls onScrollUp.
        final GestureDetector detector = new GestureDetector(requireContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (scrollCallback == null || Math.abs(velocityY) <= Math.abs(velocityX)) return false;
                if (velocityY < 0) scrollCallback.onScrollUp();
                else scrollCallback.onScrollDown();
                return true;
            }
        });
        playerView.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            // Returning false lets the player view still handle the touch, so its controls keep
            // working.
            return false;
        });

        // Runs now because thumbnailView and titleText only exist from this point.
        prepareAudio();
        applyTimebar();
        // The stream is loaded even when it is not started, so a later play() begins without a
        // reload.
        if (runPlay && !MyApplication.getInstance().isBlank(playLink)) {
            prepare();
            if (tabSelected && playWhenReady && autoPlay) play();
        }
        updateOverlay();
    }

    /**
     * Nulls become empty strings, so every link and text field can be compared and checked for
     * blankness without a null check.
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    private void buildPlayer() {
        // At most one player exists; a second call, or a call after detaching, does nothing.
        if (player != null || getContext() == null) return;
        player = new ExoPlayer.Builder(requireContext()).build();
        player.addListener(playerListener);
        // playerView is null before onViewCreated, so a player built earlier is only attached
        // later if a caller does that.
        if (playerView != null) playerView.setPlayer(player);
    }

    private MediaSource buildMediaSource(String link) {
        // HTTP requests carry the app's user agent and may follow redirects between http and
        // https.
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(requireContext(),
                new DefaultHttpDataSource.Factory().setUserAgent(MyApplication.getInstance().getUserAgent())
                        .setAllowCrossProtocolRedirects(true));
        MediaItem mediaItem = MediaItem.fromUri(link);
        // A URI that ExoPlayer recognises as HLS, such as one ending in .m3u8, gets the HLS
        // source; everything else goes to the default factory.
        if (Util.inferContentType(Uri.parse(link)) == C.CONTENT_TYPE_HLS) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
        return new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(mediaItem);
    }

    /** Hides the time bar and seek buttons for live streams or when the host asks for it. */
    private void applyTimebar() {
        if (playerView == null) return;
        boolean hide = hideTimebar || liveStream;
        View timeBar = playerView.findViewById(R.id.exo_progress);
        if (timeBar != null) timeBar.setVisibility(hide ? View.GONE : View.VISIBLE);
        playerView.setShowFastForwardButton(!hide);
        playerView.setShowRewindButton(!hide);
    }

    private void updateOverlay() {
        if (playButton == null) return;
        // Ended counts as idle, so the play button returns after a stream finishes.
        boolean idle = player == null || player.getPlaybackState() == Player.STATE_IDLE
                || player.getPlaybackState() == Player.STATE_ENDED;
        boolean hasMedia = !MyApplication.getInstance().isBlank(playLink) || !MyApplication.getInstance().isBlank(youtubeUrl);
        // The play button shows only when something can be played, through a direct link or
        // YouTube.
        playButton.setVisibility(idle && hasMedia ? View.VISIBLE : View.GONE);
        // A single quality option does not need a chooser.
        qualityButton.setVisibility(params != null && params.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void openYoutube() {
        if (MyApplication.getInstance().isBlank(youtubeUrl)) return;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl)));
        } catch (ActivityNotFoundException e) {
            // A device with no app to open the link only logs the failure.
            e.printStackTrace();
        }
    }

    private void showQualityDialog() {
        if (!(getActivity() instanceof BaseActivity) || params == null) return;
        ((BaseActivity) getActivity()).showSimpleListDialog(getString(R.string.select_quality), params, selectedParam,
                new SimpleParamCallback() {
                    @Override
                    public void onParamSelected(ItemSimpleParam item, int position) {
                        selectedParam = position;
                        // The current position is kept before switching links. prepare() then sees
                        // a different link and reloads at that position.
                        startPosition = getCurrentPosition();
                        setPlayLink(item.getValue());
                        play();
                    }
                });
    }

    /**
     * Only stores the link; the stream changes at the next prepare() or play().
     */
    public void setPlayLink(String link) {
        playLink = valueOf(link);
    }

    public String getPlayLink() {
        return playLink;
    }

    public void setYoutubeUrl(String url) {
        youtubeUrl = valueOf(url);
    }

    public void setThumbnail(String image) {
        thumbnail = valueOf(image);
    }

    public void setAudioMode(boolean audio) {
        audioMode = audio;
        prepareAudio();
    }

    public void setTitle(String title) {
        this.title = valueOf(title);
        if (titleText != null) {
            titleText.setText(this.title);
            // The title is shown only in audio mode and only when it is not empty.
            titleText.setVisibility(audioMode && !this.title.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public void setStreamType(String type) {
        streamType = valueOf(type);
    }

    public void setParams(ArrayList<ItemSimpleParam> params) {
        this.params = params;
        // A new list starts at its first option.
        selectedParam = 0;
        updateOverlay();
    }

    public void setLiveFlag(boolean live) {
        liveStream = live;
        applyTimebar();
    }

    public void setTabSelected(boolean selected) {
        tabSelected = selected;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Turning autoplay off also pauses a stream that is already playing.
        if (!autoPlay && player != null) player.pause();
    }

    public void setScrollListener(ScrollCallback callback) {
        scrollCallback = callback;
    }

    public void setPagerCallback(PagerCallback callback) {
        pagerCallback = callback;
    }

    /** An inactive player (host paused) is paused and not resumed until active or resumed again. */
    public void setPlayerActive(boolean active) {
        this.active = active;
        // While inactive, play() refuses to start. onResume sets active back to true.
        if (!active) pause();
    }

    /** Shows the artwork (and title) over the player for audio streams and radio, hides it for video. */
    public void prepareAudio() {
        if (thumbnailView == null) return;
        // Radio shows its artwork even outside audio mode, but only when there is an image.
        boolean showImage = (audioMode || "radio".equals(streamType)) && !MyApplication.getInstance().isBlank(thumbnail);
        thumbnailView.setVisibility(showImage ? View.VISIBLE : View.GONE);
        if (showImage) MyApplication.getInstance().loadImage(requireContext(), thumbnailView, thumbnail);
        // Title visibility depends on audioMode, so it is worked out again here.
        setTitle(title);
    }

    /** Loads the current link into the player (when it is not loaded yet) without starting it. */
    public void prepare() {
        if (MyApplication.getInstance().isBlank(playLink) || getContext() == null) return;
        buildPlayer();
        // A stopped, failed or new player is idle, so it reloads even with the same link. A
        // playing or paused stream of the same link is left alone.
        if (!playLink.equals(loadedLink) || player.getPlaybackState() == Player.STATE_IDLE) {
            // prepare() never starts playback; play() does that afterwards.
            player.setPlayWhenReady(false);
            // A live stream, or a start at 0, begins at the stream's default position (the live edge).
            if (startPosition > 0 && !liveStream) player.setMediaSource(buildMediaSource(playLink), startPosition);
            else player.setMediaSource(buildMediaSource(playLink));
            player.prepare();
            loadedLink = playLink;
            if (notifyText != null) notifyText.setVisibility(View.GONE);
        }
        updateOverlay();
    }

    public void play() {
        prepare();
        // An inactive player stays prepared but silent.
        if (player == null || !active) return;
        // A finished stream is rewound, so play acts as replay.
        if (player.getPlaybackState() == Player.STATE_ENDED) player.seekToDefaultPosition();
        player.play();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    public boolean isPlaying() {
        // Reads the listener-kept flag instead of the player, so any thread may call it.
        return player != null && playing;
    }

    public void seekTo(long position) {
        startPosition = position;
        // If another link is loaded, or none, the position is only stored and used by the next
        // load.
        if (player != null && playLink.equals(loadedLink)) player.seekTo(position);
    }

    public long getCurrentPosition() {
        // Without a player, the last saved position is reported.
        return player != null ? player.getCurrentPosition() : startPosition;
    }

    /** Stops playback but keeps the position, so getCurrentPosition still reports where it was. */
    public void stopPlayer() {
        if (player == null) return;
        startPosition = player.getCurrentPosition();
        player.setPlayWhenReady(false);
        // stop() leaves the player idle, so the next prepare() loads the link again from
        // startPosition.
        player.stop();
        updateOverlay();
    }

    public void resumePlayer() {
        // Resumes only for the selected tab of an active player that has a link.
        if (tabSelected && active && !MyApplication.getInstance().isBlank(playLink)) play();
    }

    /** Drops the loaded stream; the next play() starts the link again from the beginning. */
    public void reset() {
        startPosition = 0;
        loadedLink = null;
        if (player != null) {
            // With the media cleared and the position set to 0, the same link plays again from the
            // start.
            player.stop();
            player.clearMediaItems();
        }
        if (notifyText != null) notifyText.setVisibility(View.GONE);
        updateOverlay();
    }

    /** Clears the artwork and title of the previous channel. */
    public void clearPlayer() {
        thumbnail = "";
        title = "";
        // prepareAudio hides the artwork because thumbnail is now blank, and setTitle hides the
        // title.
        prepareAudio();
    }

    public void release() {
        if (player != null) {
            // The position is saved first, so a later prepare() continues from it.
            startPosition = player.getCurrentPosition();
            // The listener is removed before release so no late callback touches the player again.
            // The playing flags are cleared by hand.
            player.removeListener(playerListener);
            player.release();
            player = null;
            playing = false;
            MyApplication.getInstance().getSession().setPlaying(false);
        }
        loadedLink = null;
        if (playerView != null) playerView.setPlayer(null);
        updateOverlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembers whether playback was wanted, since pause() below turns that off.
        resumeOnResume = player != null && player.getPlayWhenReady();
        pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is in front again; playback continues only if it was running at onPause.
        active = true;
        // Only a player that was playing at onPause starts again.
        if (resumeOnResume && player != null) player.play();
        resumeOnResume = false;
    }

    @Override
    public void onDestroyView() {
        // The player is freed together with its views. A new view later builds a fresh player from
        // the saved position.
        release();
        super.onDestroyView();
    }
}
