package tv.dalneno.ui

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import app.categories.search.FeaturedRefreshJob
import com.google.gson.JsonParser
import java.io.File
import java.time.Duration
import kotlin.jvm.internal.Ref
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.dalneno.R
import tv.dalneno.testing.Codecs
import tv.dalneno.testing.ContentServer
import tv.dalneno.testing.TvWindow
import tv.dalneno.testing.Ui

/** The Featured screen's jobs against the content server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class FeaturedActivityTest {
    companion object {
        private val catalog = JsonParser.parseString(File("stubs/catalog.json").readText()).asJsonObject
        val featuredIds = catalog.getAsJsonArray("featured").map { it.asInt }
        val catalogIds = catalog.getAsJsonArray("dramas").map { it.asJsonObject.get("id").asInt }

        @BeforeClass
        @JvmStatic
        fun server() {
            ContentServer.start()
        }

        /** Opens the screen and waits until both lists are in. */
        fun open(): FeaturedActivity {
            val activity = Robolectric.buildActivity(FeaturedActivity::class.java).setup().windowFocusChanged(true).get()
            Ui.waitFor("both lists") {
                activity.binding.progressBar.visibility == View.GONE && activity.dramas.size == catalogIds.size
            }
            return activity
        }

        /** A D-pad key as the TV remote sends it: through the window, so unhandled keys move focus. */
        fun press(activity: FeaturedActivity, key: Int) {
            TvWindow.send(activity, key)
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** [key] pressed, the looper run task by task until [seen] holds (for states the next idle would pass). */
        fun pressUntil(activity: FeaturedActivity, key: Int, seen: () -> Boolean) {
            TvWindow.send(activity, key)
            val looper = shadowOf(Looper.getMainLooper())
            repeat(50) { if (!seen() && !looper.isIdle) looper.runOneTask() }
            assertTrue(seen())
        }

        /** Moves the clock [ms] forward in small steps, in step with real time for the background threads. */
        fun advance(ms: Long) {
            var left = ms
            while (left > 0) {
                val step = minOf(left, 20L)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
                Thread.sleep(step)
                left -= step
            }
        }

        fun advanceUntil(what: String, condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 15_000
            while (!condition()) {
                if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
                advance(20)
            }
        }

        fun primaryTitle(activity: FeaturedActivity) = activity.cards[1].title.text.toString()
    }

    @Before
    fun codecs() {
        Codecs.install()
    }

    @Test
    fun opensAndFillsTheStageFromTheFirstListThenMergesTheOther() {
        val activity = open()

        // Whichever list came first gave the badges (1-based positions); the other merged in.
        val ids = activity.dramas.map { it.id }
        val homeFirst = activity.badges == featuredIds.withIndex().associate { (i, id) -> id to i + 1 }
        val dramasFirst = activity.badges == catalogIds.withIndex().associate { (i, id) -> id to i + 1 }
        assertTrue("badges ${activity.badges}", homeFirst || dramasFirst)
        val expected = if (homeFirst) catalogIds.filter { it !in featuredIds } + featuredIds else catalogIds
        assertEquals(expected, ids)

        val first = activity.dramas[0]
        assertEquals(first.title, primaryTitle(activity))
        val badge = activity.cards[1].badge
        assertEquals(activity.badges[first.id]?.let { "#$it" }.orEmpty(), badge.text.toString())
        assertEquals(activity.dramas[1].title, activity.cards[2].title.text.toString())
        assertEquals(View.INVISIBLE, activity.cards[0].root.visibility)
        assertTrue("stage focused", activity.cards[1].root.isFocused)
        assertEquals(View.GONE, activity.binding.errorView.visibility)
    }

    @Test
    fun laterListsMergeKeepingOrderAndBadges() {
        val activity = open()
        val fresh = Ref.BooleanRef()
        val a = activity.dramas[0]
        val b = activity.dramas[1]
        val c = activity.dramas[2]
        // The first delivery: repeated ids appear once, each badge is the last 1-based position.
        FeaturedRefreshJob.applyDramas(fresh, activity, listOf(a, b, a))
        assertEquals(listOf(a, b), activity.dramas)
        assertEquals(mapOf(a.id to 3, b.id to 2), activity.badges)
        assertEquals("#3", activity.cards[1].badge.text.toString())
        // A later delivery: known dramas keep their order and take the newer copy, unseen ids go in front.
        val b2 = b.copy(title = "Renamed")
        FeaturedRefreshJob.applyDramas(fresh, activity, listOf(c, b2))
        assertEquals(listOf(c, a, b2), activity.dramas)
        assertEquals(mapOf(a.id to 3, b.id to 2), activity.badges)
        assertEquals(c.title, primaryTitle(activity))
        assertFalse(activity.cards[1].badge.isShown)
        // An empty delivery changes nothing.
        FeaturedRefreshJob.applyDramas(fresh, activity, emptyList())
        assertEquals(listOf(c, a, b2), activity.dramas)
    }

    @Test
    fun previewWaitsThenPlaysTheSelectedDramaSkippingASeenFirstEpisode() {
        val activity = open()
        val next = activity.dramas[1]
        activity.getSharedPreferences("dalneno_playback", Context.MODE_PRIVATE).edit()
            .putBoolean("episode_seen_${next.id * 1000 + 1}", true).commit()
        val pressed = SystemClock.uptimeMillis()
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(1, activity.selectedIndex)
        assertEquals(next.title, primaryTitle(activity))
        assertEquals(activity.dramas[0].title, activity.cards[0].title.text.toString())
        // Nothing is fetched before 450 ms.
        advance(pressed + 400 - SystemClock.uptimeMillis())
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.previewTarget)
        advanceUntil("the preview") { activity.previewTarget?.drama?.id == next.id }
        val target = activity.previewTarget!!
        assertEquals(1, target.index)
        assertEquals(2, target.episodes[target.index].number)
        val card = activity.cards[1]
        assertTrue(card.playerView.player === activity.player)
        assertEquals(View.VISIBLE, card.playerView.visibility)
        assertEquals(target.episodes[1].videoUrl, activity.player!!.currentMediaItem?.localConfiguration?.uri.toString())
        // Robolectric's SurfaceView never makes a surface: the player gets one to render into.
        activity.player!!.setVideoSurface(Surface(SurfaceTexture(false)))
        // The first frame fades the card in, the bar follows the clip, and its end shows the banner.
        advanceUntil("the first frame") { card.playerView.alpha == 1f }
        advanceUntil("the progress") { card.progressBar.progress > 0 }
        advanceUntil("the end banner") { activity.binding.label.isShown }
        assertEquals(activity.getString(R.string.featured_preview_ended), activity.binding.label.text.toString())
    }

    @Test
    fun cardClickOpensThePlayerAtThePreviewPosition() {
        val activity = open()
        val drama = activity.dramas[0]
        advanceUntil("the preview") { activity.previewTarget?.drama?.id == drama.id }
        ContentServer.reset()
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        val intent = waitForStartedActivity(activity)
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        assertEquals(drama.id, intent.getIntExtra("drama_id", 0))
        assertEquals(activity.previewTarget!!.index, intent.getIntExtra("episode_index", -1))
        assertTrue(intent.hasExtra("start_position_ms"))
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
        assertFalse(activity.openingPlayer)
        Ui.waitFor("the click event") {
            JsonParser.parseString(ContentServer.events()).asJsonArray.any {
                val event = it.asJsonObject
                val props = event.getAsJsonObject("properties")
                event.get("event_name").asString == "content_click" &&
                    props.get("placement")?.asString == "primary_card" && props.get("drama_id")?.asInt == drama.id
            }
        }
    }

    @Test
    fun cardClickBeforeThePreviewFetchesTheDrama() {
        val activity = open()
        val next = activity.dramas[1]
        activity.getSharedPreferences("dalneno_playback", Context.MODE_PRIVATE).edit()
            .putBoolean("episode_seen_${next.id * 1000 + 1}", true).commit()
        // Only until the key lands: the card's animation frames move the clock on, and past 450 ms the
        // preview could fetch the drama before the click. (The click's loading state is not checked: a
        // detail an earlier test fetched is answered from memory within the click.)
        pressUntil(activity, KeyEvent.KEYCODE_DPAD_RIGHT) { activity.selectedIndex == 1 }
        pressUntil(activity, KeyEvent.KEYCODE_DPAD_CENTER) { activity.openingPlayer || shadowOf(activity).peekNextStartedActivity() != null }
        val intent = waitForStartedActivity(activity)
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
        assertEquals(next.id, intent.getIntExtra("drama_id", 0))
        assertEquals(1, intent.getIntExtra("episode_index", -1))
        assertEquals(0L, intent.getLongExtra("start_position_ms", -1))
    }

    @Test
    fun dpadMovesTheSelectionAndTheRailHandsFocusBack() {
        val activity = open()
        val last = activity.dramas.lastIndex
        repeat(last) { press(activity, KeyEvent.KEYCODE_DPAD_RIGHT) }
        assertEquals(last, activity.selectedIndex)
        // Right at the end stays on the last card.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(last, activity.selectedIndex)
        assertEquals(View.INVISIBLE, activity.cards[2].root.visibility)
        assertTrue(activity.cards[1].root.isFocused)
        repeat(last) { press(activity, KeyEvent.KEYCODE_DPAD_LEFT) }
        assertEquals(0, activity.selectedIndex)
        // Left from the first drama reaches the rail; choosing Featured there hands focus back to the stage.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT)
        val featuredItem = activity.findViewById<View>(R.id.nav_featured)
        val rail = activity.findViewById<View>(R.id.sidebar_content)
        advanceUntil("the rail") { rail.hasFocus() }
        repeat(7) { press(activity, KeyEvent.KEYCODE_DPAD_UP) }
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(featuredItem.isFocused)
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.cards[1].root.isFocused)
        assertEquals(0, activity.selectedIndex)
    }

    @Test
    fun leftFromTheFirstCardFocusesTheRailsFeaturedItem() {
        val activity = open()
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT)
        advanceUntil("the rail") { activity.findViewById<View>(R.id.sidebar_content).hasFocus() }
        assertTrue(activity.findViewById<View>(R.id.nav_featured).isFocused)
    }

    private fun waitForStartedActivity(activity: FeaturedActivity): android.content.Intent {
        var intent: android.content.Intent? = null
        Ui.waitFor("the player to start") {
            intent = shadowOf(activity).nextStartedActivity
            intent != null
        }
        return intent!!
    }
}
