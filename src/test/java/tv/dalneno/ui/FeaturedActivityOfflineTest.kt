package tv.dalneno.ui

import android.view.KeyEvent
import android.view.View
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.dalneno.R
import tv.dalneno.testing.Ui

/** The Featured screen with the server unreachable (its own JVM: the API base URL is read once). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class FeaturedActivityOfflineTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun unreachable() {
            val closed = ServerSocket(0).use { it.localPort }
            System.setProperty("dalneno.api_base_url", "http://127.0.0.1:$closed/api/v1/")
        }
    }

    @Test
    fun nothingAtAllShowsTheEmptyMessageAndAFocusedRetryThatLoadsAgain() {
        val activity = Robolectric.buildActivity(FeaturedActivity::class.java).setup().windowFocusChanged(true).get()
        val vb = activity.binding
        Ui.waitFor("the empty state") { vb.errorView.visibility == View.VISIBLE }
        assertEquals(View.GONE, vb.progressBar.visibility)
        assertEquals(activity.getString(R.string.empty), vb.message.text.toString())
        assertTrue(activity.dramas.isEmpty())
        // Under Robolectric this first failure lands before the window is up, so retry is clicked once.
        vb.retryButton.performClick()
        assertEquals(View.GONE, vb.errorView.visibility)
        assertEquals(View.VISIBLE, vb.progressBar.visibility)
        Ui.waitFor("the empty state again") { vb.errorView.visibility == View.VISIBLE }
        assertTrue(vb.retryButton.isFocused)
        // The focused retry loads again from the remote's center key.
        FeaturedActivityTest.pressUntil(activity, KeyEvent.KEYCODE_DPAD_CENTER) { vb.errorView.visibility == View.GONE }
        assertEquals(View.VISIBLE, vb.progressBar.visibility)
        Ui.waitFor("the third empty state") { vb.errorView.visibility == View.VISIBLE }
        assertEquals(View.GONE, vb.progressBar.visibility)
    }
}
