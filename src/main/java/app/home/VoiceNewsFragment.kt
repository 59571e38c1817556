/*
 * Plays one entry from a list of audio links with ExoPlayer and lets the user switch entries from
 * a bottom dialog. After the view exists, loadVoiceList takes the list from the "result" argument,
 * shows the first entry on the select button and starts it with startPlayback. startPlayback
 * releases any player, builds a new one and its controls, and picks a media source type from the
 * link. Picking another entry in the dialog saves the current position, restarts playback at that
 * position with the new link, and starts playing. The player is paused in onPause and released in
 * onDestroy.
 */
package app.home

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.C.TYPE_DASH
import com.google.android.exoplayer2.C.TYPE_HLS
import com.google.android.exoplayer2.C.TYPE_OTHER
import com.google.android.exoplayer2.C.TYPE_SS
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import vn.galnodex.longan.R
import vn.galnodex.longan.model.ItemSimpleParam
import vn.galnodex.longan.util.AppDialog
import vn.galnodex.longan.util.ScreenSize
import app.adapter.SimpleParamAdapter
import app.resources.ids.ResourceIds

class VoiceNewsFragment : Fragment() {

    /**
     * Null until initPlayer runs, and null again after releasePlayer; every use goes through a
     * null check.
     */
    private var player: ExoPlayer? = null

    /**
     * Replaced on each startPlayback before buildMediaSource reads it, so buildMediaSource must
     * not run before that assignment.
     */
    lateinit var mediaDataSourceFactory : DataSource.Factory
    /**
     * Built on the first tap and then shown again on later taps, so the adapter keeps the last
     * marked row.
     */
    private var selectDialog: AppDialog? = null

    /**
     * Carried across a restart by startPlayback, which copies it before releasePlayer sets it back
     * to 0.
     */
    private var playbackPosition: Long = 0
    private var mediaLink = ""
    private var isAudio = true

    // Relies on the default callbacks of Player.Listener only
    class PlayerListener : Player.Listener {
    }

    var voiceList: ArrayList<ItemSimpleParam> = ArrayList()

    fun prepareViews() {

    }

    /**
     * The same settings are used for manifest and media requests: a fixed user-agent string, 45
     * 000 ms connect and read timeouts, and redirects allowed between http and https.
     */
    private fun createHttpDataSourceFactory(): DataSource.Factory {
        val userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/92.0.4515.131 Safari/537.36"
        return DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setConnectTimeoutMs(45 * 1000)
            .setReadTimeoutMs(45 * 1000)
            .setAllowCrossProtocolRedirects(true)
    }


    private fun buildMediaSource(uri: Uri, overrideExtension: String?): MediaSource {
        val baseHttpDataSourceFactory = createHttpDataSourceFactory()
        // With an empty extension the type is taken from the URI, so a link ending in ".m3u8"
        // gives TYPE_HLS and an ordinary file path gives TYPE_OTHER.
        val type = Util.inferContentType(uri, overrideExtension)
        val mediaItem = MediaItem.Builder().setUri(uri).build()
        val mediaSource = when (type) {
            TYPE_DASH -> {
                // For DASH and SmoothStreaming, segments come through mediaDataSourceFactory and
                // the manifest comes through the separate factory built above.
                DashMediaSource.Factory(
                    DefaultDashChunkSource.Factory(mediaDataSourceFactory), baseHttpDataSourceFactory
                ).createMediaSource(mediaItem)
            }
            TYPE_SS -> {
                SsMediaSource.Factory(
                    DefaultSsChunkSource.Factory(mediaDataSourceFactory), baseHttpDataSourceFactory
                ).createMediaSource(mediaItem)
            }
            TYPE_HLS -> {
                if(!isAudio) {
                    HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem)
                } else {
                    // Skips the H.264 video stream in TS segments, so only the other streams, such
                    // as audio, are extracted; true also exposes CEA-608 captions when they are
                    // not declared.
                    val extractorsFactory =
                            DefaultHlsExtractorFactory(DefaultTsPayloadReaderFactory.FLAG_IGNORE_H264_STREAM,
                                    true)
                    HlsMediaSource.Factory(this.mediaDataSourceFactory)
                            .setExtractorFactory(extractorsFactory)
                            .createMediaSource(mediaItem)

                }
            }
            TYPE_OTHER -> {
                ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem)
            }
            else -> {
                // Any other inferred type is still treated as HLS.
                HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem)
            }
        }
        return mediaSource
    }


    private fun onSelectVoiceClicked(view: View) {
        if( selectDialog != null ) {
            selectDialog?.show()
            return
        }

        // The lambda becomes the OnItemSelectListener and runs after the dialog has closed.
        selectDialog = showSelectDialog(getString(R.string.select_voice), voiceList, 0) { model, position ->
            requireView().findViewById<TextView>(ResourceIds.buttonSelectVoice).text = model.name ?: ""
            mediaLink = model.value
            // The current position is kept, so the new entry starts where the old one was; for
            // example, a switch at 30 000 ms resumes the new link at 30 000 ms.
            playbackPosition = player?.currentPosition ?: 0
            startPlayback()
            // Needed because initPlayer leaves playWhenReady false.
            player?.playWhenReady = true
        }
    }

    private fun initPlayer() {

        // Adaptive selection lets the selector change track quality during playback.
        val trackSelector = DefaultTrackSelector(requireActivity(), AdaptiveTrackSelection.Factory())

        val renderersFactory = DefaultRenderersFactory( requireActivity() )
        player = ExoPlayer.Builder(requireActivity(), renderersFactory)
            .setTrackSelector(trackSelector)
            .build()
            .apply {
                // Listeners
                addListener(PlayerListener())
            }


        // With a timeout of 0 and hide-on-touch off, the controls stay visible and are not hidden
        // automatically.
        requireView().findViewById<PlayerView>(ResourceIds.playerView).apply {
            useController = true
            showController()
            setControllerHideOnTouch(false)
            setControllerAutoShow(true)
            controllerShowTimeoutMs = 0
            player = this@VoiceNewsFragment.player
        }

        // Keeps prepare from starting playback, so loading the first entry only buffers it.
        player!!.playWhenReady = false
    }

    /**
     * Returns null and shows nothing when the list is null; otherwise it returns the dialog
     * already shown.
     */
    private fun showSelectDialog(title: String?, list: ArrayList<ItemSimpleParam>?, selectedPosition: Int, listener: SimpleParamAdapter.OnItemSelectListener?): AppDialog? {
        if( list == null ) {
            return null
        }

        val dialog = AppDialog(requireActivity())

        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        ScreenSize(requireActivity() )

        // Full width, height to fit content, anchored to the bottom of the screen, with its own
        // enter and exit animation.
        val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
        layoutParams.width = MATCH_PARENT
        layoutParams.height = WRAP_CONTENT
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.windowAnimations = R.style.DialogAnimationBottom

        dialog.window!!.attributes = layoutParams
        // Android accepts requestWindowFeature only before setContentView, so these two calls must
        // stay in this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.layout_simple_listview)

        dialog.window!!.setLayout(
                MATCH_PARENT,
                WRAP_CONTENT
        )

        val recyclerView = dialog.findViewById(R.id.recyclerView) as RecyclerView
        dialog.findViewById<TextView>(R.id.textTitle).text = title ?: ""
        recyclerView.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)

        val adapter = SimpleParamAdapter(requireActivity(), list)
        adapter.setSelectedPosition(selectedPosition)
        // Marks the chosen row and redraws the list before dismissing, so the next show of the
        // same dialog highlights this row.
        adapter.setOnItemSelectListener { model, i ->
            adapter.setSelectedPosition(i)
            adapter.notifyDataSetChanged()
            dialog.dismiss()
            listener?.onItemSelected(model, i)
        }
        recyclerView.adapter = adapter

        dialog.show()

        return dialog
    }

    fun setSelectButtonListener() {
        requireView().findViewById<TextView>(ResourceIds.buttonSelectVoice).setOnClickListener { view -> onSelectVoiceClicked(view) }
    }

    fun loadVoiceList() {
        // Returns early without starting playback when the argument is missing.
        val itemList = arguments?.getParcelableArrayList<ItemSimpleParam>("result")
        if( itemList == null ) {
            return
        }

        voiceList = itemList
        val model = itemList[0]
        requireView().findViewById<TextView>(ResourceIds.buttonSelectVoice).text = model.name ?: ""
        mediaLink = model.value
        startPlayback()
    }

    /**
     * Always tears down the current player and builds a new one, so every call starts from a fresh
     * ExoPlayer. The position is kept before releasePlayer clears it, for the seek below.
     */
    fun startPlayback() {
        val position = playbackPosition
        releasePlayer()
        if (player == null) {
            initPlayer()
        }

        mediaDataSourceFactory = createHttpDataSourceFactory()
        val uri = Uri.parse(mediaLink)
        // The empty extension makes the content type come from the link itself.
        val mediaSource = buildMediaSource(uri, "")
        // The seek comes before setMediaSource, and passing false stops that call from resetting
        // the position, so prepare starts at the saved position.
        player?.seekTo(position)
        player?.setMediaSource(mediaSource, false)
        player?.prepare()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_news, container, false)
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        // Pauses but keeps the player and its buffer; only onDestroy releases it.
        player?.playWhenReady = false
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        prepareViews()

        // Must run after the view exists, because it and startPlayback look up views with
        // requireView.
        loadVoiceList()
        setSelectButtonListener()

    }

    fun releasePlayer() {
        // player is set to null only after release returns, and startPlayback builds a new player
        // only when player is null.
        playbackPosition = 0
        try {
            player?.release()
            player = null
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


}
