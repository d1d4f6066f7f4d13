/*
 * Runs two tests in name order, so the "home…" test comes before the "startup…" test. The class
 * first reserves a port with nothing listening on it, so Home's first load fails. That test then
 * starts the server on the same port, with the catalogue's upgrade record set to forced. The
 * second test's startServer finds the process already running, so it only returns the base URL and
 * the forced record stays in force. AfterClass stops the server.
 */
package tv.dalneno.ui

import android.content.Context
import android.view.KeyEvent
import androidx.core.view.isVisible
import com.google.gson.JsonParser
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.dalneno.R
import tv.dalneno.testing.ContentServer
import tv.dalneno.testing.TvWindow
import tv.dalneno.testing.Ui

/**
 * The app against a server of its own (DalneNoApi reads the address once per JVM): first down, so
 * Home starts with nothing (nothing cached either), then up with a forced upgrade record.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi", shadows = [TvWindow.Focus::class])
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AppLifecycleTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAtAClosedPort() {
            // Picks a free port and sets the app's base URL without launching anything, so
            // requests fail until startServer.
            ContentServer.base()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = ContentServer.stop()

        /** The content server stand-in on that port, its catalogue's upgrade record made forced. */
        fun startServer() {
            // catalog.json is read from beside the script, so a `stub.server` override also moves
            // the catalogue.
            val script = File(System.getProperty("stub.server", "stubs/server.py"))
            val catalog = JsonParser.parseString(File(script.absoluteFile.parentFile, "catalog.json").readText()).asJsonObject
            catalog.getAsJsonObject("upgrade").addProperty("is_force", true)
            ContentServer.start(catalog.toString())
        }
    }

    /**
     * Window focus is given, so the retry button can take focus and the focus assertions can hold.
     */
    private fun launch(): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java).setup().windowFocusChanged(true).get()

    @Test
    fun homeWithoutServerShowsAFocusedRetryThatReloads() {
        val home = launch()
        Ui.waitFor("the error state") { home.binding.retryButton.isVisible }
        assertEquals(home.getString(R.string.error_loading), home.binding.errorText.text.toString())
        assertFalse(home.binding.loadingView.isVisible)
        assertFalse(home.binding.contentView.isVisible)
        // The retry must hold focus, because the centre key below is sent to the window and acts
        // on the focused view.
        assertTrue(home.binding.retryButton.isFocused)

        // Starts on the port reserved in BeforeClass, so the already-running Home reaches it
        // without changing its address.
        startServer()
        // A DOWN and then an UP of the centre key act as a remote's click on the focused retry.
        home.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        home.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        Ui.waitFor("Home content after retry") { home.binding.contentView.isVisible }
        assertEquals("Letters to the Lighthouse", home.binding.heroTitle.text.toString())
        assertFalse(home.binding.errorLayout.isVisible)
    }

    @Test
    fun startupForcedUpgradeIsStoredAndOpensTheUpgradeScreen() {
        // A no-op relaunch when the first test has already started the server, since start does
        // nothing while the process lives.
        startServer()
        val home = launch()
        // Polls until the activity records a started activity, which happens once the forced
        // upgrade has been handled.
        Ui.waitFor("the upgrade screen") { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(UpgradeActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        val required = home.getSharedPreferences("dalneno_upgrade", Context.MODE_PRIVATE).getString("required", null)
        // The stored value is the assertion message, so a failure prints what was saved.
        assertTrue("$required", required!!.contains("1.2.0"))
    }
}
