package tv.dalneno.ui

import android.content.Context
import android.view.KeyEvent
import androidx.core.view.isVisible
import com.google.gson.JsonParser
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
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
import tv.dalneno.testing.Ui

/**
 * The app against a server of its own (DalneNoApi reads the address once per JVM): first down, so
 * Home starts with nothing (nothing cached either), then up with a forced upgrade record.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi", shadows = [HomeActivityTest.WindowFocus::class])
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AppLifecycleTest {
    companion object {
        private var port = 0
        private var server: Process? = null

        @BeforeClass
        @JvmStatic
        fun pointAtAClosedPort() {
            port = ServerSocket(0).use { it.localPort }
            System.setProperty("dalneno.api_base_url", "http://127.0.0.1:$port/api/v1/")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.destroy()
        }

        /** The content server stand-in on that port, its catalogue's upgrade record made forced. */
        fun startServer() {
            if (server != null) return
            val script = File(System.getProperty("stub.server", "stubs/server.py"))
            val catalog = JsonParser.parseString(File(script.absoluteFile.parentFile, "catalog.json").readText()).asJsonObject
            catalog.getAsJsonObject("upgrade").addProperty("is_force", true)
            val forced = File.createTempFile("catalog-forced", ".json").apply { writeText(catalog.toString()); deleteOnExit() }
            server = ProcessBuilder("python3", script.path, "--port", "$port", "--catalog", forced.path)
                .redirectErrorStream(true).redirectOutput(File(forced.path + ".log")).start()
            val deadline = System.currentTimeMillis() + 10_000
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
                if (System.currentTimeMillis() > deadline) throw IOException("content server did not start")
                Thread.sleep(50)
            }
        }
    }

    private fun launch(): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java).setup().windowFocusChanged(true).get()

    @Test
    fun homeWithoutServerShowsAFocusedRetryThatReloads() {
        val home = launch()
        Ui.waitFor("the error state") { home.binding.retryButton.isVisible }
        assertEquals(home.getString(R.string.error_loading), home.binding.errorText.text.toString())
        assertFalse(home.binding.loadingView.isVisible)
        assertFalse(home.binding.contentView.isVisible)
        assertTrue(home.binding.retryButton.isFocused)

        startServer()
        home.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        home.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        Ui.waitFor("Home content after retry") { home.binding.contentView.isVisible }
        assertEquals("Letters to the Lighthouse", home.binding.heroTitle.text.toString())
        assertFalse(home.binding.errorLayout.isVisible)
    }

    @Test
    fun startupForcedUpgradeIsStoredAndOpensTheUpgradeScreen() {
        startServer()
        val home = launch()
        Ui.waitFor("the upgrade screen") { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(UpgradeActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        val required = home.getSharedPreferences("dalneno_upgrade", Context.MODE_PRIVATE).getString("required", null)
        assertTrue("$required", required!!.contains("1.2.0"))
    }
}
