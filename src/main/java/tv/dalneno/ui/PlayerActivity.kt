/*
 * Plays a drama's episodes in a Media3 ExoPlayer and runs the TV screen around it: an info card, a
 * grid of episodes split into ranges of 20, a subtitle picker, an error panel and a short flash
 * message. onCreate reads the episode lists, drama details and saved state from the intent, the
 * saved Bundle and SharedPreferences, then builds the views. onStart builds a new player with one
 * MediaItem per episode and seeks to the stored episode and position. onPause, onSaveInstanceState
 * and onStop write the player's position back into the same fields; onStop then releases the
 * player, so every method that needs it returns early while it is null. Keys go through
 * dispatchKeyEvent, which turns them into PlayerCommand values that stepEpisode, seekBy,
 * togglePlayPause and resumeOrAdvance carry out. A PlayTrace, plus PlaybackTelemetry when
 * Telemetry is enabled, records how each play request and resume turns out.
 */
package tv.dalneno.ui

import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.ConfigurationCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import animation.ViewTask
import backpress.BackPressCallback
import com.bumptech.glide.Glide
import com.google.gson.Gson
import databinding.ActivityPlayerBinding
import java.util.Locale
import kotlinx.coroutines.launch
import kotlin.math.abs
import tv.dalneno.R
import tv.dalneno.data.Analytics
import tv.dalneno.data.Drama
import tv.dalneno.data.PlayTrace
import tv.dalneno.data.PlaybackTelemetry
import tv.dalneno.data.SubtitleTrack
import tv.dalneno.data.Telemetry
import app.categories.search.AnimateViewRunnable
import app.categories.search.CallbackLambda
import app.categories.search.DramaDescriptionLoader
import app.categories.search.EpisodeAdapter
import app.categories.search.EpisodeClickListener
import app.categories.search.PlayerCommand
import app.categories.search.PlayerCallbackLambda
import app.categories.search.PlayerDelayedAction
import app.categories.search.PlayerEventListener
import app.categories.search.PlayerSettingsClickListener
import app.categories.search.PlayerTransitions
import app.categories.search.ScreenAction
import app.categories.search.SpacingDecoration
import app.categories.search.SubtitleChoice
import app.categories.search.SubtitleChoiceAdapter
import app.categories.search.SubtitleTrackListToken
import app.categories.search.TagViews
import app.categories.search.WatchProgressStore
import app.categories.search.WatchTimeTracker
import app.categories.search.WatchlistStore

class PlayerActivity : AppCompatActivity() {

    /**
     * Assigned once in onCreate. As a lateinit property, any read before that throws, so view code
     * must not run before onCreate.
     */
    lateinit var binding: ActivityPlayerBinding

    /**
     * Non-null only between onStart, which builds it, and onStop, which releases it and sets it
     * back to null.
     */
    @JvmField
    var player: ExoPlayer? = null
    /**
     * Comes from the "drama_id" extra and defaults to 0. Only values above 0 start the description
     * load and can mark the bookmark button as active.
     */
    @JvmField
    var dramaId = 0
    @JvmField
    var platform: String? = null
    @JvmField
    var coverUrl: String? = null
    /**
     * True only when the "drama_orientation" extra equals "landscape", ignoring case. It picks the
     * layout, the aspect preference key and the landscape key handling.
     */
    @JvmField
    var landscape = false
    @JvmField
    var description: String? = null
    /**
     * Each index here means the same episode in episodeUrls, episodeLabels, episodeIds and
     * episodeSubtitles. The other lists can be shorter than the URL list, so they are read with
     * getOrNull.
     */
    @JvmField
    var episodeUrls = arrayListOf<String>()
    var episodeLabels = arrayListOf<String>()
    /**
     * When the "episode_ids" extra is missing, onCreate fills this with a copy of the URLs, so
     * every episode still has an identity for its position key.
     */
    var episodeIds = arrayListOf<String>()
    /**
     * Holds one entry per JSON string in the "episode_subtitle_tracks" extra. A string that fails
     * to parse becomes an empty list, so later entries keep their index.
     */
    var episodeSubtitles: List<List<SubtitleTrack>> = emptyList()
    @JvmField
    var dramaTitle: String = ""
    /**
     * These three fields hold a snapshot of the player between lifecycle steps.
     * capturePlaybackState and onSaveInstanceState write them, and onStart reads them to rebuild
     * the player.
     */
    var episodeIndex = 0
    var positionMs = 0L
    var playWhenReady = true
    /**
     * While true, the play control shows as paused and resumeOrAdvance moves to the next episode
     * instead of resuming. Seeks and playEpisode set it back to false.
     */
    @JvmField
    var finished = false
    @JvmField
    var autoplayEnabled = true
    /**
     * An index into both the three resize modes in applyResizeMode and the three aspect labels in
     * updateControlLabels. It is capped at 2 when loaded.
     */
    @JvmField
    var aspectMode = 0
    /**
     * An index into playbackSpeeds. The default of 1 means 1x. A stored value is coerced into the
     * valid range, so 7 becomes 4, which is 2x.
     */
    @JvmField
    var speedIndex = 1
    @JvmField
    val playbackSpeeds = floatArrayOf(0.75f, 1f, 1.25f, 1.5f, 2f)

    lateinit var episodeAdapter: EpisodeAdapter
    lateinit var subtitleAdapter: SubtitleChoiceAdapter
    @JvmField
    var dramaTags: List<String> = emptyList()
    /**
     * The lazy delegate creates the preferences object on first access, which happens during
     * onCreate.
     */
    @Suppress("UNCHECKED_CAST")
    val preferences: SharedPreferences by lazy(ScreenAction(8, this) as () -> SharedPreferences)
    /**
     * Runs all delayed tasks on the main thread. onStop removes every callback and message, so no
     * task outlives the player.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the key codes whose ACTION_DOWN this activity consumed. dispatchKeyEvent then swallows
     * the matching ACTION_UP. The set is cleared in onStop.
     */
    val pressedKeys = linkedSetOf<Int>()
    /**
     * A copy of the "subtitle_language" preference taken in onCreate, "auto" when unset.
     */
    var subtitleLanguage: String = "auto"
    /**
     * Collects watched time per episode index. Each save removes that episode's total from
     * watchTracker.totals, so a stretch of time is reported only once.
     */
    @JvmField
    val watchTracker = WatchTimeTracker()
    /**
     * An episode index in this set is never reported as skipped by markEpisodeCompleted.
     */
    @JvmField
    val countedEpisodes = linkedSetOf<Int>()
    @JvmField
    var lastPositionSaveMs = 0L
    /**
     * Holds the "preferred:detected" pair of the last subtitle fallback toast, so the same toast
     * is not shown again until the pair changes.
     */
    var lastNoticeKey: String? = null
    /**
     * Built in onStart only when Telemetry.enabled is set. onStop closes it and sets it to null.
     */
    internal var telemetry: PlaybackTelemetry? = null
    var playTrace: PlayTrace? = null
    /**
     * True once a trace was restored from saved state or onStart has run. onStart uses it to
     * choose the lifecycle_restore branch over a fresh trace.
     */
    var hasPlayTrace = false
    /**
     * Makes sure reportResumeResult emits at most one resume_result per onStart. onStart resets it
     * to false.
     */
    var resumeHandled = false
    var requestedAtMs = 0L
    /**
     * The episode index and position that onStart asked for. reportResumeResult compares the
     * player's actual state with these.
     */
    var expectedEpisode = 0
    var expectedPositionMs = 0L
    /**
     * onStart posts it for whatever is left of a 60 s window after the request. reportResumeResult
     * removes it.
     */
    val resumeTimeoutTask = PlayerDelayedAction(this, 0)

    /**
     * showMessage posts hideMessageTask 1300 ms after a message. The 8000 ms auto-hide of the
     * controls uses hideControlsTask, and onStart posts refreshTask once.
     */
    val hideMessageTask = PlayerDelayedAction(this, 1)
    val hideControlsTask = PlayerDelayedAction(this, 2)
    val refreshTask = ViewTask(12, this)

    /**
     * Attached to each newly built player in onStart. The old player is released in onStop.
     */
    val playerListener = PlayerEventListener(1, this)

    /**
     * Builds the SharedPreferences key for an episode's resume position. For example, index 2 with
     * id "e3" gives "episode_position_e3". Indexes without an id all share one key.
     */
    fun episodePositionKey(index: Int): String =
        "episode_position_${episodeIds.getOrNull(index) ?: ""}"

    /**
     * Copies the live player's state into the snapshot fields, then persists the position. With no
     * player, the fields keep their last values.
     */
    fun capturePlaybackState() {
        player?.let { current ->
            episodeIndex = current.currentMediaItemIndex
            positionMs = current.currentPosition
            // A finished episode is stored as not playing, so onResume does not start it again.
            playWhenReady = current.playWhenReady && !finished
        }
        savePlaybackPosition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 34 and later, PlayerTransitions sets both the enter and exit transitions. Older
        // versions use overridePendingTransition, and only on a fresh start, not when the activity
        // is recreated.
        if (Build.VERSION.SDK_INT >= 34) {
            PlayerTransitions.applyEnterTransition(this)
            PlayerTransitions.applyExitTransition(this)
        } else if (savedInstanceState == null) {
            overridePendingTransition(R.anim.fade_in, R.anim.keep)
        }
        // Draws behind the system bars and hides them. A swipe shows them only for a short time.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Inflated with no parent. requireView throws with the resource name when an id is
        // missing, so a layout that does not match fails right at creation.
        val root = layoutInflater.inflate(R.layout.activity_player, null, false)
        fun <T : View> requireView(id: Int): T {
            val found: View? = ViewBindings.findChildViewById(root, id)
            @Suppress("UNCHECKED_CAST")
            return found as T?
                ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(id)))
        }
        val aspectButton = requireView<TextView>(R.id.btn_aspect)
        val autoplayButton = requireView<TextView>(R.id.btn_autoplay)
        val playButton = requireView<TextView>(R.id.btn_play)
        val speedButton = requireView<TextView>(R.id.btn_speed)
        val bookmarkButton = requireView<TextView>(R.id.btn_bookmark)
        val metaText = requireView<TextView>(R.id.drama_meta)
        val descriptionText = requireView<TextView>(R.id.drama_desc)
        val titleText = requireView<TextView>(R.id.drama_title)
        val episodeGrid = requireView<RecyclerView>(R.id.episode_grid)
        val episodeRanges = requireView<LinearLayout>(R.id.episode_ranges)
        val episodeProgress = requireView<TextView>(R.id.episode_progress)
        val errorBack = requireView<TextView>(R.id.error_back)
        val errorRetry = requireView<TextView>(R.id.error_retry)
        val errorPanel = requireView<LinearLayout>(R.id.error_panel)
        val flashMessage = requireView<TextView>(R.id.flash_message)
        val frameOverlay = requireView<LinearLayout>(R.id.frame_overlay)
        val framePaused = requireView<TextView>(R.id.frame_paused)
        val frameTitle = requireView<LinearLayout>(R.id.frame_title)
        val backdrop = requireView<ImageView>(R.id.player_backdrop)
        val badges = requireView<LinearLayout>(R.id.player_badges)
        val dim = requireView<View>(R.id.player_dim)
        val info = requireView<LinearLayout>(R.id.player_info)
        val scrim = requireView<View>(R.id.player_scrim)
        val surface = requireView<FrameLayout>(R.id.player_surface)
        val playerView = requireView<PlayerView>(R.id.player_view)
        val progressBar = requireView<ProgressBar>(R.id.progress_bar)
        val replayButton = requireView<TextView>(R.id.replay_button)
        val subtitleClose = requireView<TextView>(R.id.subtitle_close)
        val subtitleList = requireView<RecyclerView>(R.id.subtitle_list)
        val subtitlePanel = requireView<LinearLayout>(R.id.subtitle_panel)
        val durationText = requireView<TextView>(R.id.time_duration)
        val positionText = requireView<TextView>(R.id.time_position)
        val videoFrame = requireView<FrameLayout>(R.id.video_frame)
        // The binding object is filled field by field with the views found above. Every other
        // method reaches its views through it.
        binding = ActivityPlayerBinding().also {
            it.root = root as FrameLayout
            it.btnAspect = aspectButton
            it.btnAutoplay = autoplayButton
            it.btnPlay = playButton
            it.btnSpeed = speedButton
            it.btnBookmark = bookmarkButton
            it.dramaMeta = metaText
            it.dramaDesc = descriptionText
            it.dramaTitle = titleText
            it.episodeGrid = episodeGrid
            it.episodeRanges = episodeRanges
            it.episodeProgress = episodeProgress
            it.errorBack = errorBack
            it.errorRetry = errorRetry
            it.errorPanel = errorPanel
            it.flashMessage = flashMessage
            it.frameOverlay = frameOverlay
            it.framePaused = framePaused
            it.frameTitle = frameTitle
            it.playerBackdrop = backdrop
            it.playerBadges = badges
            it.playerDim = dim
            it.playerInfo = info
            it.playerScrim = scrim
            it.playerSurface = surface
            it.playerView = playerView
            it.progressBar = progressBar
            it.replayButton = replayButton
            it.subtitleClose = subtitleClose
            it.subtitleList = subtitleList
            it.subtitlePanel = subtitlePanel
            it.timeDuration = durationText
            it.timePosition = positionText
            it.videoFrame = videoFrame
        }
        setContentView(binding.root)

        episodeUrls = intent.getStringArrayListExtra("episode_urls") ?: arrayListOf()
        episodeLabels = intent.getStringArrayListExtra("episode_labels") ?: arrayListOf()
        episodeIds = intent.getStringArrayListExtra("episode_ids") ?: ArrayList(episodeUrls)
        // The Gson token type lets each JSON string decode into a List<SubtitleTrack>.
        val subtitleType = SubtitleTrackListToken().type
        episodeSubtitles = (intent.getStringArrayListExtra("episode_subtitle_tracks") ?: arrayListOf()).map { json ->
            @Suppress("UNCHECKED_CAST")
            runCatching { Gson().fromJson(json, subtitleType) as List<SubtitleTrack> }.getOrDefault(emptyList())
        }
        dramaTitle = intent.getStringExtra("drama_title").orEmpty()
        platform = intent.getStringExtra("drama_platform")
        dramaId = intent.getIntExtra("drama_id", 0)
        coverUrl = intent.getStringExtra("drama_cover")
        dramaTags = intent.getStringArrayListExtra("drama_tags") ?: emptyList()
        landscape = "landscape".equals(intent.getStringExtra("drama_orientation"), ignoreCase = true)
        description = intent.getStringExtra("drama_desc")
        // Must come before the Analytics.track call for player_open below.
        Analytics.initialize(this)
        // The saved "index" takes priority over the "episode_index" extra. The value is capped at
        // the last valid index, so 30 episodes and a requested index of 45 give 29. An empty list
        // gives a cap of 0.
        episodeIndex = (savedInstanceState?.getInt("index") ?: intent.getIntExtra("episode_index", 0))
            .coerceAtMost((episodeUrls.size - 1).coerceAtLeast(0))
        // Order of precedence: the saved Bundle, then the "start_position_ms" extra, then the
        // stored position for that episode, then 0.
        positionMs = savedInstanceState?.getLong("position")
            ?: if (intent.hasExtra("start_position_ms")) intent.getLongExtra("start_position_ms", 0L)
            else preferences.getLong(episodePositionKey(episodeIndex), 0L)
        Analytics.track("player_open", mapOf("drama_id" to dramaId, "episode" to episodeNumberAt(episodeIndex)))
        // A trace kept across recreation is restored from JSON. If parsing fails, it becomes null,
        // as if none had been kept.
        playTrace = savedInstanceState?.getString("retained_play_trace")?.let {
            runCatching { Gson().fromJson(it, PlayTrace::class.java) }.getOrNull()
        }
        hasPlayTrace = playTrace != null
        playWhenReady = savedInstanceState?.getBoolean("playing") ?: true
        finished = savedInstanceState?.getBoolean("finished") ?: false
        autoplayEnabled = preferences.getBoolean("autoplay", true)
        // Landscape and portrait dramas each keep their own stored aspect mode.
        aspectMode = preferences.getInt(if (landscape) "aspect_landscape" else "aspect_portrait", 0)
            .coerceAtMost(2)
        speedIndex = preferences.getInt("speed", 1).coerceIn(playbackSpeeds.indices)
        subtitleLanguage = preferences.getString("subtitle_language", "auto") ?: "auto"

        binding.dramaTitle.text = dramaTitle
        Glide.with(this).load(coverUrl).centerCrop().into(binding.playerBackdrop)
        // Joins the platform name, when it is not blank, and the pluralized episode count with " ·
        // ". A blank platform leaves only the count.
        binding.dramaMeta.text = listOfNotNull(
            platform?.takeIf { !it.isBlank() },
            resources.getQuantityString(R.plurals.episode_count, episodeUrls.size, episodeUrls.size)
        ).joinToString(" · ")
        binding.dramaDesc.text = description.orEmpty()
        binding.dramaDesc.visibility = if (description.isNullOrBlank()) View.GONE else View.VISIBLE
        // The description is loaded in the background only when none was passed and the drama has
        // a real id.
        if (description.isNullOrBlank() && dramaId > 0) {
            lifecycleScope.launch { DramaDescriptionLoader(this@PlayerActivity).load() }
        }
        TagViews.addTags(
            binding.playerBadges,
            Drama(dramaId, dramaTitle, tags = dramaTags),
            label = platform
        )
        applyLayoutForOrientation()

        // Gives each of these controls the same 1.06 focus scale.
        listOf(
            binding.btnPlay, binding.btnSpeed, binding.btnAspect, binding.btnAutoplay, binding.btnBookmark, binding.replayButton,
            binding.errorRetry, binding.errorBack, binding.subtitleClose
        ).forEach { TagViews.setFocusScale(it as TextView, 1.06f) }
        binding.videoFrame.isFocusable = true
        // Each control gets a PlayerSettingsClickListener that differs only in the number passed,
        // from 0 to 9.
        binding.videoFrame.setOnClickListener(PlayerSettingsClickListener(this, 0))
        binding.btnPlay.setOnClickListener(PlayerSettingsClickListener(this, 1))
        binding.btnSpeed.setOnClickListener(PlayerSettingsClickListener(this, 2))
        binding.btnAspect.setOnClickListener(PlayerSettingsClickListener(this, 3))
        binding.btnAutoplay.setOnClickListener(PlayerSettingsClickListener(this, 4))
        binding.btnBookmark.setOnClickListener(PlayerSettingsClickListener(this, 5))
        binding.subtitleClose.setOnClickListener(PlayerSettingsClickListener(this, 6))
        binding.replayButton.setOnClickListener(PlayerSettingsClickListener(this, 7))
        binding.errorRetry.setOnClickListener(PlayerSettingsClickListener(this, 8))
        binding.errorBack.setOnClickListener(PlayerSettingsClickListener(this, 9))
        episodeAdapter = EpisodeAdapter(episodeUrls.size, PlayerCallbackLambda(0, this))
        // Old range buttons are removed from both the layout and the list before new ones are
        // built.
        binding.episodeRanges.removeAllViews()
        episodeRangeButtons.clear()
        ((episodeUrls.size + 19) / 20).also { ranges ->
            for (range in 0 until ranges) {
                val start = range * 20
                val end = minOf(episodeUrls.size, start + 20)
                val button = TextView(this)
                val height = button.resources.getDimensionPixelSize(R.dimen.episode_range_height)
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)
                // The margin goes only between buttons, not before the first one.
                if (range > 0) params.marginStart = button.resources.getDimensionPixelSize(R.dimen.episode_range_margin)
                button.layoutParams = params
                button.background = getDrawable(R.drawable.episode_num)
                button.setTextColor(getColorStateList(R.color.episode_text))
                button.gravity = Gravity.CENTER
                button.setPadding(
                    button.resources.getDimensionPixelSize(R.dimen.episode_range_padding),
                    0,
                    button.resources.getDimensionPixelSize(R.dimen.episode_range_padding),
                    0
                )
                button.textSize = 11f
                button.isFocusable = true
                button.isClickable = true
                button.text = getString(R.string.episode_range_label, start + 1, end)
                button.contentDescription = button.text
                // Each button's listener receives the range number and the index of its first
                // episode.
                button.setOnClickListener(EpisodeClickListener(this, range, start))
                episodeRangeButtons += button
                binding.episodeRanges.addView(button)
            }
        }
        // Highlights the range that holds the current episode. For example, index 27 falls in
        // range 1.
        highlightEpisodeRange(episodeIndex / 20)
        // Uses at most 5 columns and at least 1. Three episodes give 3 columns, and an empty list
        // still gives 1.
        binding.episodeGrid.setLayoutManager(GridLayoutManager(this, minOf(5, episodeUrls.size.coerceAtLeast(1))))
        // With no item animator, rows do not animate when setCurrent changes which episode is
        // marked.
        binding.episodeGrid.setItemAnimator(null)
        binding.episodeGrid.setAdapter(episodeAdapter)
        // The 5 passed here matches the maximum column count of the grid.
        binding.episodeGrid.addItemDecoration(SpacingDecoration(
            resources.getDimensionPixelSize(R.dimen.player_panel_spacing),
            5
        ))

        // The subtitle list starts empty. refreshSubtitleOptions fills it once a player exists.
        subtitleAdapter = SubtitleChoiceAdapter(PlayerCallbackLambda(1, this))
        binding.subtitleList.setLayoutManager(LinearLayoutManager(this))
        binding.subtitleList.setAdapter(subtitleAdapter)

        updateControlLabels()
        // Tied to this activity's lifecycle, so the back callback is removed when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 4))
    }

    override fun onStart() {
        super.onStart()
        // With no episodes the activity closes before any player is built.
        if (episodeUrls.isEmpty()) {
            finish()
            return
        }
        hideErrorPanel()
        // A new player is built on every onStart, because onStop releases the previous one.
        val builder = ExoPlayer.Builder(this)
        val audioAttributes = AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).setUsage(C.USAGE_MEDIA).build()
        // The true flag lets the player handle audio focus on its own.
        builder.setAudioAttributes(audioAttributes, true)
        // Pauses when the audio output becomes noisy, such as when headphones are unplugged.
        builder.setHandleAudioBecomingNoisy(true)
        val current = builder.build()
        player = current
        binding.playerView.setPlayer(current)
        current.repeatMode = Player.REPEAT_MODE_OFF
        current.shuffleModeEnabled = false
        // The player pauses at the end of an item when autoplay is off or the next episode number
        // is not consecutive. With numbers [1, 2, 4], index 1 pauses because 4 is not 3.
        current.pauseAtEndOfMediaItems = !autoplayEnabled || isNumberingGapAfter(episodeIndex)
        // Changes only the speed and keeps the current pitch.
        current.playbackParameters = PlaybackParameters(playbackSpeeds[speedIndex], current.playbackParameters.pitch)
        // Runs before media items are set. The track groups are still empty then, so the fallback
        // toast in applySubtitlePreference cannot show here.
        applySubtitlePreference(current)
        applyResizeMode()
        // Builds one MediaItem per URL. The media id is the episode id or the URL, the title is
        // the drama, and the metadata subtitle is the episode label.
        val mediaItems = episodeUrls.mapIndexed { index, url ->
            val uri: Uri? = if (url == null) null else Uri.parse(url)
            val mediaId = episodeIds.getOrNull(index) ?: url
            val metadataBuilder = MediaMetadata.Builder()
            metadataBuilder.setTitle(dramaTitle)
            metadataBuilder.setSubtitle(episodeLabels.getOrNull(index))
            val metadata = metadataBuilder.build()
            // Tracks with blank URLs are dropped. "srt" or "subrip" formats get the SubRip MIME
            // type and every other format gets WebVTT. Language codes switch "_" to "-", so
            // "pt_BR" becomes "pt-BR".
            val subtitles = (episodeSubtitles.getOrNull(index) ?: emptyList())
                .filter { !it.url.isBlank() }
                .map { track ->
                    val subtitle = MediaItem.SubtitleConfiguration.Builder(Uri.parse(track.url))
                    val format = track.format.lowercase(Locale.US)
                    subtitle.setMimeType(
                        if (format == "srt" || format == "subrip") "application/x-subrip" else "text/vtt"
                    )
                    subtitle.setLanguage(track.languageCode.replace('_', '-'))
                    subtitle.setLabel(languageLabel(track.languageCode))
                    subtitle.setSelectionFlags(if (languageMatches(track.languageCode, "auto")) C.SELECTION_FLAG_DEFAULT else 0)
                    subtitle.setRoleFlags(C.ROLE_FLAG_SUBTITLE)
                    subtitle.build()
                }
            MediaItem.Builder().setMediaId(mediaId).setUri(uri).setMediaMetadata(metadata)
                .setSubtitleConfigurations(subtitles).build()
        }
        // Starts at the chosen episode. A negative stored position is clamped to 0.
        val startPosition = positionMs.coerceAtLeast(0)
        current.setMediaItems(mediaItems, episodeIndex, startPosition)
        current.addListener(playerListener)
        val launchTrace = intent.getStringExtra("play_trace")?.let {
            runCatching { Gson().fromJson(it, PlayTrace::class.java) }.getOrNull()
        }
        // A restored trace continues as lifecycle_restore and emits play_request, and a new
        // "unknown" trace is begun if neither trace is available. Otherwise a trace from the
        // launch intent is used as-is, or a new "direct" trace begins.
        val trace = when {
            hasPlayTrace ->
                (playTrace ?: launchTrace)?.continued("lifecycle_restore")
                    ?.also { continued -> continued.emit("play_request") }
                    ?: PlayTrace.begin(this, dramaId, "unknown", "lifecycle_restore")
            launchTrace != null -> launchTrace
            else -> PlayTrace.begin(this, dramaId, trigger = "direct")
        }
        playTrace = trace
        hasPlayTrace = true
        resumeHandled = false
        // These values are snapshotted for reportResumeResult, which checks the real outcome
        // against them.
        requestedAtMs = trace.requestedAt
        expectedEpisode = episodeIndex
        expectedPositionMs = positionMs
        // Only launches that carry "start_position_ms" count as resume attempts. resume_attempt is
        // emitted unless the caller says it already did so, but it is always emitted again after a
        // lifecycle restore.
        if (intent.hasExtra("start_position_ms")) {
            if (!intent.getBooleanExtra("resume_attempt_emitted", false) ||
                trace.trigger == "lifecycle_restore"
            ) {
                trace.emit(
                    "resume_attempt",
                    mapOf(
                        "expected_episode" to episodeNumberAt(episodeIndex),
                        "expected_position_ms" to positionMs
                    )
                )
            }
            // The deadline is 60 s from trace.requestedAt. A request made 15 s ago posts the task
            // 45 s from now, and one older than 60 s posts it at once.
            val waited = SystemClock.elapsedRealtime() - trace.requestedAt
            handler.postDelayed(resumeTimeoutTask, (60_000L - waited).coerceAtLeast(0))
        }
        telemetry = if (Telemetry.enabled) {
            PlaybackTelemetry(this, current, trace, CallbackLambda(this, 3, current) as (Int) -> Map<String, Any?>)
        } else {
            null
        }
        // The player is prepared first, then playWhenReady is applied from the restored or default
        // value.
        current.prepare()
        current.playWhenReady = playWhenReady
        // Brings the episode grid, the highlighted range and the subtitle choices in line with the
        // starting episode.
        episodeAdapter.setCurrent(episodeIndex)
        highlightEpisodeRange(episodeIndex / 20)
        binding.episodeGrid.scrollToPosition(episodeIndex)
        refreshSubtitleOptions()
        updateProgressUi()
        // Posted to the video frame so it runs after layout, and skipped while the subtitle panel
        // is open.
        if (!isSubtitlePanelShown()) binding.videoFrame.post(PlayerDelayedAction(this, 3))
        handler.post(refreshTask)
        handler.removeCallbacks(hideControlsTask)
        // In portrait the controls are forced visible. Landscape keeps its current state. Either
        // way, the auto-hide fires after 8 s.
        if (!landscape) setControlsHidden(false)
        handler.postDelayed(hideControlsTask, 8000)
    }

    override fun onPause() {
        // State is captured before pausing, so the saved playWhenReady reflects the user's choice
        // and not the forced false below.
        capturePlaybackState()
        player?.playWhenReady = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes only if it was playing, had not finished, and the panel checked by
        // isErrorPanelShown is hidden.
        if (playWhenReady && !finished && !isErrorPanelShown()) player?.playWhenReady = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // After onPause the player is already paused, so a full capture would store playing as
        // false. In that case only the index and position are refreshed.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) capturePlaybackState()
        else player?.let { episodeIndex = it.currentMediaItemIndex; positionMs = it.currentPosition }
        outState.putInt("index", episodeIndex)
        outState.putLong("position", positionMs)
        outState.putBoolean("playing", playWhenReady)
        outState.putBoolean("finished", finished)
        (telemetry?.currentTrace() ?: playTrace)?.let {
            outState.putString("retained_play_trace", Gson().toJson(it))
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        // Reports a failed resume if the first frame never came. It does nothing when the result
        // was already reported or this was not a resume launch.
        reportResumeResult("left_before_first_frame", success = false)
        // The trace is taken from the telemetry before closing it, so the next onStart continues
        // from it.
        playTrace = telemetry?.currentTrace() ?: playTrace
        telemetry?.close(if (isFinishing) "user_exit" else "background_release")
        telemetry = null
        // Clearing every callback stops the refresh, hide and resume timeout tasks before the
        // player is released.
        handler.removeCallbacksAndMessages(null)
        binding.playerView.setPlayer(null)
        player?.release()
        player = null
        pressedKeys.clear()
        super.onStop()
    }

    override fun finish() {
        super.finish()
        // On older versions the exit uses overridePendingTransition. On API 34 and later, the
        // transitions set in onCreate apply.
        if (Build.VERSION.SDK_INT < 34) overridePendingTransition(R.anim.hold, R.anim.fade_out)
    }

    /**
     * The progress bar scale is 0 to 1000. For example, 90 000 ms of a 360 000 ms episode gives
     * 250. An unknown duration gives 0 and "--:--".
     */
    fun updateProgressUi() {
        val current = player ?: return
        val index = current.currentMediaItemIndex
        binding.episodeProgress.text = getString(R.string.episode_progress, index + 1, episodeUrls.size)
        val duration = current.duration
        val position = current.currentPosition.coerceAtLeast(0)
        binding.progressBar.progress = if (duration > 0) ((position * 1000) / duration).toInt()
            .coerceAtMost(1000) else 0
        binding.timePosition.text = formatTime(position)
        binding.timeDuration.text = if (duration > 0) formatTime(duration) else "--:--"
        updateControlLabels()
    }

    /**
     * Time counts as watched only while the player is playing, the activity is resumed, and the
     * trace mode is "active" or "autoplay".
     */
    fun updateWatchTracker() {
        val current = player ?: return
        val now = SystemClock.elapsedRealtime()
        val playing = current.isPlaying && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
            (playTrace?.mode == "active" || playTrace?.mode == "autoplay")
        watchTracker.record(now, playing, current.currentMediaItemIndex, current.currentPosition, current.playbackParameters.speed)
    }

    /**
     * Returns the larger of the declared total and the highest episode number present. A declared
     * 40 with numbers up to 36 gives 40. No declaration with numbers [1, 2, 5] gives 5.
     */
    fun totalEpisodeCount(): Int =
        maxOf(intent.getIntExtra("declared_total_episodes", 0),
            episodeUrls.indices.maxOfOrNull { episodeNumberAt(it) } ?: 0)

    /**
     * Reads the "episode_numbers" extra if it has an entry at this index, and otherwise returns
     * index + 1.
     */
    fun episodeNumberAt(index: Int): Int =
        intent.getIntegerArrayListExtra("episode_numbers")?.getOrNull(index) ?: (index + 1)

    /**
     * This initializer runs when the activity is constructed, so the list exists before onCreate
     * fills it.
     */
    val episodeRangeButtons = arrayListOf<TextView>()

    /**
     * The selection is capped at the last button. With 3 buttons, a selection of 5 activates the
     * third. With no buttons, nothing changes.
     */
    fun highlightEpisodeRange(selected: Int) {
        episodeRangeButtons.forEachIndexed { index, button ->
            button.isActivated = index == selected.coerceAtMost((episodeRangeButtons.size - 1).coerceAtLeast(0))
        }
    }

    /**
     * Always false for the last index. With numbers [1, 2, 4], index 1 returns true.
     */
    fun isNumberingGapAfter(index: Int): Boolean =
        index < episodeUrls.lastIndex && episodeNumberAt(index + 1) != episodeNumberAt(index) + 1

    fun isSubtitlePanelShown(): Boolean = binding.subtitlePanel.visibility == View.VISIBLE

    /**
     * Writes progress for the episode the player is on now, not the snapshot index. Out-of-range
     * indexes are ignored.
     */
    fun savePlaybackPosition() {
        val current = player ?: return
        val index = current.currentMediaItemIndex
        if (index !in episodeUrls.indices) return
        val key = episodePositionKey(index)
        // Completion is recorded first. markEpisodeCompleted takes that episode's watched total,
        // so the save below reports only time tracked after it.
        if (finished) markEpisodeCompleted(index)
        updateWatchTracker()
        WatchProgressStore.save(
            this, dramaId, dramaTitle, coverUrl, platform, episodeNumberAt(index), totalEpisodeCount(), 0,
            episodeIds.getOrNull(index),
            current.currentPosition.coerceAtLeast(0),
            watchTracker.totals.remove(index) ?: 0L,
            finished, false, 0
        )
        // A finished episode loses its stored resume position. Otherwise the position is written
        // only in READY or BUFFERING, so idle and ended states never overwrite it.
        if (finished) preferences.edit().remove(key).apply()
        else if (current.playbackState == Player.STATE_READY || current.playbackState == Player.STATE_BUFFERING)
            preferences.edit().putLong(key, current.currentPosition.coerceAtLeast(0)).apply()
    }

    /**
     * Runs only once per onStart, and only for launches that carry "start_position_ms".
     */
    fun reportResumeResult(reason: String, success: Boolean) {
        if (resumeHandled || !intent.hasExtra("start_position_ms")) return
        resumeHandled = true
        handler.removeCallbacks(resumeTimeoutTask)
        val current = player
        val latency = (SystemClock.elapsedRealtime() - requestedAtMs).coerceAtLeast(0)
        val actualPosition = current?.currentPosition ?: 0L
        val actualIndex = current?.currentMediaItemIndex ?: -1
        // Without a trace it returns, but resumeHandled stays true, so nothing is reported later
        // either.
        val trace = playTrace ?: return
        // Success also needs a latency of 60 s or less, the same episode, and a position within 5
        // s. Expecting 120 000 ms and landing at 123 500 ms gives an error of 3 500, which passes.
        val verified = success &&
            latency <= 60_000 &&
            actualIndex == expectedEpisode &&
            abs(actualPosition - expectedPositionMs) <= 5_000
        trace.emit(
            "resume_result",
            mapOf(
                "expected_episode" to episodeNumberAt(expectedEpisode),
                "actual_episode" to (if (actualIndex >= 0) episodeNumberAt(actualIndex) else 0),
                "expected_position_ms" to expectedPositionMs,
                "actual_position_ms" to actualPosition,
                "position_error_ms" to abs(actualPosition - expectedPositionMs),
                "resume_latency_ms" to latency,
                "reason" to reason,
                "success" to verified
            )
        )
    }

    /**
     * Telemetry restarts as a retry, the error panel is hidden, and the current player is prepared
     * again and played.
     */
    fun retryPlayback() {
        telemetry?.restart("retry")
        hideErrorPanel()
        player?.prepare()
        player?.playWhenReady = true
        updateControlLabels()
    }

    fun hideSubtitlePanel() {
        binding.subtitlePanel.visibility = View.GONE
        // Focus returns to the bookmark button so D-pad focus is not lost when the panel
        // disappears.
        binding.btnBookmark.requestFocus()
    }

    /**
     * Matches either the full codes or the base language before "_" or "-", ignoring case. "pt_BR"
     * and "pt-PT" match through "pt".
     */
    fun languageMatches(value: String, code: String): Boolean =
        value.equals(code, ignoreCase = true) ||
            value.substringBefore('_').substringBefore('-')
                .equals(code.substringBefore('_').substringBefore('-'), ignoreCase = true)

    /**
     * aspectMode 0 maps to fit, 1 to fill and 2 to zoom. Any value outside 0 to 2 would throw when
     * indexing the array.
     */
    fun applyResizeMode() {
        binding.playerView.setResizeMode(intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        )[aspectMode])
    }

    /**
     * Chooses which subtitle language the player prefers, or turns text tracks off, and may show a
     * toast when the preference cannot be met.
     */
    fun applySubtitlePreference(exoPlayer: ExoPlayer) {
        val savedPreference = preferences.getString("subtitle_language", null)
        val device = ConfigurationCompat.getLocales(resources.configuration).get(0)?.toLanguageTag() ?: ""
        val system = Locale.getDefault().toLanguageTag()
        val available = availableSubtitleLanguages()
        // A saved empty string means subtitles are off. Otherwise it tries, in order, the saved
        // value (unless "auto"), the device locale, the system default and "en", and takes the
        // first one whose normalized code equals an available language. With ["es", "en"]
        // available and a French device, it picks "en".
        val detected = if (savedPreference == "") ""
        else listOfNotNull(savedPreference?.takeUnless { it == "auto" }, device, system, "en")
            .firstNotNullOfOrNull { candidate -> available.firstOrNull { Util.normalizeLanguageCode(it) == Util.normalizeLanguageCode(candidate) } }
            ?: available.firstOrNull() ?: ""
        // A saved explicit choice that matches the detected language is kept, so its region
        // survives. Otherwise the detected code is used.
        val preference = preferences.getString("subtitle_language", null)
            ?.takeIf { !it.isBlank() && it != "auto" && languageMatches(it, detected) }
            ?: detected
        val parametersBuilder = exoPlayer.trackSelectionParameters.buildUpon()
        // Text tracks are disabled only when nothing was detected.
        parametersBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, detected == "")
        parametersBuilder.setPreferredTextLanguage(preference.takeIf { !it.isBlank() }?.replace('_', '-'))
        val parameters = parametersBuilder.build()
        // Reassigning only on change avoids an extra track selection.
        if (exoPlayer.trackSelectionParameters != parameters) exoPlayer.trackSelectionParameters = parameters
        val preferredLanguage = preferences.getString("subtitle_language", null)
            ?: ConfigurationCompat.getLocales(resources.configuration).get(0)?.language ?: ""
        // The toast needs loaded tracks and an explicit preference that does not match the
        // detected language. Saved "de" with detected "en" shows one toast under the key "de:en".
        if (!exoPlayer.currentTracks.groups.isEmpty() && !preferredLanguage.isBlank() && preferredLanguage != "auto" &&
            !languageMatches(preferredLanguage, detected)) {
            val key = "$preferredLanguage:$detected"
            if (lastNoticeKey != key) {
                lastNoticeKey = key
                Toast.makeText(this,
                    getString(R.string.subtitle_fallback,
                        languageLabel(preferredLanguage),
                        if (detected.isBlank()) getString(R.string.subtitle_off) else languageLabel(detected)),
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Merges the languages of the player's current text tracks with the side-loaded tracks of the
     * current episode. Without a player it uses episodeIndex.
     */
    fun availableSubtitleLanguages(): List<String> {
        val episodeTracks = (episodeSubtitles.getOrNull(player?.currentMediaItemIndex ?: episodeIndex) ?: emptyList())
            .filter { !it.url.isBlank() }.distinctBy { it.languageCode.lowercase(Locale.US) }
            .map { it.languageCode }
        val selectable = (player?.currentTracks?.groups ?: emptyList())
            .filter { it.type == C.TRACK_TYPE_TEXT }
            .flatMap { group ->
                (0 until group.length).mapNotNull { index ->
                    group.getTrackFormat(index).language
                }
            }
        // Track languages come first. Codes that differ only in "_" versus "-" or in case, such as
        // "pt_BR" and "pt-br", collapse to the first one seen.
        return (selectable + episodeTracks).distinctBy { it.replace('_', '-').lowercase(Locale.ROOT) }
    }

    /**
     * Returns the language of the first selected text track, "unknown" when that track has no
     * language tag, or "off" when none is selected.
     */
    fun selectedSubtitleLanguage(exoPlayer: ExoPlayer): String =
        exoPlayer.currentTracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }.firstNotNullOfOrNull { group ->
            (0 until group.length).firstOrNull { group.isTrackSelected(it) }?.let {
                group.getTrackFormat(it).language ?: "unknown"
            }
        } ?: "off"

    fun refreshSubtitleOptions() {
        // Guards calls that can arrive before onCreate has created the adapter.
        if (!::subtitleAdapter.isInitialized) return
        val off = getString(R.string.subtitle_off)
        val offOption = listOf(SubtitleChoice("", off))
        val languages = availableSubtitleLanguages()
            .map { SubtitleChoice(it, languageLabel(it)) } + offOption
        val selectedLanguage = player?.let { selectedSubtitleLanguage(it) }
        // The selection falls back to "", which is the Off choice that is always added last.
        val selected = languages.firstOrNull { selectedLanguage != null && languageMatches(it.code, selectedLanguage) }?.code ?: ""
        subtitleAdapter.choices = languages
        subtitleAdapter.selectedCode = selected
        subtitleAdapter.notifyDataSetChanged()
    }

    /**
     * Media, channel and menu keys always map to a command. D-pad, Enter and Space map only while
     * the video frame has focus, so elsewhere they keep normal focus navigation.
     */
    private fun mapKeyToCommand(keyCode: Int, frameFocused: Boolean): PlayerCommand? = when (keyCode) {
        KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_F1,
        KeyEvent.KEYCODE_INFO -> PlayerCommand.MENU
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> PlayerCommand.TOGGLE
        KeyEvent.KEYCODE_MEDIA_PLAY -> PlayerCommand.PLAY
        KeyEvent.KEYCODE_MEDIA_PAUSE -> PlayerCommand.PAUSE
        KeyEvent.KEYCODE_MEDIA_REWIND -> PlayerCommand.REWIND
        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> PlayerCommand.FORWARD
        KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_CHANNEL_UP ->
            PlayerCommand.PREVIOUS
        KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_CHANNEL_DOWN ->
            PlayerCommand.NEXT
        else -> if (!frameFocused) null else when (keyCode) {
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER,
            KeyEvent.KEYCODE_DPAD_CENTER -> PlayerCommand.TOGGLE
            KeyEvent.KEYCODE_DPAD_UP -> PlayerCommand.PREVIOUS
            KeyEvent.KEYCODE_DPAD_DOWN -> PlayerCommand.NEXT
            KeyEvent.KEYCODE_DPAD_LEFT -> PlayerCommand.REWIND
            KeyEvent.KEYCODE_DPAD_RIGHT -> PlayerCommand.FORWARD
            else -> null
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val down = event.action == KeyEvent.ACTION_DOWN
        if (down && !isSubtitlePanelShown() && !isErrorPanelShown()) {
            val current = player
            val playing = current != null && current.playWhenReady && !finished
            // In landscape with controls hidden, up and down change episode and left and right call
            // showControlsBriefly. Back with controls shown calls setControlsHidden(true)
            // instead of leaving.
            if (landscape) {
                if (controlsHidden) {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> { stepEpisode(-1); return true }
                        KeyEvent.KEYCODE_DPAD_DOWN -> { stepEpisode(1); return true }
                        KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> { showControlsBriefly(); return true }
                    }
                } else if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    handler.removeCallbacks(hideControlsTask)
                    setControlsHidden(true)
                    return true
                }
            } else if (binding.videoFrame.hasFocus()) {
                when (event.keyCode) {
                    // In portrait, Right on the video frame opens the controls. The key is
                    // recorded so its ACTION_UP is swallowed too.
                    KeyEvent.KEYCODE_DPAD_RIGHT -> { pressedKeys += event.keyCode; showControlsBriefly(); return true }
                    // Left on the frame is consumed with no action while playing, and otherwise
                    // falls through to the REWIND mapping below.
                    KeyEvent.KEYCODE_DPAD_LEFT -> if (playing) return true
                }
            }
        }
        // Any key press restarts the 8 s auto-hide. In portrait it also shows the controls again.
        if (down) {
            handler.removeCallbacks(hideControlsTask)
            if (!landscape) setControlsHidden(false)
            handler.postDelayed(hideControlsTask, 8000)
        }
        // Swallows the ACTION_UP of a key whose ACTION_DOWN was consumed here.
        if (event.action == KeyEvent.ACTION_UP && pressedKeys.remove(event.keyCode)) return true
        if (event.action != KeyEvent.ACTION_DOWN || player == null) return super.dispatchKeyEvent(event)
        val frameFocused = binding.videoFrame.hasFocus() && !isSubtitlePanelShown() && !isErrorPanelShown()
        var command = mapKeyToCommand(event.keyCode, frameFocused)
        // Held keys repeat only seeks. Any other command is consumed without acting, so holding
        // Down does not skip through episodes.
        if (event.repeatCount > 0 && command != null && command != PlayerCommand.REWIND &&
            command != PlayerCommand.FORWARD) command = PlayerCommand.CONSUME
        if (command == null) return super.dispatchKeyEvent(event)
        pressedKeys += event.keyCode
        when (command) {
            PlayerCommand.PREVIOUS -> stepEpisode(-1)
            PlayerCommand.NEXT -> stepEpisode(1)
            PlayerCommand.REWIND -> seekBy(event.repeatCount, -10_000L)
            PlayerCommand.FORWARD -> seekBy(event.repeatCount, 10_000L)
            // TOGGLE goes to togglePlayPause, which pauses while playing and otherwise defers
            // to resumeOrAdvance. PLAY resumes there or advances.
            PlayerCommand.TOGGLE -> togglePlayPause()
            PlayerCommand.PLAY -> resumeOrAdvance()
            PlayerCommand.PAUSE -> {
                player?.playWhenReady = false
                updateControlLabels()
            }
            // MENU toggles the subtitle panel. The options are refreshed before it opens, and
            // focus goes to its close button.
            PlayerCommand.MENU -> if (isSubtitlePanelShown()) hideSubtitlePanel() else {
                refreshSubtitleOptions()
                binding.subtitlePanel.visibility = View.VISIBLE
                binding.subtitleClose.requestFocus()
            }
            else -> Unit
        }
        return true
    }

    /**
     * Moves by offsetMs within the current episode. Key repeats are throttled to one seek per 180
     * ms.
     */
    fun seekBy(repeatCount: Int, offsetMs: Long) {
        val current = player ?: return
        val now = SystemClock.uptimeMillis()
        if (repeatCount > 0 && now - lastSeekUptime < 180) return
        lastSeekUptime = now
        val position = current.currentPosition
        val duration = current.duration
        // The target is clamped to the range 0 to duration − 1. At 5 000 ms, rewinding gives 0. At
        // 55 000 ms of 60 000 ms, going forward gives 59 999.
        val target = if (current.isCurrentMediaItemSeekable && duration > 0) {
            (position + offsetMs).coerceIn(0, (duration - 1).coerceAtLeast(0))
        } else {
            null
        }
        // Items that cannot be seeked, or whose duration is unknown, only show a message.
        if (target == null) {
            showMessage(R.string.player_cannot_seek)
            return
        }
        finished = false
        current.seekTo(current.currentMediaItemIndex, target)
        showMessage(if (offsetMs > 0) R.string.player_forward_10 else R.string.player_back_10)
        updateProgressUi()
    }

    /**
     * Holds the uptime of the last accepted seek.
     */
    var lastSeekUptime = 0L

    /**
     * If the panel checked by isErrorPanelShown is up, this retries instead. Otherwise it
     * resumes, or after the end it moves to the next episode, replaying the last one when there is
     * no next.
     */
    fun resumeOrAdvance() {
        val current = player ?: return
        if (isErrorPanelShown()) { retryPlayback(); return }
        if (!finished && current.playbackState != Player.STATE_ENDED) current.playWhenReady = true
        else playEpisode((current.currentMediaItemIndex + 1).takeIf { it in episodeUrls.indices } ?: current.currentMediaItemIndex)
        updateControlLabels()
    }

    /**
     * Pauses while playing. Otherwise it behaves like resumeOrAdvance.
     */
    fun togglePlayPause() {
        val current = player ?: return
        if (isErrorPanelShown()) { retryPlayback(); return }
        if (current.playWhenReady && !finished) current.playWhenReady = false
        else resumeOrAdvance()
        updateControlLabels()
    }

    fun stepEpisode(delta: Int) {
        val current = player ?: return
        // Based on the player's current item, not the episodeIndex snapshot.
        val next = current.currentMediaItemIndex + delta
        when {
            next !in episodeUrls.indices -> showMessage(
                if (delta < 0) R.string.player_first_episode else R.string.player_last_episode
            )
            else -> playEpisode(next)
        }
    }

    /**
     * Switches to the episode at index and starts it from 0.
     */
    fun playEpisode(index: Int) {
        val current = player ?: return
        if (index !in episodeUrls.indices) return
        // The delta is taken before seekTo changes the current index. Its sign sets the direction
        // of the swap animation.
        animateFrameSwap(index - current.currentMediaItemIndex)
        // Saves the outgoing episode's progress while the player still points at it.
        savePlaybackPosition()
        finished = false
        hideErrorPanel()
        // Choosing the episode that is already playing counts as a replay in telemetry.
        if (index == current.currentMediaItemIndex) telemetry?.restart("replay")
        current.seekTo(index, 0L)
        // An idle player is not prepared, for example after a playback error, so it needs prepare
        // before it can play.
        if (current.playbackState == Player.STATE_IDLE) current.prepare()
        current.playWhenReady = true
        episodeAdapter.setCurrent(index)
        highlightEpisodeRange(index / 20)
        binding.episodeGrid.scrollToPosition(index)
        updateProgressUi()
    }

    fun updateControlLabels() {
        // Treats a finished episode as not playing, whatever playWhenReady says.
        val playing = player?.playWhenReady == true && !finished
        binding.btnPlay.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (playing) R.drawable.ic_pause else R.drawable.ic_play,
            0,
            0,
            0
        )
        binding.btnPlay.contentDescription = getString(if (playing) R.string.player_pause else R.string.player_play)
        binding.framePaused.visibility = if (playing) View.GONE else View.VISIBLE
        // Shows the Float as text, so 1f appears as "1.0×" and 1.25f as "1.25×".
        binding.btnSpeed.text = "${playbackSpeeds[speedIndex]}×"
        binding.btnSpeed.contentDescription = getString(R.string.player_speed, playbackSpeeds[speedIndex].toString())
        binding.btnAspect.contentDescription = getString(
            R.string.player_aspect,
            getString(listOf(R.string.player_aspect_fit, R.string.player_aspect_fill, R.string.player_aspect_zoom)[aspectMode])
        )
        binding.btnAspect.isActivated = aspectMode != 0
        binding.btnAutoplay.contentDescription = getString(
            if (autoplayEnabled) R.string.player_autoplay_on else R.string.player_autoplay_off
        )
        binding.btnAutoplay.isActivated = autoplayEnabled
        val bookmarkButton = binding.btnBookmark
        // Reloads the watchlist on every call. updateProgressUi calls this method each time it
        // runs.
        bookmarkButton.isActivated = dramaId > 0 && WatchlistStore.loadWatchlist(this).any { it.id == dramaId }
        bookmarkButton.contentDescription = getString(
            if (bookmarkButton.isActivated) R.string.player_bookmarked else R.string.player_bookmark
        )
        bookmarkButton.text = getString(R.string.player_episode_text)
    }

    fun setControlsHidden(hidden: Boolean) {
        // In portrait, hiding is skipped while focus is inside the info card, so the controls stay
        // visible while the user is on them.
        if (hidden && !landscape && binding.playerInfo.hasFocus()) return
        // Does nothing when the state is unchanged, so repeated calls do not restart the
        // animations.
        if (controlsHidden == hidden) return
        controlsHidden = hidden
        if (landscape) {
            listOf(binding.playerInfo, binding.playerScrim).forEach {
                it.animate().alpha(if (hidden) 0f else 1f).setDuration(700)
                    .setInterpolator(TagViews.standardInterpolator).start()
            }
            binding.playerInfo.descendantFocusability = if (hidden)
                // In landscape, hiding blocks focus into the info card and moves focus to the
                // video frame.
                ViewGroup.FOCUS_BLOCK_DESCENDANTS else ViewGroup.FOCUS_AFTER_DESCENDANTS
            if (hidden) binding.videoFrame.requestFocus()
            return
        }
        // Portrait never hides the card. It dims the video overlay to 0.95 and fades the card to
        // half opacity.
        binding.playerDim.animate().alpha(if (hidden) 0.95f else 0f).setDuration(700)
            .setInterpolator(TagViews.standardInterpolator).start()
        binding.playerInfo.animate().alpha(if (hidden) 0.5f else 1f).setDuration(700)
            .setInterpolator(TagViews.standardInterpolator).start()
    }

    @JvmField
    var controlsHidden = false

    /**
     * Checks the error panel bound to binding.errorPanel.
     */
    fun isErrorPanelShown(): Boolean = binding.errorPanel.visibility == View.VISIBLE

    fun hideErrorPanel() {
        // Focus moves to the video frame only if the error panel was actually showing and the
        // subtitle panel is not.
        val wasShown = isErrorPanelShown()
        binding.errorPanel.visibility = View.GONE
        if (wasShown && !isSubtitlePanelShown()) binding.videoFrame.requestFocus()
    }

    /**
     * Shows the controls, puts focus on the bookmark button, and restarts the 8 s auto-hide.
     */
    fun showControlsBriefly() {
        setControlsHidden(false)
        binding.btnBookmark.requestFocus()
        handler.removeCallbacks(hideControlsTask)
        handler.postDelayed(hideControlsTask, 8000)
    }

    /**
     * Landscape fills the screen with the video and shows the scrim. Portrait places a fixed-size
     * rounded frame inside the landscape player's area, next to a side panel.
     */
    fun applyLayoutForOrientation() {
        val videoFrame = binding.videoFrame
        val frame = videoFrame.layoutParams as FrameLayout.LayoutParams
        val overlay = binding.frameOverlay
        if (landscape) {
            frame.width = FrameLayout.LayoutParams.MATCH_PARENT
            frame.height = FrameLayout.LayoutParams.MATCH_PARENT
            frame.gravity = Gravity.TOP or Gravity.START
            frame.marginStart = 0
            frame.leftMargin = 0
            frame.topMargin = 0
            videoFrame.translationX = 0f
            videoFrame.background = null
            videoFrame.clipToOutline = false
            binding.frameTitle.visibility = View.GONE
            binding.playerScrim.visibility = View.VISIBLE
            (overlay.layoutParams as FrameLayout.LayoutParams).apply {
                marginStart = 0
                marginEnd = 0
                bottomMargin = 0
            }.also { overlay.layoutParams = it }
        } else {
            frame.width = resources.getDimensionPixelSize(R.dimen.portrait_player_width)
            frame.height = resources.getDimensionPixelSize(R.dimen.portrait_player_height)
            frame.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            frame.marginStart = 0
            frame.leftMargin = 0
            val landscapeTop = resources.getDimension(R.dimen.player_top)
            val landscapeHeight = resources.getDimension(R.dimen.player_height)
            // Centers the portrait frame vertically within the landscape area. A player_height of
            // 600, a frame of 400 and a player_top of 40 give a top margin of 140.
            frame.topMargin = ((landscapeHeight - frame.height) / 2f + landscapeTop).toInt()
            val landscapeWidth = resources.getDimensionPixelSize(R.dimen.player_width)
            val landscapeLeft = resources.getDimensionPixelSize(R.dimen.player_left)
            // A player_width of 800 and a player_left of 100 give 800 / 2 − 100 × 0.75 = 325 px of
            // shift.
            videoFrame.translationX = landscapeWidth / 2f - landscapeLeft * 0.75f
            videoFrame.background = AppCompatResources.getDrawable(this, R.drawable.player_viewport_rounded)
            // Clips the video to the rounded background's outline.
            videoFrame.clipToOutline = true
            binding.frameTitle.visibility = View.GONE
            binding.playerScrim.visibility = View.GONE
            val horizontalPadding = (16 * resources.displayMetrics.density).toInt()
            (overlay.layoutParams as FrameLayout.LayoutParams).apply {
                marginStart = horizontalPadding
                marginEnd = horizontalPadding
                bottomMargin = 0
            }.also { overlay.layoutParams = it }
            // Resets the alpha, which a landscape hide may have left at 0.
            binding.playerInfo.alpha = 1f
        }
        videoFrame.layoutParams = frame
        val card = binding.playerInfo
        card.layoutParams = (card.layoutParams as FrameLayout.LayoutParams).apply {
            width = resources.getDimensionPixelSize(
                if (landscape) R.dimen.player_card_width_landscape
                else R.dimen.portrait_detail_panel_width
            )
            topMargin = resources.getDimensionPixelSize(
                if (landscape) R.dimen.player_card_top_landscape
                else R.dimen.portrait_detail_panel_top
            )
            marginEnd = resources.getDimensionPixelSize(
                if (landscape) R.dimen.player_card_right_landscape
                else R.dimen.portrait_card_end
            )
        }
        // Centers the card's contents vertically in landscape and aligns them to the top in
        // portrait.
        card.gravity = if (landscape) Gravity.CENTER_VERTICAL else Gravity.TOP
    }

    fun animateFrameSwap(delta: Int) {
        val frame = binding.videoFrame
        // 26 dp upward when moving forward or staying, downward when going back.
        // AnimateViewRunnable (kind 1) brings the frame back.
        val travel = resources.displayMetrics.density * 26f * if (delta >= 0) -1f else 1f
        // Cancels any running animation, so quick episode changes do not stack animations.
        frame.animate().cancel()
        frame.animate().translationY(travel).alpha(0f).setDuration(260)
            .setInterpolator(TagViews.standardInterpolator).withEndAction(AnimateViewRunnable(frame, travel, 1)).start()
    }

    /**
     * Uses hours only from one hour up. 3 725 000 ms gives "1:02:05", and 65 000 ms gives "1:05".
     */
    fun formatTime(ms: Long): String {
        val second = ms / 1000
        return if (second >= 3600) String.format(Locale.US, "%d:%02d:%02d", second / 3600, second / 60 % 60, second % 60)
        else String.format(Locale.US, "%d:%02d", second / 60, second % 60)
    }

    /**
     * Re-posting the hide task gives each new message its own full 1300 ms.
     */
    fun showMessage(resId: Int) {
        binding.flashMessage.setText(resId)
        binding.flashMessage.visibility = View.VISIBLE
        handler.removeCallbacks(hideMessageTask)
        handler.postDelayed(hideMessageTask, 1300)
    }

    /**
     * An empty code gives the Off label. "pt_BR" gives "Portuguese (Brazil)", and "en" gives
     * "English".
     */
    fun languageLabel(code: String): String {
        if (code == "") return getString(R.string.subtitle_off)
        val locale = Locale.forLanguageTag(code.replace('_', '-'))
        // Falls back to the raw code when Locale has no English name for it.
        val language = locale.getDisplayLanguage(Locale.ENGLISH).takeIf { !it.isBlank() } ?: code
        val region = locale.getDisplayCountry(Locale.ENGLISH)
        val readable = language.replaceFirstChar { it.uppercase(Locale.ENGLISH) }
        return if (region.isBlank()) readable else "$readable ($region)"
    }

    fun markEpisodeCompleted(index: Int) {
        // Episodes with a blank or missing id get no seen flag.
        val identity = episodeIds.getOrNull(index) ?: ""
        if (!identity.isBlank()) {
            preferences.edit()
                .putBoolean("episode_seen_$identity", true).apply()
        }
        updateWatchTracker()
        val timeline = player?.currentTimeline
        // Reads the item's duration from the timeline. An index outside the timeline gives 0.
        val duration = if (timeline != null && index >= 0 && index < timeline.windowCount) {
            Util.usToMs(timeline.getWindow(index, Timeline.Window()).durationUs)
        } else {
            0L
        }
        val declared = totalEpisodeCount()
        val watched = watchTracker.totals.remove(index) ?: 0L
        val counted = countedEpisodes.contains(index)
        // Counts as skipped only when the duration is known and under 30 s. A 20 000 ms episode
        // counts unless its index is in countedEpisodes. A duration of 0 or an unknown duration
        // never counts.
        val skipped = duration in 1 until 30_000 && !counted
        // Saves the episode as completed at position 0, with the watched time taken from the
        // tracker.
        WatchProgressStore.save(this, dramaId, dramaTitle, coverUrl, platform, episodeNumberAt(index),
            declared, episodeNumberAt(index), episodeIds.getOrNull(index),
            0L, watched, true, skipped, 0)
    }

    companion object {
        /** Read, unused, by AnimateViewRunnable. */
        const val DEFAULT_INDEX = 0
    }
}
