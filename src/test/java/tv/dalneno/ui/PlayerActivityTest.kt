/*
 * Tests PlayerActivity under Robolectric with the content server's clips, opening it the way the
 * app does: through PlaybackResumer.startResume from a throwaway host activity, or through
 * buildPlayerIntent with an episode list built by hand. advance() moves playback forward by idling
 * the main looper in 10 ms steps with short real sleeps, until a condition holds or 20 s of wall
 * time pass. Settings, positions and seen flags are read back from the dalneno_playback
 * preferences and from WatchProgressStore, and later opens in the same test check that they pick
 * them up. Keys go through key(), and clicks go through click(), which fails if no click listener
 * ran.
 */
package tv.dalneno.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import app.categories.search.PlaybackResumer
import app.categories.search.WatchProgressStore
import app.categories.search.WatchlistStore
import app.categories.search.buildPlayerIntent
import tv.dalneno.R
import tv.dalneno.data.DalneNoApi
import tv.dalneno.data.Drama
import tv.dalneno.data.Episode
import tv.dalneno.data.SubtitleTrack
import tv.dalneno.testing.Codecs
import tv.dalneno.testing.ContentServer
import tv.dalneno.testing.Ui

/** The player's jobs: opened as the other screens open it, playing the content server's clips. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class PlayerActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Started once per class with its default catalog.
            ContentServer.start()
        }
    }

    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The tests check these keys: speed, aspect_portrait, aspect_landscape, autoplay,
     * subtitle_language, and the per-episode episode_position_ and episode_seen_ entries.
     */
    private val playback get() = app.getSharedPreferences("dalneno_playback", Context.MODE_PRIVATE)

    @Before
    fun codecs() = Codecs.install()

    /** Runs the main looper and advances the clock (ExoPlayer's clock too) until the condition holds. */
    private fun advance(what: String, condition: () -> Boolean) {
        // The deadline is in wall-clock time, not looper time, so a condition that never holds
        // fails after 20 s and names what it was waiting for.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The short real sleep lets work on other threads move on between looper steps.
            Thread.sleep(2)
        }
    }

    /**
     * Returns the intent the resumer started, or null when it started none, as when it refuses
     * with a toast.
     */
    private fun resume(dramaId: Int): Intent? {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // runBlocking waits for the suspend call, so any started activity is queued before it is
        // read.
        runBlocking { PlaybackResumer.startResume(host, Drama(dramaId, "Drama $dramaId")) }
        return shadowOf(host).nextStartedActivity
    }

    /**
     * intent!! fails the test at once when the resumer returned null.
     */
    private fun open(intent: Intent?): ActivityController<PlayerActivity> =
        Robolectric.buildActivity(PlayerActivity::class.java, intent!!).setup()

    /** An intent for the given episodes, built as the app builds it. */
    private fun intentFor(episodes: List<Episode>, id: Int = 101, description: String? = "A story."): Intent {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Arguments are positional: episode index 0, then the drama id, "portrait", the
        // description, and finally the list's size.
        return buildPlayerIntent(host, "Custom", episodes, 0, null, id, null, emptyList(), "portrait", description,
            null, null, episodes.size)
    }

    /**
     * Fetches the drama's episodes from the server; !! fails the test if the drama is not found.
     */
    private fun episodes(dramaId: Int) = runBlocking { DalneNoApi.drama(dramaId) }!!.episodes

    private fun PlayerActivity.exo() = player!!
    private fun PlayerActivity.view(id: Int): View = findViewById(id)
    /**
     * performClick returns true only when a listener handled the click.
     */
    private fun PlayerActivity.click(id: Int) = assertTrue(view(id).performClick())
    private fun PlayerActivity.flash() = (view(R.id.flash_message) as TextView).text.toString()
    private fun PlayerActivity.key(code: Int) {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        // idle() runs only tasks that are already due, without moving the clock, so a key's
        // immediate effects have happened before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Past 200 ms means frames have actually played, not merely that playback was requested.
     */
    private fun PlayerActivity.playing() = advance("playback") { exo().isPlaying && exo().currentPosition > 200 }
    private fun PlayerActivity.panelShown() = view(R.id.subtitle_panel).visibility == View.VISIBLE
    private fun PlayerActivity.ranges() = (0 until binding.episodeRanges.childCount).map { binding.episodeRanges.getChildAt(it) as TextView }

    @Test
    fun opensFromResumeShowsTheDramaAndPlaysItsFirstClipWithSubtitles() {
        val intent = resume(101)!!
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(5, intent.getStringArrayListExtra("episode_urls")!!.size)
        assertEquals(0, intent.getIntExtra("episode_index", -1))
        // A drama opened for the first time starts at episode 0 with no saved position.
        assertFalse(intent.hasExtra("start_position_ms"))
        val player = open(intent).get()
        val screen = Ui.visibleText(player.binding.root)
        assertTrue(screen, screen.contains("Letters to the Lighthouse"))
        // Five episodes fit in a single range label.
        assertEquals(listOf("1–5"), player.ranges().map { it.text.toString() })
        assertEquals(5, player.exo().mediaItemCount)
        val subtitles = player.exo().getMediaItemAt(0).localConfiguration!!.subtitleConfigurations
        // Each media item carries its episode's subtitle tracks in the catalog's order.
        assertEquals(listOf("en", "es"), subtitles.map { it.language })
        assertEquals(listOf("text/vtt", "text/vtt"), subtitles.map { it.mimeType })
        player.playing()
        assertEquals(0, player.exo().currentMediaItemIndex)
        advance("progress") { player.binding.progressBar.progress > 0 && player.binding.timeDuration.text != "--:--" }
        // MENU opens the subtitle panel, which lists each language plus Off.
        player.key(KeyEvent.KEYCODE_MENU)
        advance("subtitle rows") { Ui.visibleText(player.binding.subtitleList).lines().containsAll(listOf("English", "Spanish", "Off")) }
    }

    @Test
    fun leavingRecordsProgressAndTheSecondOpenResumesThere() {
        val first = open(resume(103))
        first.get().playing()
        // Paused before the position is read, so the value can't move between this read and the
        // save on leaving.
        first.get().key(KeyEvent.KEYCODE_MEDIA_PAUSE)
        val stoppedAt = first.get().exo().currentPosition
        // Going through pause, stop and destroy, as leaving does, is what records the progress.
        first.pause().stop().destroy()
        val entry = WatchProgressStore.load(app)["103"]!!
        assertEquals("103001", entry.recentEpisodeId)
        assertEquals(stoppedAt, entry.recentPositionMs)
        // The same position goes both to the progress store and to the per-episode key.
        assertEquals(stoppedAt, playback.getLong("episode_position_103001", -1))

        val intent = resume(103)!!
        assertEquals(0, intent.getIntExtra("episode_index", -1))
        assertEquals(stoppedAt, intent.getLongExtra("start_position_ms", -1))
        val second = open(intent).get()
        advance("ready") { second.exo().playbackState == Player.STATE_READY }
        // At least, not equal, because playback may move a little once ready.
        assertTrue(second.exo().currentPosition >= stoppedAt)
    }

    @Test
    fun atTheEndOfAnEpisodeTheNextPlaysAndTheNextOpenStartsAfterIt() {
        val controller = open(resume(105))
        val player = controller.get()
        // Waits until the player moves to index 1 on its own and plays it; reaching the end marks
        // the first episode seen.
        advance("second episode") { player.exo().currentMediaItemIndex == 1 && player.exo().isPlaying }
        assertTrue(playback.getBoolean("episode_seen_105001", false))
        controller.pause().stop().destroy()
        // The next open starts at the episode after the one marked seen.
        assertEquals(1, resume(105)!!.getIntExtra("episode_index", -1))
    }

    @Test
    fun autoplayOffOrANumberingGapStopsAtTheEndOfTheEpisode() {
        val player = open(resume(105)).get()
        // Autoplay defaults to on, and one click turns it off.
        player.click(R.id.btn_autoplay)
        assertFalse(playback.getBoolean("autoplay", true))
        assertEquals("Autoplay is off", player.flash())
        // finished becomes true at the end of the episode; with autoplay off the player stays on
        // index 0 and stops.
        advance("end of episode") { player.finished }
        assertEquals(0, player.exo().currentMediaItemIndex)
        assertFalse(player.exo().playWhenReady)
        player.click(R.id.btn_autoplay)
        assertTrue(playback.getBoolean("autoplay", false))

        // Two clips renumbered 1 and 3: the gap means episode 2 is missing, so playback must stop
        // even though autoplay is on again.
        val numbered = episodes(105).take(2).mapIndexed { i, e -> e.copy(number = if (i == 0) 1 else 3) }
        val gapped = open(intentFor(numbered, 105)).get()
        // pauseAtEndOfMediaItems is already set at open, so ExoPlayer halts at the end of the item
        // instead of moving on.
        assertTrue(gapped.exo().pauseAtEndOfMediaItems)
        advance("end of episode") { gapped.finished }
        assertEquals(0, gapped.exo().currentMediaItemIndex)
        assertEquals("The next episode is not available yet", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun keysPlayPauseSeekChangeEpisodeOpenThePanelAndLeave() {
        val player = open(resume(101)).get()
        player.playing()
        player.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertFalse(player.exo().playWhenReady)
        assertEquals(View.VISIBLE, player.view(R.id.frame_paused).visibility)
        player.key(KeyEvent.KEYCODE_MEDIA_PLAY)
        assertTrue(player.exo().playWhenReady)
        player.key(KeyEvent.KEYCODE_MEDIA_PAUSE)
        assertFalse(player.exo().playWhenReady)
        // These clips are shorter than ten seconds, so forward clamps to one ms before the end and
        // back clamps to 0.
        player.key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
        assertEquals("Forward 10 seconds", player.flash())
        assertEquals(player.exo().duration - 1, player.exo().currentPosition)
        player.key(KeyEvent.KEYCODE_MEDIA_REWIND)
        assertEquals("Back 10 seconds", player.flash())
        assertEquals(0, player.exo().currentPosition)
        player.key(KeyEvent.KEYCODE_MEDIA_NEXT)
        assertEquals(1, player.exo().currentMediaItemIndex)
        // CHANNEL_UP moves to the previous episode; MEDIA_PREVIOUS on the first episode only shows
        // a flash message.
        player.key(KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals(0, player.exo().currentMediaItemIndex)
        player.key(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        assertEquals("This is the first episode", player.flash())
        // While the video frame has focus, down moves to the next episode and centre pauses.
        player.binding.videoFrame.requestFocus()
        player.key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(1, player.exo().currentMediaItemIndex)
        player.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(player.exo().playWhenReady)
        player.key(KeyEvent.KEYCODE_MENU)
        assertTrue(player.panelShown())
        player.key(KeyEvent.KEYCODE_MENU)
        assertFalse(player.panelShown())
        player.key(KeyEvent.KEYCODE_BACK)
        assertTrue(player.isFinishing)

        // Drama 103 opens in landscape, where the first Back hides the controls and the second
        // leaves.
        val wide = open(resume(103)).get()
        wide.key(KeyEvent.KEYCODE_BACK)
        assertFalse("landscape: back first hides the controls", wide.isFinishing)
        assertTrue(wide.controlsHidden)
        wide.key(KeyEvent.KEYCODE_BACK)
        assertTrue(wide.isFinishing)
    }

    @Test
    fun buttonsChangeAndSaveTheSettingsAndBookmark() {
        val player = open(resume(101)).get()
        player.playing()
        // btn_play pauses and replay_button resumes.
        player.click(R.id.btn_play)
        assertFalse(player.exo().playWhenReady)
        player.click(R.id.replay_button)
        assertTrue(player.exo().playWhenReady)
        // Each setting is saved as soon as it changes; the reopen at the end of this test depends
        // on that.
        player.click(R.id.btn_speed)
        assertEquals(1.25f, player.exo().playbackParameters.speed)
        assertEquals(2, playback.getInt("speed", -1))
        // The aspect for portrait clips is saved under its own key, separate from
        // aspect_landscape.
        player.click(R.id.btn_aspect)
        assertEquals(1, playback.getInt("aspect_portrait", -1))
        assertEquals(3, player.binding.playerView.resizeMode)
        assertEquals("Fill screen", player.flash())
        // Bookmark toggles: the second tap removes drama 101 again.
        player.click(R.id.btn_bookmark)
        assertEquals(listOf(101), WatchlistStore.loadWatchlist(app).map { it.id })
        assertEquals("Added to your watchlist", player.flash())
        player.click(R.id.btn_bookmark)
        assertTrue(WatchlistStore.loadWatchlist(app).isEmpty())
        assertEquals("Removed from your watchlist", player.flash())
        player.key(KeyEvent.KEYCODE_MENU)
        player.click(R.id.subtitle_close)
        assertFalse(player.panelShown())

        // A fresh open reads the saved speed and aspect back.
        val reopened = open(resume(101)).get()
        assertEquals(1.25f, reopened.exo().playbackParameters.speed)
        assertEquals(3, reopened.binding.playerView.resizeMode)
    }

    @Test
    fun aFailingEpisodeShowsTheErrorPanelWhoseButtonsMoveOnOrLeave() {
        val good = episodes(101)
        // The broken copy takes the first slot but points at a clip the server lacks; id 1 keeps
        // it apart from the real episode.
        val broken = good[0].copy(id = 1, videoUrl = good[0].videoUrl.replace("clip3-portrait", "missing"))
        val player = open(intentFor(listOf(broken, good[1]))).get()
        advance("error panel") { player.binding.errorPanel.visibility == View.VISIBLE }
        // Retry shows only when a next episode exists, and clicking it moves to that episode; with
        // a single broken episode, Retry is gone.
        assertEquals(View.VISIBLE, player.binding.errorRetry.visibility)
        player.click(R.id.error_retry)
        assertEquals(1, player.exo().currentMediaItemIndex)
        assertEquals(View.GONE, player.binding.errorPanel.visibility)
        player.playing()

        val alone = open(intentFor(listOf(broken))).get()
        advance("error panel") { alone.binding.errorPanel.visibility == View.VISIBLE }
        assertEquals(View.GONE, alone.binding.errorRetry.visibility)
        alone.click(R.id.error_back)
        assertTrue(alone.isFinishing)
        // The failure is also reported to the server as a playback_error event.
        advance("error event") { ContentServer.events().contains("\"playback_error\"") }
    }

    @Test
    fun aWideVideoFlipsThePlayerToLandscapeAndRereadsItsAspect() {
        // Stored before opening, so the player reads it when it flips to landscape.
        playback.edit().putInt("aspect_landscape", 2).apply()
        val wide = episodes(110)[0]
        val player = open(intentFor(listOf(wide))).get()
        // The player opens in portrait and flips only once the video's size is known, which
        // requires a surface to render into.
        assertFalse(player.landscape)
        player.exo().setVideoSurface(Surface(SurfaceTexture(false)))
        advance("landscape") { player.landscape }
        assertEquals(2, player.aspectMode)
        // The stored landscape aspect of 2 ends up as resize mode 4 on the view.
        assertEquals(4, player.binding.playerView.resizeMode)
    }

    @Test
    fun listsPlayAnEpisodeJumpToARangeAndApplyASubtitle() {
        val clip = episodes(101)[0]
        // 25 copies of one clip, numbered 1 to 25, give two ranges of at most 20 episodes each.
        val many = (1..25).map { clip.copy(id = 900 + it, number = it) }
        val player = open(intentFor(many, description = null)).get()
        // No description passed: the player loads the drama's own.
        advance("description") { player.binding.dramaDesc.text.startsWith("A keeper on a remote island") }
        assertEquals(listOf("1–20", "21–25"), player.ranges().map { it.text.toString() })
        assertTrue(player.ranges()[0].isActivated)
        player.ranges()[1].performClick()
        assertTrue(player.ranges()[1].isActivated)
        // The range click scrolls the grid so that position 20, the first episode of the second
        // range, is bound.
        advance("range in view") { player.binding.episodeGrid.findViewHolderForAdapterPosition(20) != null }
        // The holder at position 21 plays media item 21.
        assertTrue(player.binding.episodeGrid.findViewHolderForAdapterPosition(21)!!.itemView.performClick())
        assertEquals(21, player.exo().currentMediaItemIndex)

        player.key(KeyEvent.KEYCODE_MENU)
        advance("subtitle rows") { player.binding.subtitleList.childCount >= 3 }
        val spanish = (0 until player.binding.subtitleList.childCount).map { player.binding.subtitleList.getChildAt(it) }
            .first { Ui.visibleText(it).contains("Spanish") }
        spanish.performClick()
        // Choosing Spanish saves es, closes the panel and sets ExoPlayer's preferred text
        // language.
        assertEquals("es", playback.getString("subtitle_language", null))
        assertFalse(player.panelShown())
        assertEquals(listOf("es"), player.exo().trackSelectionParameters.preferredTextLanguages)
    }

    @Test
    fun playbackEventsReachTheServer() {
        // Clears earlier events, so each name must come from this run.
        ContentServer.reset()
        // A saved entry for 105 makes this open a resume.
        WatchProgressStore.save(app, 105, "Bridge", null, null, 1, 9, 0, "105001", 300L, 0L, false, false, 0)
        val controller = open(resume(105))
        val player = controller.get()
        // Robolectric's SurfaceView never creates a surface: hand the player one so frames render.
        player.exo().setVideoSurface(Surface(SurfaceTexture(false)))
        player.click(R.id.btn_speed)
        advance("second episode") { player.exo().currentMediaItemIndex == 1 }
        controller.pause().stop().destroy()
        // Each name is waited for on its own; all must appear, but their order is not checked.
        for (event in listOf("play_request", "resume_attempt", "video_first_frame", "resume_result", "player_setting_change",
                "episode_complete", "buffer_summary", "watch_heartbeat", "playback_end")) {
            advance(event) { ContentServer.events().contains("\"$event\"") }
        }
    }

    @Test
    fun startEpisodeFollowsSeenEpisodesAndRefusesAMissingResumeTarget() {
        // With the first two episodes marked seen, the resumer starts at index 2.
        playback.edit().putBoolean("episode_seen_101001", true).putBoolean("episode_seen_101002", true).apply()
        assertEquals(2, resume(101)!!.getIntExtra("episode_index", -1))

        // A saved target episode id that the drama does not have makes the resumer refuse with a
        // toast and start nothing.
        WatchProgressStore.save(app, 102, "Orchard", null, null, 2, 6, 0, "gone", 500L, 0L, false, false, 0)
        assertNull(resume(102))
        assertEquals(app.getString(R.string.resume_episode_unavailable), ShadowToast.getTextOfLatestToast())

        // Episode 5 of 9 is the last one served and it was completed: the next is not out yet.
        WatchProgressStore.save(app, 105, "Bridge", null, null, 5, 9, 5, "105005", 0L, 0L, true, false, 0)
        assertNull(resume(105))
        assertEquals(app.getString(R.string.playback_episode_unavailable), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun subtitlesMapTheirFormatAndLanguage() {
        val clip = episodes(102)[0]
        // The format is matched regardless of case ("SRT"), the track with an empty URL is
        // dropped, and pt_BR becomes the tag pt-BR with a readable label.
        val tracks = listOf(SubtitleTrack("pt_BR", "SRT", clip.videoUrl + ".srt"), SubtitleTrack("fr", "ass", clip.videoUrl + ".ass"),
            SubtitleTrack("de", "vtt", ""))
        val player = open(intentFor(listOf(clip.copy(subtitles = tracks)))).get()
        val configs = player.exo().getMediaItemAt(0).localConfiguration!!.subtitleConfigurations
        assertEquals(listOf("pt-BR", "fr"), configs.map { it.language })
        // The ass track is given the VTT mime type.
        assertEquals(listOf("application/x-subrip", "text/vtt"), configs.map { it.mimeType })
        assertEquals("Portuguese (Brazil)", configs[0].label)
    }

    @Test
    fun thePositionIsSavedAtMostEveryFiveSeconds() {
        val player = open(resume(102)).get()
        val saved = { playback.getLong("episode_position_102001", -1) }
        val looper = shadowOf(Looper.getMainLooper())
        player.playing()
        player.key(KeyEvent.KEYCODE_MEDIA_PAUSE)
        player.key(KeyEvent.KEYCODE_MEDIA_REWIND)
        // Step the clock until the refresh loop saves the rewound position: a save happened just now.
        repeat(12) { if (saved() != 0L) looper.idleFor(Duration.ofMillis(500)) }
        assertEquals(0L, saved())
        player.key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
        // 4.5 s after that save, the fast-forwarded position is still unsaved; one more second
        // crosses the five-second interval.
        looper.idleFor(Duration.ofMillis(4500))
        assertEquals(0L, saved())
        looper.idleFor(Duration.ofMillis(1000))
        assertEquals(player.exo().currentPosition, saved())
    }
}
