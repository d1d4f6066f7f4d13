/*
 * Checks how the ranking screen handles a failed load: the API base address is pointed at a
 * loopback port and the activity is built and run until its rankings request ends. The expected
 * outcome is a failure toast and no rankings data.
 */
package tv.dalneno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tv.dalneno.testing.Ui;

/** Its own class (own JVM), so the app's API address can point where nothing answers. */
@RunWith(RobolectricTestRunner.class)
public class RankingActivityOfflineTest {
    @BeforeClass
    public static void noServer() {
        // This runs once before any activity is built, so the activity reads this address when it
        // starts its first request.
        System.setProperty("dalneno.api_base_url", "http://127.0.0.1:9/api/v1/");
    }

    @Test
    public void nothingFromTheServerShowsTheFailureToast() {
        RankingActivity activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
        // The test waits only for the pending flag to clear, because the data never arrives here.
        Ui.waitFor("load ends", () -> !activity.rankingsRequestPending);
        assertEquals("Rankings are unavailable right now.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.rankingsData);
    }
}
