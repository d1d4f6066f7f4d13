/*
 * Robolectric tests drive WatchlistActivity on a landscape TV-sized screen, checking its
 * favourites and history tabs, D-pad focus movement, back handling and the hand-off to
 * PlayerActivity. Each test seeds state the way the app writes it, with bookmarks as JSON in
 * shared preferences and progress through WatchProgressStore. It then opens the activity and
 * pauses and resumes the kept controller so the open tab shows the new data. The content server
 * starts once for the class, codecs are installed before every test, and helpers read the grid
 * back as a list of card titles.
 */
package tv.dalneno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.dalneno.testing.TvWindow.press;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.categories.search.WatchProgressStore;
import tv.dalneno.testing.Codecs;
import tv.dalneno.testing.ContentServer;
import tv.dalneno.testing.TvWindow;
import tv.dalneno.testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class WatchlistActivityTest {
    /**
     * Set by open() so a test can pause and resume the same activity after changing stored
     * bookmarks or progress.
     */
    private ActivityController<WatchlistActivity> controller;

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Before
    public void codecs() {
        Codecs.install();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Bookmarks stored as the player's bookmark button stores them (a Gson list of dramas). */
    private static void bookmark(String dramasJson) {
        // The string replaces the whole "items" entry, so each call sets the complete favourites
        // list rather than adding to it.
        app().getSharedPreferences("dalneno_watchlist", Context.MODE_PRIVATE).edit().putString("items", dramasJson).commit();
    }

    /** Progress saved as the player saves it after an episode plays. */
    private static void watched(int id, String title) {
        WatchProgressStore.save(app(), id, title, null, null, 2, 5, 1, null, 60_000L, 40_000L, false, false, 0);
        Ui.settle(20);
    }

    private WatchlistActivity open() {
        // setup() takes the activity through create, start and resume; the wrapped controller is
        // kept for later pause and resume, and the settle lets the grid fill before tests read it.
        controller = TvWindow.focusedNow(Robolectric.buildActivity(WatchlistActivity.class).setup());
        Ui.settle(100);
        return controller.get();
    }

    private static View card(WatchlistActivity activity, int position) {
        RecyclerView.ViewHolder holder = activity.binding.grid.findViewHolderForAdapterPosition(position);
        // A position with no bound view holder, such as one past the last card, gives null.
        return holder == null ? null : holder.itemView;
    }

    /** The card titles in grid order (each card's content description is its title). */
    private static List<String> cards(WatchlistActivity activity) {
        List<String> titles = new ArrayList<>();
        // Positions are walked from 0 until the first null card, so an empty grid yields an empty
        // list; with two bookmarks, positions 0 and 1 give titles and position 2 ends the loop.
        for (int i = 0; card(activity, i) != null; i++) titles.add(String.valueOf(card(activity, i).getContentDescription()));
        return titles;
    }

    private static Intent startedPlayer(WatchlistActivity activity) {
        // Peeking waits without consuming the intent; getNextStartedActivity then removes it from
        // the queue.
        Ui.waitFor("player started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void favouritesShowTheBookmarkedDramasOrTheEmptyText() {
        WatchlistActivity empty = open();
        // Tab 0 is favourites, the tab shown on open.
        assertEquals(0, empty.selectedTab);
        assertEquals(View.VISIBLE, empty.binding.emptyText.getVisibility());
        assertEquals("No favourites yet. Add a drama from the player.", empty.binding.emptyText.getText().toString());
        assertEquals(View.GONE, empty.binding.grid.getVisibility());

        // Written after the activity is open, so the pause and resume below are what make the list
        // appear; cards keep the stored order, id 103 before 101.
        bookmark("[{\"id\":103,\"title\":\"Midnight Ledger\"},{\"id\":101,\"title\":\"Letters to the Lighthouse\"}]");
        controller.pause().resume();
        Ui.settle(100);
        assertEquals(View.GONE, empty.binding.emptyText.getVisibility());
        assertEquals(List.of("Midnight Ledger", "Letters to the Lighthouse"), cards(empty));
    }

    @Test
    public void historyShowsWatchedDramasNewestFirstOrTheEmptyText() {
        WatchlistActivity activity = open();
        activity.binding.historyTab.performClick();
        Ui.settle(50);
        assertEquals(1, activity.selectedTab);
        assertTrue(activity.binding.historyTab.isActivated());
        assertFalse(activity.binding.favoritesTab.isActivated());
        assertEquals("Nothing watched yet.", activity.binding.emptyText.getText().toString());
        assertEquals(View.VISIBLE, activity.binding.emptyText.getVisibility());

        // Saving 102 then 104 puts 104 first; saving 102 again moves it back to the front, so
        // history is ordered by latest save and a re-watched drama still shows one card.
        watched(102, "The Quiet Orchard");
        watched(104, "Second Spring Café");
        controller.pause().resume();
        Ui.settle(100);
        assertEquals(View.GONE, activity.binding.emptyText.getVisibility());
        assertEquals(List.of("Second Spring Café", "The Quiet Orchard"), cards(activity));
        watched(102, "The Quiet Orchard");
        controller.pause().resume();
        Ui.settle(100);
        assertEquals(List.of("The Quiet Orchard", "Second Spring Café"), cards(activity));
    }

    @Test
    public void dpadSwitchesTabsByFocusGoesDownToTheCardsAndLeftToTheRail() {
        bookmark("[{\"id\":103,\"title\":\"Midnight Ledger\"}]");
        watched(102, "The Quiet Orchard");
        WatchlistActivity activity = open();
        activity.binding.favoritesTab.requestFocus();
        Ui.settle(50);

        // Up on the first tab keeps focus there; right and left then switch tabs by focus alone,
        // changing selectedTab and the cards without a click.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue("up does not leave for the rail", activity.binding.favoritesTab.hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(activity.binding.historyTab.hasFocus());
        assertEquals(1, activity.selectedTab);
        assertEquals(List.of("The Quiet Orchard"), cards(activity));
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(activity.binding.favoritesTab.hasFocus());
        assertEquals(0, activity.selectedTab);
        assertEquals(List.of("Midnight Ledger"), cards(activity));
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down from a tab lands on the first card, and left from that card leaves the grid for the
        // rail.
        assertTrue("down → first card", card(activity, 0).hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue("left → rail", activity.rail.container.hasFocus());
    }

    @Test
    public void backFromTheTabsGoesToTheRail() {
        WatchlistActivity activity = open();
        activity.binding.favoritesTab.requestFocus();
        // Back from a tab moves focus to the rail instead of finishing the activity.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.rail.container.hasFocus());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCardOpensThePlayerWhoseBookmarkAddsAndRemovesTheFavourite() {
        watched(101, "Letters to the Lighthouse");
        WatchlistActivity activity = open();
        activity.binding.historyTab.performClick();
        Ui.settle(50);
        card(activity, 0).performClick();
        Intent intent = startedPlayer(activity);
        assertEquals(101, intent.getIntExtra("drama_id", -1));

        // The watchlist is paused while the player is built and its bookmark button clicked, so
        // the favourite it adds appears only after resume and a switch to the favourites tab.
        controller.pause();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        View bookmark = player.get().findViewById(tv.dalneno.R.id.btn_bookmark);
        bookmark.performClick();
        controller.resume();
        activity.binding.favoritesTab.performClick();
        Ui.settle(50);
        assertEquals(List.of("Letters to the Lighthouse"), cards(activity));

        controller.pause();
        // A second click on the same button removes the favourite, leaving the empty text and no
        // cards.
        bookmark.performClick();
        controller.resume();
        Ui.settle(50);
        assertEquals(View.VISIBLE, activity.binding.emptyText.getVisibility());
        assertEquals(List.of(), cards(activity));
    }
}
