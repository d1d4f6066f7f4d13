/*
 * Drives HomeActivity under Robolectric against a local content server that starts once per class,
 * checking the hero, its preview clip, the shelf rows, the side rail and the app's reported
 * events. Before every test, reset() restores the catalog from the stub file and installs the
 * codecs, so a test that edits the catalog or stops the server affects only itself. Most tests
 * begin from launch(), which waits for content, then for the hero preview to end, then puts focus
 * on the rail's Home item. Keys go through press(), which sends a down and an up event, moves
 * focus for arrows no view handled, and then advances the main looper 400 ms.
 */
package tv.dalneno.ui

import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.KeyEvent
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.categories.search.DramaAdapter
import app.categories.search.WatchProgressStore
import app.categories.search.applyResults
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import org.robolectric.shadows.ShadowToast
import tv.dalneno.R
import tv.dalneno.data.Drama
import tv.dalneno.data.preferredVideoUrl
import tv.dalneno.testing.Codecs
import tv.dalneno.testing.ContentServer
import tv.dalneno.testing.TvWindow
import tv.dalneno.testing.Ui

/** Home, the side rail and the app's lifecycle, driven with the D-pad against the content server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi", shadows = [TvWindow.Focus::class])
class HomeActivityTest {
    /**
     * The stub catalog is read once per class; reset() puts it back before each test because some
     * tests replace it or stop the server.
     */
    companion object {
        private val original = File("stubs/catalog.json").readText()

        @BeforeClass
        @JvmStatic
        fun server() {
            // Tests that stop the server restart it with this same catalog in a finally block.
            ContentServer.start(original)
        }
    }

    @Before
    fun reset() {
        // Undoes any catalog an earlier test set, such as the one whose clips are missing.
        ContentServer.setCatalog(original)
        // The hero's preview plays through pass-through decoders.
        Codecs.install()
    }

    /**
     * Returns as soon as content shows, without waiting for the hero preview, so tests that
     * inspect a live preview use this rather than launch().
     */
    private fun open(): HomeActivity {
        // A TV's window has input focus while it shows.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().windowFocusChanged(true).get()
        // Both the home and the dramas answers: featured, trending, three shelves, all dramas.
        Ui.waitFor("Home content") { home.binding.contentView.isVisible && home.collectShelfRows().size >= 6 }
        return home
    }

    private fun launch(): HomeActivity {
        val home = open()
        // The hero's clip (2 s here) plays first; its end moves focus to the rows.
        Ui.waitFor("the hero preview's end") { home.heroPreview == null }
        // The first content focuses the rail; under Robolectric that answer can land before the window
        // has focus, so the tests start where the app leaves a TV user.
        home.focusRail(true)
        // Waits for the focus change to land, so the test's first press starts from Home.
        Ui.waitFor("the rail's focus") { home.nav(R.id.nav_home).isFocused }
        // Advances the clock by the same 400 ms that press() uses, so work posted after the focus
        // change has run before the test's first step.
        shadowMainLooper().idleFor(Duration.ofMillis(400))
        return home
    }

    /** A key press as the TV remote sends it; arrows the app leaves alone move focus as the window does. */
    private fun HomeActivity.press(keyCode: Int) {
        val root = window.decorView
        // dispatchKeyEvent returns true when a view or the activity consumed the key; the fallback
        // focus move below runs only when it returns false.
        val handled = root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        // Only the four arrows map to a direction, so centre, back and other keys get null and
        // never move focus by hand.
        val direction = mapOf(
            KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT,
            KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
        )[keyCode]
        // Moves focus as the window would for an arrow that no view handled; if nothing has focus
        // or no view lies in that direction, focus stays put.
        if (!handled && direction != null) currentFocus?.focusSearch(direction)?.requestFocus(direction)
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        // Each press advances the clock 400 ms, so timed work such as hero rotation moves on
        // during a long run of presses.
        shadowMainLooper().idleFor(Duration.ofMillis(400))
    }

    /**
     * The cast fails the test if that shelf row is not a RecyclerView.
     */
    private fun HomeActivity.row(index: Int) = collectShelfRows()[index] as RecyclerView
    private fun HomeActivity.dramasOf(row: RecyclerView) = (row.adapter as DramaAdapter).dramas
    private fun HomeActivity.nav(id: Int): View = findViewById(id)
    /**
     * Waits because a click may start the player only after a load finishes; peek leaves the
     * intent queued and nextStartedActivity removes it, so a later check sees only newer starts.
     */
    private fun HomeActivity.startedIntent(): Intent {
        Ui.waitFor("a started activity") { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun launcherStartsAndHomeShowsTheServersDramas() {
        // Resolving the launcher intent within the app's own package shows the manifest offers
        // exactly one launcher entry; single() fails on zero or several.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().packageName)
        val resolved = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(launcher, 0)
        assertEquals(HomeActivity::class.java.name, resolved.single().activityInfo.name)

        val home = launch()
        val text = Ui.visibleText(home.window.decorView)
        assertEquals("Letters to the Lighthouse", home.binding.heroTitle.text.toString())
        listOf("Featured", "Trending", "Seaside stories", "Small mysteries", "Something light", "All dramas",
            "Midnight Ledger").forEach { assertTrue("$it in\n$text", text.contains(it)) }
        assertFalse(home.binding.loadingView.isVisible)
        assertFalse(home.binding.errorLayout.isVisible)
        // The last row is All dramas and must hold all 14 dramas in the stub catalog.
        assertEquals(14, home.dramasOf(home.collectShelfRows().last() as RecyclerView).size)
    }

    @Test
    fun heroListIsUniqueAndCappedAtFive() {
        val home = launch()
        // These test dramas carry only an id and a title.
        fun drama(id: Int) = Drama(id = id, title = "D$id")
        fun heroes(firstRow: List<Int>, secondRow: List<Int>): List<Int> {
            // applyResults takes its lists in kotlin.jvm.internal Ref holders, so each list is
            // wrapped; passing home's current loadGeneration makes the call apply to this
            // activity's load.
            applyResults(Ref.ObjectRef<List<Drama>>().apply { element = firstRow.map(::drama) }, home.loadGeneration,
                home, Ref.ObjectRef<List<Drama>>().apply { element = secondRow.map(::drama) }, Ref.BooleanRef())
            return home.heroDramas.map { it.id }
        }
        // Second row first, then the first row; an id already listed is skipped.
        assertEquals(listOf(2, 1, 3), heroes(firstRow = listOf(1, 2, 3), secondRow = listOf(2, 1)))
        // Example: the second row 6, 5, 4, 6 gives 6, 5, 4 with the repeated 6 dropped; the first
        // row then adds 1 and 2, and the cap of five stops before 3.
        assertEquals(listOf(6, 5, 4, 1, 2), heroes(firstRow = listOf(1, 2, 3), secondRow = listOf(6, 5, 4, 6)))
        // The latest continue-watching entry comes last.
        WatchProgressStore.save(home, 9, "D9", null, null, 1, 3, 0, null, 1000L, 40_000L, false, true, 0)
        // With an empty second row, only the first row's 1 comes before the saved entry 9.
        assertEquals(listOf(1, 9), heroes(firstRow = listOf(1), secondRow = emptyList()))
    }

    @Test
    fun heroPreviewPlaysTheHeroClipAndItsEndFocusesTheRows() {
        // Built without launch() so the preview is still alive; launch() waits until heroPreview
        // is null.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().windowFocusChanged(true).get()
        val preview = home.heroPreview!!
        // Robolectric's SurfaceView never makes a surface: the player gets one to render into.
        preview.player.setVideoSurface(Surface(SurfaceTexture(false)))
        // The cover hiding while previewRoot shows marks the first rendered frame.
        Ui.waitFor("the preview's first frame") { home.binding.previewRoot.isShown && !home.binding.previewCover.isShown }
        // The expected clip is the preferred URL of the current hero's first episode.
        val clip = home.heroDramas[home.heroIndex].firstEpisode!!.preferredVideoUrl()
        assertEquals(clip, preview.player.currentMediaItem?.localConfiguration?.uri.toString())
        // The label appears once the short clip finishes; by then heroPreview has been cleared to
        // null and focus sits inside the rows' container.
        Ui.waitFor("the end label") { home.binding.previewLabel.isShown }
        assertNull(home.heroPreview)
        assertTrue(home.binding.panel.container.hasFocus())
    }

    @Test
    fun aHeroClipThatAnswers404KeepsTheCoverAndRetries() {
        // Every drama's first_episode gets a video_url the server answers with 404; the safe cast
        // leaves alone any drama without a first_episode object.
        val data = JsonParser.parseString(original).asJsonObject
        data.getAsJsonArray("dramas").forEach {
            (it.asJsonObject.get("first_episode") as? JsonObject)?.addProperty("video_url", "media/missing.mp4")
        }
        ContentServer.setCatalog(data.toString())
        // open() rather than launch(): the test needs the preview object while it is still alive.
        val home = open()
        val preview = home.heroPreview!!
        Ui.waitFor("the clip's error") { preview.player.playerError != null }
        assertTrue(home.binding.previewCover.isShown)
        // A recoveryTask queued on the preview's handler shows that a retry is pending after the
        // error.
        assertTrue(preview.handler.hasCallbacks(preview.recoveryTask))
    }

    @Test
    fun heroAdvancesByItself() {
        val home = launch()
        assertEquals(0, home.heroIndex)
        // Nine seconds on the clock with no key pressed moves the hero exactly one step, to index
        // 1; full alpha shows any fade between heroes has finished.
        shadowMainLooper().idleFor(Duration.ofSeconds(9))
        assertEquals(1, home.heroIndex)
        assertEquals(home.heroDramas[1].title, home.binding.heroTitle.text.toString())
        assertEquals(1f, home.binding.heroPanel.alpha)
    }

    @Test
    fun heroClickPlaysTheHeroDrama() {
        val home = launch()
        // From the rail's Home item, right lands on the hero panel.
        home.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(home.binding.heroPanel.isFocused)
        home.press(KeyEvent.KEYCODE_DPAD_CENTER)
        val intent = home.startedIntent()
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        // 101 is the first hero drama, and its five episode URLs travel as a list extra.
        assertEquals(101, intent.getIntExtra("drama_id", 0))
        assertEquals(5, intent.getStringArrayListExtra("episode_urls")?.size)
    }

    @Test
    fun shelfCardClickPlaysThatDramaAndAFailureShowsAToast() {
        val home = launch()
        val mysteries = home.collectShelfRows().map { it as RecyclerView }
            .single { row -> home.dramasOf(row).map { it.id } == listOf(103, 109, 105, 113) }
        mysteries.getChildAt(0).requestFocus()
        home.press(KeyEvent.KEYCODE_DPAD_CENTER)
        val intent = home.startedIntent()
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        assertEquals(103, intent.getIntExtra("drama_id", 0))
        assertEquals(4, intent.getStringArrayListExtra("episode_urls")?.size)

        // 113 has no episode yet.
        mysteries.scrollToPosition(3)
        shadowMainLooper().idleFor(Duration.ofMillis(100))
        mysteries.findViewHolderForAdapterPosition(3)!!.itemView.requestFocus()
        home.press(KeyEvent.KEYCODE_DPAD_CENTER)
        Ui.waitFor("the failure toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(home.getString(0x7F11003C), ShadowToast.getTextOfLatestToast())
        assertFalse(home.binding.loadingView.isVisible)
        // A failed detail load must clear both the loading view and the detailLoading flag, and
        // must start no activity.
        assertFalse(home.detailLoading)
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun continueWatchingShowsWhatThePlayerSaved() {
        val app = RuntimeEnvironment.getApplication()
        WatchProgressStore.save(app, 102, "The Quiet Orchard", null, null, 8, 30, 7, "ep-8", 12_000L, 45_000L, false, false, 0)
        val home = launch()
        val text = Ui.visibleText(home.binding.panel.container)
        // Continue watching is the panel's first row and comes before Featured.
        assertTrue(text, text.startsWith(home.getString(R.string.home_row_continue) + "\n"))
        assertTrue(text, text.substringBefore(home.getString(R.string.home_row_featured)).contains("The Quiet Orchard"))
        assertEquals(listOf(102), home.dramasOf(home.row(0)).map { it.id })
        // 8 of 30 episodes: the card's bar shows 26%.
        val bar = home.row(0).getChildAt(0).findViewById<android.widget.ProgressBar>(R.id.card_progress)
        assertTrue(bar.isShown)
        // 8 × 100 / 30 is 26.67, so the bar truncates rather than rounds; rounding would give 27.
        assertEquals(26, bar.progress)
    }

    @Test
    fun dpadUpAndDownKeepTheHorizontalPosition() {
        val home = launch()
        // Third card of the first row; down must land on the third card of the row below, not the
        // first.
        home.row(0).getChildAt(2).requestFocus()
        shadowMainLooper().idleFor(Duration.ofMillis(400))
        home.press(KeyEvent.KEYCODE_DPAD_DOWN)
        val below = home.row(1)
        assertTrue(below.hasFocus())
        // findContainingItemView maps the focused view, which may be a child inside a card, back
        // to its card.
        assertEquals(2, below.getChildAdapterPosition(below.findContainingItemView(home.currentFocus!!)!!))
        home.press(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(home.row(0).hasFocus())
    }

    @Test
    fun leftFromTheFirstCardGoesToTheRailAndBackLeavesTheApp() {
        val home = launch()
        home.row(1).getChildAt(0).requestFocus()
        home.press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(home.nav(R.id.nav_home).isFocused)

        home.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertFalse(home.rail.isWithinRail(home.currentFocus))
        // The first Back returns focus to the rail instead of leaving; only Back while the rail
        // has focus finishes the activity.
        home.press(KeyEvent.KEYCODE_BACK)
        assertTrue(home.nav(R.id.nav_home).isFocused)
        assertFalse(home.isFinishing)
        home.press(KeyEvent.KEYCODE_BACK)
        assertTrue(home.isFinishing)
    }

    @Test
    fun leftFromTheHeroLandsOnHomeAndUpAndDownStayInTheRail() {
        val home = launch()
        home.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(home.binding.heroPanel.isFocused)
        home.press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(home.nav(R.id.nav_home).isFocused)
        // Two ups from Home reach Search, so the third up is absorbed: Search is the top of the
        // rail and up neither wraps nor leaves it.
        repeat(3) { home.press(KeyEvent.KEYCODE_DPAD_UP) }
        assertTrue(home.nav(R.id.nav_search).isFocused)
        // Seven downs end on Settings, so the bottom item keeps focus instead of passing it out of
        // the rail.
        repeat(7) { home.press(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertTrue(home.nav(R.id.nav_settings).isFocused)
    }

    @Test
    fun withTheServerDownRetryIsReachedFromTheRailAndKeepsFocusUntilContentComes() {
        // With the server stopped, every load fails and Home shows Retry; the finally block
        // restarts the server for the tests that follow.
        ContentServer.stop()
        try {
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().windowFocusChanged(true).get()
            Ui.waitFor("Retry") { home.binding.retryButton.isVisible }
            home.focusRail(false)
            Ui.waitFor("the rail's focus") { home.nav(R.id.nav_home).isFocused }
            home.press(KeyEvent.KEYCODE_DPAD_RIGHT)
            assertTrue(home.binding.retryButton.isFocused)
            // A retry that fails again leaves focus on Retry.
            home.press(KeyEvent.KEYCODE_DPAD_CENTER)
            Ui.waitFor("Retry again") { home.binding.retryButton.isVisible }
            // Gives any late focus change time to happen before the check.
            Ui.settle(300)
            assertTrue(home.binding.retryButton.isFocused)
            // A good retry: the first content focuses the rail's Home item.
            ContentServer.start(original)
            home.press(KeyEvent.KEYCODE_DPAD_CENTER)
            Ui.waitFor("Home content") { home.binding.contentView.isVisible }
            Ui.settle(300)
            // Once content arrives, focus moves from Retry to the rail's Home item.
            assertTrue(home.nav(R.id.nav_home).isFocused)
        } finally {
            ContentServer.start(original)
        }
    }

    @Test
    fun railExpandsWhileFocusedAndCollapsesWhenFocusLeaves() {
        val home = launch()
        val rail = home.nav(R.id.sidebar_content)
        // While the rail has focus it uses the expanded width; a right press into content
        // collapses it.
        assertEquals(home.resources.getDimensionPixelSize(R.dimen.rail_expanded_width), rail.layoutParams.width)
        home.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertFalse(rail.hasFocus())
        assertEquals(home.resources.getDimensionPixelSize(R.dimen.rail_collapsed_width), rail.layoutParams.width)
    }

    @Test
    fun railCentreOpensTheChosenScreenWithItsExtras() {
        val home = launch()
        // Two ups from Home reach Search.
        home.press(KeyEvent.KEYCODE_DPAD_UP)
        home.press(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(home.nav(R.id.nav_search).isFocused)
        home.press(KeyEvent.KEYCODE_DPAD_CENTER)
        val search = home.startedIntent()
        assertEquals(CategoriesActivity::class.java.name, search.component?.className)
        assertTrue(search.getBooleanExtra("focus_rail", false))
        assertTrue(search.getBooleanExtra("open_keyboard", false))
    }

    @Test
    fun appLifecycleEventsReachTheServer() {
        launch()
        val names = listOf("app_open", "app_foreground", "first_open", "screen_view")
        // Events are matched as quoted names in the server's raw event text.
        Ui.waitFor("lifecycle events at the server") { names.all { ContentServer.events().contains("\"$it\"") } }
    }

    @Test
    fun anOptionalUpgradeIsNotPrompted() {
        val home = launch()
        // Waits for the check to reach the server, then settles so that any prompt would already
        // have started before the assertions run.
        Ui.waitFor("the startup upgrade check") { ContentServer.events().contains("\"upgrade_check\"") }
        Ui.settle(300)
        // No required-upgrade flag is stored and no screen starts, so an optional upgrade leaves
        // the user on Home.
        assertNull(home.getSharedPreferences("dalneno_upgrade", Context.MODE_PRIVATE).getString("required", null))
        assertNull(shadowOf(home).nextStartedActivity)
    }
}

