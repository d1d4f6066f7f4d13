/*
 * Robolectric tests for the ranking screen on a landscape TV configuration, run against a local
 * content server started once for the class. Each test opens the activity through open(), which
 * waits until the rankings have loaded. Tests then compare the screen with the server's own
 * rankings answer, call bindRankings directly with hand-built data, advance the main looper clock
 * to check the hourly reload on resume, click the hero or a row and read the started player
 * intent, or send D-pad and Back keys and check which view holds focus. The where() helper turns
 * the focus path into text for assertion messages.
 */
package tv.dalneno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.dalneno.testing.TvWindow.press;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.dalneno.data.Drama;
import tv.dalneno.data.RankingBoard;
import tv.dalneno.data.RankingItem;
import tv.dalneno.data.RankingsData;
import tv.dalneno.testing.ContentServer;
import tv.dalneno.testing.TvWindow;
import tv.dalneno.testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class RankingActivityTest {
    /**
     * Holds the base URL returned by ContentServer.start; board() appends "rankings" to it. It is
     * shared by every test in the class.
     */
    private static String base;
    /**
     * Set by each open() call and kept so tests can drive pause and resume on the same activity.
     */
    private ActivityController<RankingActivity> controller;

    @BeforeClass
    public static void startServer() {
        base = ContentServer.start();
    }

    /** The server's board items, read straight from its rankings answer. */
    private static JSONArray board(String name) throws Exception {
        // The test reads the same answer itself, so its expectations follow the served catalogue
        // rather than fixed titles or counts.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "rankings").openConnection();
        connection.setRequestProperty("Authorization", "Bearer test");
        try (InputStream in = connection.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Follows data → boards → name → items. A board name missing from the answer throws
            // JSONException and fails the test.
            return answer.getJSONObject("data").getJSONObject("boards").getJSONObject(name).getJSONArray("items");
        }
    }

    private RankingActivity open() {
        // setup() runs the activity through create, start and resume. The controller is wrapped by
        // TvWindow.focusedNow before it is stored.
        controller = TvWindow.focusedNow(Robolectric.buildActivity(RankingActivity.class).setup());
        RankingActivity activity = controller.get();
        // The test waits for both conditions, so it goes on only after a load has finished and
        // left data behind, not while a request is still running.
        Ui.waitFor("rankings loaded", () -> activity.rankingsData != null && !activity.rankingsRequestPending);
        Ui.settle(100);
        return activity;
    }

    private static Intent startedPlayer(RankingActivity activity) {
        // Starting the player can happen after the click returns, so the test polls
        // peekNextStartedActivity, which leaves the intent in place. getNextStartedActivity then
        // consumes it.
        Ui.waitFor("player started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Names the focused view and its parents, for failure messages. */
    private static String where(RankingActivity activity) {
        StringBuilder path = new StringBuilder();
        // Climbs from the focused view through each parent until a parent is no longer a View,
        // such as the view root. Names come out innermost first. With nothing focused, the result
        // is an empty string.
        for (View v = activity.getWindow().getDecorView().findFocus(); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Views with an id are printed by resource entry name, and the rest by class name. For
            // example, a focused row with no id is printed as its class name, followed by its
            // list's id name.
            path.append(v.getId() > 0 ? activity.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName()).append(' ');
        }
        return path.toString();
    }

    private static View row(RecyclerView list, int position) {
        // Returns null when the position has no laid-out view holder. The assertion then fails
        // with a message such as "row 1" instead of a later NullPointerException.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    @Test
    public void showsTheServersBoards() throws Exception {
        RankingActivity activity = open();
        JSONArray trending = board("trending"), rising = board("rising"), completed = board("completed");

        assertEquals("Rankings", activity.binding.heading.getText().toString());
        // The pattern accepts text such as "Updated 2024-05-01 10:00:00 UTC". The actual text is
        // passed as the failure message.
        assertTrue(activity.binding.updatedAt.getText().toString(),
                activity.binding.updatedAt.getText().toString().matches("Updated \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d UTC"));
        assertEquals(View.VISIBLE, activity.binding.rankingHero.getVisibility());
        assertEquals("#1", activity.binding.rankLabel.getText().toString());
        assertEquals(trending.getJSONObject(0).getJSONObject("drama").getString("title"), activity.binding.title.getText().toString());
        // The label counts match the length of each served board, and so do the adapter counts
        // checked below.
        assertEquals("Rising · " + rising.length(), activity.binding.risingCount.getText().toString());
        assertEquals("Completed · " + completed.length(), activity.binding.countLabel.getText().toString());
        assertEquals(rising.length(), activity.binding.risingList.getAdapter().getItemCount());
        assertEquals(completed.length(), activity.binding.completedList.getAdapter().getItemCount());
        assertTrue(Ui.visibleText(row(activity.binding.risingList, 0))
                .contains(rising.getJSONObject(0).getJSONObject("drama").getString("title")));
    }

    @Test
    public void bindRankingsFormatsTheTimeMarksStaleAndTakesTheFirstTrendingItemAsHero() {
        RankingActivity activity = open();
        Drama first = new Drama(), second = new Drama();
        // The first trending item has no rank and the second has rank 4. Only the first item feeds
        // the hero, which is why the expected label is "Not ranked".
        RankingBoard trending = new RankingBoard("trending", "supplemental", 0,
                Arrays.asList(new RankingItem(null, first), new RankingItem(4, second)));

        // Only a trending board is given, so the rising count drops to 0. The true flag adds the
        // out-of-date suffix, and the "+00:00" offset is still shown as UTC.
        activity.rankingsData = new RankingsData(Map.of("trending", trending), "2024-05-01T10:00:00+00:00", true, "s", "v");
        activity.bindRankings();
        assertEquals("Updated 2024-05-01 10:00:00 UTC · may be out of date", activity.binding.updatedAt.getText().toString());
        assertEquals("Popular right now", activity.binding.heading.getText().toString());
        assertEquals("Not ranked", activity.binding.rankLabel.getText().toString());
        assertEquals("Rising · 0", activity.binding.risingCount.getText().toString());

        // With no boards there is no first trending item, so the hero is hidden. The "Z" form of
        // the same instant formats the same way, without the suffix, because the flag is false.
        activity.rankingsData = new RankingsData(Collections.emptyMap(), "2024-05-01T10:00:00Z", false, "s", "v");
        activity.bindRankings();
        assertEquals("Updated 2024-05-01 10:00:00 UTC", activity.binding.updatedAt.getText().toString());
        assertEquals(View.GONE, activity.binding.rankingHero.getVisibility());
    }

    @Test
    public void reloadsOnResumeOnceAnHourOldAndAppliesNewDataOnlyWhenTheRailHasFocus() {
        RankingActivity activity = open();
        activity.binding.rankingHero.requestFocus();
        RankingsData shown = activity.rankingsData;

        // 59 minutes of main-looper time are not enough: resume starts no request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        controller.pause().resume();
        assertFalse("no reload before an hour", activity.rankingsRequestPending);

        // One more minute makes 60 in total, and the next resume sets the pending flag at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        controller.pause().resume();
        assertTrue("reload after an hour", activity.rankingsRequestPending);
        Ui.waitFor("reload", () -> !activity.rankingsRequestPending);
        // The content has focus: the new data waits until focus reaches the rail.
        RankingsData stashed = activity.cachedRankingsData;
        assertNotNull(stashed);
        assertSame(shown, activity.rankingsData);
        // Left from the hero moves focus to the rail. Gaining rail focus swaps the cached data in
        // and clears the cache.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(activity.rail.hasFocusOrPending());
        assertSame(stashed, activity.rankingsData);
        assertNull(activity.cachedRankingsData);

        // With the rail focused, a reload binds at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // Another hour of clock time makes the next resume reload again. The rail still has focus,
        // so the result replaces rankingsData directly and nothing is cached.
        controller.pause().resume();
        Ui.waitFor("reload", () -> !activity.rankingsRequestPending);
        // A fresh load yields a new object, so a different instance shows the reload was applied.
        assertNotSame(stashed, activity.rankingsData);
        assertNull(activity.cachedRankingsData);
    }

    @Test
    public void heroClickStartsThePlayerOnTheFirstTrendingDrama() throws Exception {
        RankingActivity activity = open();
        activity.binding.rankingHero.performClick();
        Intent intent = startedPlayer(activity);
        // The default of -1 makes a missing drama_id fail the comparison.
        assertEquals(board("trending").getJSONObject(0).getJSONObject("drama").getInt("id"), intent.getIntExtra("drama_id", -1));
    }

    @Test
    public void rowClickStartsThePlayerOnThatDrama() throws Exception {
        RankingActivity activity = open();
        // Row 1 is clicked, not row 0, so the test shows the clicked row's own drama is used
        // rather than the first one.
        row(activity.binding.risingList, 1).performClick();
        Intent intent = startedPlayer(activity);
        assertEquals(board("rising").getJSONObject(1).getJSONObject("drama").getInt("id"), intent.getIntExtra("drama_id", -1));
    }

    @Test
    public void aDramaThatCannotOpenClearsThePendingFlagAndAnnouncesRetry() {
        RankingActivity activity = open();
        AccessibilityManager accessibility = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The shadow records sent accessibility events only while the manager reports it is
        // enabled.
        shadowOf(accessibility).setEnabled(true);

        // A blank Drama is expected to fail to open, which exercises the failure path.
        activity.openDrama(new Drama());
        Ui.waitFor("announcement", () -> shadowOf(accessibility).getSentAccessibilityEvents().stream().anyMatch(e ->
                e.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT
                        && e.getText().toString().contains(activity.getString(tv.dalneno.R.string.drama_load_retry))));
        // Once the announcement has been sent, the request flag must already be clear so a later
        // open can run. No player may have been started.
        assertFalse(activity.dramaRequestPending);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dpadMovesHeroRisingCompletedAndLeftFromTheHeroToTheRail() {
        RankingActivity activity = open();
        // After open() the hero holds focus without any key press.
        assertTrue("the loaded content takes focus", activity.binding.rankingHero.hasFocus());

        // Up from the hero stays in the content instead of leaving the screen section.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue("up stays in the content", activity.binding.rankingHero.hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("hero → rising: " + where(activity), activity.binding.risingList.hasFocus());
        RecyclerView rising = activity.binding.risingList;
        // Stores the focused row's adapter position, so the Down press can be checked against the
        // row just after it.
        int position = rising.getChildAdapterPosition(rising.getFocusedChild());
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue("down stays in rising: " + where(activity), row(rising, position + 1).hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("rising → completed: " + where(activity), activity.binding.completedList.hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue("completed → rising: " + where(activity), activity.binding.risingList.hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue("rising → hero: " + where(activity), activity.binding.rankingHero.hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // Left from the hero, the leftmost content, lands in the rail container. This is the same
        // move the reload test relies on.
        assertTrue("hero → rail: " + where(activity), activity.rail.container.hasFocus());
    }

    @Test
    public void backGoesToTheRailThenLeaves() {
        RankingActivity activity = open();
        activity.binding.rankingHero.requestFocus();

        // The first Back only moves focus to the rail. The second Back, pressed while the rail is
        // focused, finishes the activity.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.rail.container.hasFocus());
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}
