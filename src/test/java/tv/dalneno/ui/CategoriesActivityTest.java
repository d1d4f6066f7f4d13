/*
 * Drives the categories and search screen with clicks and D-pad presses against a content server
 * started once for the class. It compares what the screen shows with what the same server returns
 * for direct HTTP requests. Static helpers open the screen and wait for it, press on-screen keys,
 * read the shown drama ids and poll the server's recorded analytics events;
 * CategoriesActivityOfflineTest reuses them. Each test opens a fresh activity, and start keeps its
 * controller so a test can send it new intents.
 */
package tv.dalneno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.dalneno.testing.TvWindow.press;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.categories.search.CategoryAdapter;
import app.categories.search.DramaAdapter;
import app.categories.search.DramaListAdapter;
import tv.dalneno.data.Drama;
import tv.dalneno.testing.ContentServer;
import tv.dalneno.testing.TvWindow;
import tv.dalneno.testing.Ui;

/** The categories and search screen, driven with the D-pad and clicks against the content server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class CategoriesActivityTest {
    /**
     * Address returned by ContentServer.start. Request paths are appended to it as they stand.
     */
    private static String base;
    /**
     * Set by start, or directly by a test, so that lifecycle calls such as newIntent reach the
     * activity under test.
     */
    private ActivityController<CategoriesActivity> controller;

    @BeforeClass
    public static void startServer() {
        base = ContentServer.start();
    }

    /**
     * A direct GET to the server, outside the app, with a bearer Authorization header. It returns
     * the response's data array, the same list the app receives. A non-success status makes
     * getInputStream throw, which fails the test.
     */
    static JSONArray get(String base, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer test");
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
    }

    private CategoriesActivity start(boolean search) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CategoriesActivity.class);
        if (search) intent.putExtra("open_keyboard", true);
        // The controller is kept for newIntent. The activity comes from it after setup has run
        // create, start, resume and visible.
        controller = TvWindow.focused(Robolectric.buildActivity(CategoriesActivity.class, intent).setup());
        return controller.get();
    }

    /** Opens the screen and waits until the catalogue and the first results are shown. */
    static CategoriesActivity loaded(CategoriesActivity activity) {
        // Search mode shows its results in searchRecommended and category mode in dramas, so the
        // wait watches whichever list is on screen.
        RecyclerView results = activity.isSearchMode() ? activity.binding.searchRecommended : activity.binding.dramas;
        // All four conditions hold only once the dramas and the categories have arrived and the
        // list has laid out at least one item. The short settle then lets pending layout and focus
        // work run.
        Ui.waitFor("catalogue shown", () -> activity.dramasLoaded && !activity.categories.isEmpty()
                && results.getAdapter() != null && results.getChildCount() > 0);
        Ui.settle(100);
        return activity;
    }

    static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for positions that are not bound. Asking for
        // an item outside the laid-out part therefore fails the assertion instead of returning
        // some other view.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, holder);
        return holder.itemView;
    }

    /** Clicks the on-screen keys of the given text (A–Z, 0–9). */
    static void type(CategoriesActivity activity, String text) {
        RecyclerView keys = (RecyclerView) activity.binding.keyboard.third;
        for (char c : text.toUpperCase().toCharArray()) {
            // Keys run A to Z at positions 0 to 25, then digits 0 to 9 at 26 to 35: 'C' clicks
            // position 2, and '7' clicks 26 + 7 = 33. Text is upper-cased first, so lower-case
            // letters work too; only letters and digits map to keys.
            item(keys, Character.isDigit(c) ? 26 + (c - '0') : c - 'A').performClick();
        }
    }

    static List<Integer> shownIds(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        // Ids in adapter order, including items not laid out, so comparisons with the server's
        // lists also check order.
        for (Drama drama : ((DramaAdapter) list.getAdapter()).getDramas()) ids.add(drama.getId());
        return ids;
    }

    /**
     * Ids in server order for a path, used as the expected side of comparisons with shownIds.
     */
    private static List<Integer> serverIds(String path) throws Exception {
        JSONArray data = get(base, path);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) ids.add(data.getJSONObject(i).getInt("id"));
        return ids;
    }

    /** The analytics events of the given name the server received, waiting for at least one. */
    static List<JSONObject> events(String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        Ui.waitFor(name + " event", () -> {
            // Cleared on each poll, so the returned list holds the matches of the last poll only,
            // not repeats from earlier polls.
            found.clear();
            JSONArray all;
            try {
                // The server's whole event log as JSON array text. A parse failure is rethrown as
                // an AssertionError, so the test fails with the cause.
                all = new JSONArray(ContentServer.events());
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
            for (int i = 0; i < all.length(); i++) {
                JSONObject event = all.optJSONObject(i);
                if (name.equals(event.optString("event_name"))) found.add(event);
            }
            return !found.isEmpty();
        });
        return found;
    }

    /**
     * The event's properties object, or null if it has none.
     */
    static JSONObject props(JSONObject event) {
        return event.optJSONObject("properties");
    }

    @Test
    public void categoryModeShowsPlaceholdersThenAllAndTheCategoriesWithCounts() throws Exception {
        // Created only: the placeholders are built. (Whether they are still visible here depends on
        // how fast the local server answers, which can be within create() itself.)
        controller = Robolectric.buildActivity(CategoriesActivity.class).create();
        CategoriesActivity activity = controller.get();
        // Twelve chip placeholders and fifteen card placeholders, counted as children and built in
        // create.
        assertEquals(12, activity.binding.categoryListPlaceholder.getChildCount());
        assertEquals(15, activity.binding.resultsPlaceholder.getChildCount());
        assertEquals(View.GONE, activity.binding.searchHeader.getVisibility());

        // The rest of the lifecycle runs only now, followed by the same wait that loaded uses.
        TvWindow.focused(controller.start().resume().visible());
        loaded(activity);
        JSONArray categories = get(base, "categories");
        List<Integer> all = serverIds("dramas?per_page=100");
        assertEquals(View.GONE, activity.binding.categoryListPlaceholder.getVisibility());
        assertEquals(View.GONE, activity.binding.resultsPlaceholder.getVisibility());
        RecyclerView chips = activity.binding.categoryList;
        // One chip per category plus the leading All chip at position 0, so category k sits at
        // chip k + 1.
        assertEquals(categories.length() + 1, chips.getAdapter().getItemCount());
        // The All chip's count is the total number of dramas, not a sum of the category counts.
        assertEquals("All " + all.size(), chipText(chips, 0));
        for (int k = 0; k < categories.length(); k++) {
            JSONObject category = categories.getJSONObject(k);
            assertEquals(category.getString("name") + " " + category.getInt("available_drama_count"), chipText(chips, k + 1));
        }
        // All starts out both selected and activated.
        assertEquals(0, ((DramaListAdapter) chips.getAdapter()).selectedPosition);
        assertTrue(item(chips, 0).isActivated());
        assertEquals(all.size(), activity.binding.dramas.getAdapter().getItemCount());
        assertTrue(Ui.visibleText(item(activity.binding.dramas, 0)).length() > 0);
    }

    /** A chip's label and count, "label count". */
    static String chipText(RecyclerView chips, int position) {
        View chip = item(chips, position);
        TextView label = chip.findViewById(tv.dalneno.R.id.chip_label);
        TextView count = chip.findViewById(tv.dalneno.R.id.chip_count);
        // Label and count joined by one space, the format the assertions build from the server's
        // name and count.
        return label.getText() + " " + count.getText();
    }

    @Test
    public void focusingACategoryChipShowsThatCategorysDramas() throws Exception {
        CategoriesActivity activity = loaded(start(false));
        RecyclerView chips = activity.binding.categoryList;
        // Focus starts on All, and two downs land on chip 2, the second category. Focus alone
        // selects it; no click is made.
        item(chips, 0).requestFocusFromTouch();
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(item(chips, 2).hasFocus());
        // Chip k + 1 is category k.
        JSONObject second = get(base, "categories").getJSONObject(1);
        assertEquals(2, activity.selectedCategory);
        assertTrue(item(chips, 2).isActivated());
        assertFalse(item(chips, 0).isActivated());
        assertTrue(chipText(chips, 2).startsWith(second.getString("name")));
        List<Integer> expected = serverIds("dramas?per_page=100&category_id=" + second.getInt("id"));
        // Waits for the size first because the list reloads asynchronously, then checks the
        // members.
        Ui.waitFor("category shown", () -> shownIds(activity.binding.dramas).size() == expected.size());
        assertTrue(shownIds(activity.binding.dramas).containsAll(expected));
    }

    @Test
    public void filterPanelOptionsNarrowTheResultsAndTheBackdropGivesFocusBack() throws Exception {
        CategoriesActivity activity = loaded(start(false));
        activity.binding.openFilter.requestFocusFromTouch();
        // Centre on the filter button opens the panel, and focus lands on the selected chip, All
        // at grid position 0.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        View panel = activity.binding.filterPanel.third;
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel's parts sit under generic names: first is the category grid, second format,
        // fourth sort, fifth status, and third the panel view whose click closes it.
        RecyclerView grid = (RecyclerView) activity.binding.filterPanel.first;
        Ui.waitFor("selected chip focused", () -> item(grid, 0).hasFocus());

        // Category from the grid: position 2 is the second category ("Mystery").
        JSONObject second = get(base, "categories").getJSONObject(1);
        // Grid positions follow the chip order, so a click at position 2 also moves the chip row's
        // selection to chip 2.
        item(grid, 2).performClick();
        Ui.settle(50);
        assertEquals(2, activity.selectedCategory);
        assertTrue(item(activity.binding.categoryList, 2).isActivated());
        RecyclerView status = (RecyclerView) activity.binding.filterPanel.fifth;
        RecyclerView format = (RecyclerView) activity.binding.filterPanel.second;
        RecyclerView sort = (RecyclerView) activity.binding.filterPanel.fourth;
        Ui.settle(50);
        item(status, 2).performClick();   // Ongoing
        item(format, 2).performClick();   // Portrait
        item(sort, 1).performClick();     // Newest
        Ui.settle(50);
        // The button label lists the chosen options joined by a middle dot; the chosen category is
        // not part of it.
        assertEquals("Filter · Ongoing · Portrait · Newest", activity.binding.openFilter.getText().toString());
        // Each highlight moves on its own list.
        assertEquals(2, ((CategoryAdapter) status.getAdapter()).selected);
        assertEquals(2, ((CategoryAdapter) format.getAdapter()).selected);
        assertEquals(1, ((CategoryAdapter) sort.getAdapter()).selected);
        assertTrue(item(status, 2).isActivated() && !item(status, 0).isActivated());
        assertTrue(item(format, 2).isActivated() && !item(format, 0).isActivated());
        assertTrue(item(sort, 1).isActivated() && !item(sort, 0).isActivated());

        // Mystery, not all episodes out, not landscape, newest first: from the server's own data.
        JSONArray dramas = get(base, "dramas?per_page=100&category_id=" + second.getInt("id"));
        List<JSONObject> wanted = new ArrayList<>();
        for (int i = 0; i < dramas.length(); i++) {
            JSONObject d = dramas.getJSONObject(i);
            // Ongoing means total_episodes is 0 or fewer episodes are available than in total: 8
            // of 10 counts as ongoing, 10 of 10 does not. Portrait is taken as any orientation
            // other than landscape.
            boolean ongoing = d.getInt("total_episodes") == 0 || d.getInt("available_episode_count") < d.getInt("total_episodes");
            if (ongoing && !"landscape".equalsIgnoreCase(d.optString("orientation"))) wanted.add(d);
        }
        // Descending by updated_at compared as strings. The equals check below then tests order as
        // well as membership.
        wanted.sort((a, b) -> b.optString("updated_at").compareTo(a.optString("updated_at")));
        List<Integer> expected = new ArrayList<>();
        for (JSONObject d : wanted) expected.add(d.getInt("id"));
        // An empty expectation would also match an empty result, so the fixture must yield at
        // least one drama here.
        assertFalse(expected.isEmpty());
        Ui.waitFor("filtered results", () -> shownIds(activity.binding.dramas).equals(expected));

        // Clicking the panel view itself closes it and gives focus back to the filter button.
        panel.performClick();
        Ui.settle(50);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(activity.binding.openFilter.isFocused());
    }

    @Test
    public void filtersMatchingNothingShowTheEmptyState() {
        CategoriesActivity activity = loaded(start(false));
        activity.binding.openFilter.performClick();
        Ui.settle(50);
        // Status position 1 is Completed and format position 1 is Landscape. No fixture drama has
        // both, so the status panel shows the empty message.
        item((RecyclerView) activity.binding.filterPanel.fifth, 1).performClick();   // Completed
        item((RecyclerView) activity.binding.filterPanel.second, 1).performClick();  // Landscape
        Ui.waitFor("empty state", () -> activity.binding.statusPanel.getVisibility() == View.VISIBLE);
        assertEquals("No dramas match these filters", activity.binding.statusMessage.getText().toString());
        assertEquals("Filter · Completed · Landscape", activity.binding.openFilter.getText().toString());
    }

    @Test
    public void openingADramaReportsTheClickAndStartsThePlayer() throws Exception {
        CategoriesActivity activity = loaded(start(false));
        // Taken before the click as the drama whose id the click event must carry.
        Drama first = ((DramaAdapter) activity.binding.dramas.getAdapter()).getDramas().get(0);
        item(activity.binding.dramas, 0).performClick();
        Ui.waitFor("player started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        boolean reported = false;
        for (JSONObject click : events("content_click")) {
            JSONObject p = props(click);
            // Any recorded click naming this drama and the categories screen as its source counts.
            reported |= p.optInt("drama_id") == first.getId() && "categories".equals(p.optString("source_screen"));
        }
        assertTrue("content_click for the drama", reported);
    }

    @Test
    public void keyboardTypesDeletesAndClearsAndTheTitlesFollow() {
        CategoriesActivity activity = loaded(start(true));
        // keyboard.fourth is the query line, second the delete key and first the clear key, as the
        // steps below show.
        TextView query = (TextView) activity.binding.keyboard.fourth;
        assertEquals(View.VISIBLE, activity.binding.searchHeader.getVisibility());
        assertEquals(View.GONE, activity.binding.categoryList.getVisibility());
        assertEquals("Type a title", query.getText().toString());
        assertEquals("Recommended for you", activity.binding.searchTitle.getText().toString());
        assertEquals("Popular searches", activity.binding.searchSubtitle.getText().toString());

        type(activity, "LEDG");
        // Typed text shows lower-cased at full opacity, while the empty-query hint shows at 0.62.
        assertEquals("ledg", query.getText().toString());
        assertEquals(1.0f, query.getAlpha(), 0f);
        assertEquals("Related searches", activity.binding.searchSubtitle.getText().toString());
        ((TextView) activity.binding.keyboard.second).performClick();
        // Delete drops the last character, from ledg to led, and the search then runs for led.
        assertEquals("led", query.getText().toString());
        Ui.waitFor("results", () -> "Search results".equals(activity.binding.searchTitle.getText().toString()));
        assertEquals("Titles close to your search", activity.binding.searchHint.getText().toString());

        ((TextView) activity.binding.keyboard.first).performClick();
        assertEquals("Type a title", query.getText().toString());
        assertEquals(0.62f, query.getAlpha(), 0.001f);
        Ui.waitFor("recommendations", () -> "Recommended for you".equals(activity.binding.searchTitle.getText().toString()));
        assertEquals("Popular searches", activity.binding.searchSubtitle.getText().toString());

        // The query stops at 60 characters.
        for (int i = 0; i < 7; i++) type(activity, "ABCDEFGHI");
        assertEquals(60, activity.queryBuilder.length());
        assertEquals(60, query.getText().length());
    }

    @Test
    public void theSearchRunsAfterTheDebounceAndReportsOneSearchId() throws Exception {
        CategoriesActivity activity = loaded(start(true));
        ContentServer.reset();
        type(activity, "MID");
        // The pause between MID and NIGHT is 150 ms. A single submit for the whole word requires
        // this pause to be shorter than the screen's debounce.
        Ui.settle(150);
        type(activity, "NIGHT");
        List<Integer> expected = serverIds("search?keyword=midnight");
        Ui.waitFor("search results", () -> "Search results".equals(activity.binding.searchTitle.getText().toString()));
        assertEquals(expected, shownIds(activity.binding.searchRecommended));

        // The first read waits for a submit. After 500 ms more, the second read would also catch a
        // late extra submit, and it must still find exactly one.
        List<JSONObject> submits = events("search_submit");
        Ui.settle(500);
        submits = events("search_submit");
        assertEquals("one submit after the input settled", 1, submits.size());
        JSONObject submit = props(submits.get(0));
        assertEquals("midnight", submit.getString("query"));
        String id = submit.getString("search_id");
        JSONObject results = props(events("search_results").get(0));
        // search_results carries the same search_id as its submit, which ties the two events
        // together.
        assertEquals(id, results.getString("search_id"));
        assertEquals("success", results.getString("status"));
        assertEquals(expected.size(), results.getInt("result_count"));
        // elapsed_ms must be non-negative and below 15 seconds.
        assertTrue(results.getLong("elapsed_ms") >= 0 && results.getLong("elapsed_ms") < 15_000);
    }

    @Test
    public void suggestionPillsAreAtMostEightAndAPillReplacesTheQuery() {
        CategoriesActivity activity = loaded(start(true));
        // Before any typing, the hot list already holds eight pills.
        assertEquals(8, activity.binding.searchHotList.getChildCount());
        type(activity, "E");
        Ui.waitFor("suggestions", () -> "Search results".equals(activity.binding.searchTitle.getText().toString()));
        int pills = activity.binding.searchHotList.getChildCount();
        assertTrue(pills > 0 && pills <= 8);
        // The last pill is clicked. Its text replaces the whole query, and the first search result
        // must carry that title.
        TextView pill = (TextView) activity.binding.searchHotList.getChildAt(pills - 1);
        String title = pill.getText().toString();
        pill.performClick();
        assertEquals(title, activity.queryBuilder.toString());
        assertEquals(title, ((TextView) activity.binding.keyboard.fourth).getText().toString());
        Ui.waitFor("search for the pill", () -> {
            RecyclerView.Adapter<?> adapter = activity.binding.searchRecommended.getAdapter();
            return adapter != null && ((DramaAdapter) adapter).getDramas().size() > 0
                    && ((DramaAdapter) adapter).getDramas().get(0).getTitle().equals(title);
        });
    }

    @Test
    public void dpadSteersBetweenKeyboardHotListAndResultsAndLeftReachesTheRail() {
        CategoriesActivity activity = loaded(start(true));
        RecyclerView keys = (RecyclerView) activity.binding.keyboard.third;
        // Position 5 is the last key of the first row, so right leaves the keyboard for the hot
        // list.
        item(keys, 5).requestFocusFromTouch();
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("key → hot list", activity.binding.searchHotList.getChildAt(0).isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue("down stays in the hot list", activity.binding.searchHotList.getChildAt(1).isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("hot list → results", item(activity.binding.searchRecommended, 0).isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue("up at the top stays", item(activity.binding.searchRecommended, 0).isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue("results → hot list", activity.binding.searchHotList.getChildAt(0).isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue("hot list → last key of the first row", item(keys, 5).isFocused());
        item(keys, 0).requestFocusFromTouch();
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("keys move inside the keyboard", item(keys, 1).isFocused());
        // From key 1, two lefts go to key 0 and then off the keyboard to the rail.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        Ui.waitFor("rail focused", () -> activity.railController.container.hasFocus());
    }

    @Test
    public void backClosesTheFilterPanelThenGoesToTheRail() {
        CategoriesActivity activity = loaded(start(false));
        activity.binding.openFilter.performClick();
        Ui.settle(50);
        // The first back only closes the panel: the activity stays open and focus returns to the
        // filter button.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Ui.settle(50);
        assertEquals(View.GONE, activity.binding.filterPanel.third.getVisibility());
        assertTrue(activity.binding.openFilter.isFocused());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The second back moves focus to the rail instead of finishing the activity.
        Ui.waitFor("rail focused", () -> activity.railController.container.hasFocus());
    }

    @Test
    public void aNewIntentInTheOtherModeRestartsTheScreen() {
        CategoriesActivity activity = loaded(start(false));
        Intent same = new Intent(activity, CategoriesActivity.class);
        // A new intent in the same category mode is handled in place.
        controller.newIntent(same);
        assertFalse(activity.isFinishing());
        Intent search = new Intent(activity, CategoriesActivity.class).putExtra("open_keyboard", true);
        // Switching to search mode finishes this instance and starts a new one that carries
        // open_keyboard.
        controller.newIntent(search);
        assertTrue(activity.isFinishing());
        Intent restarted = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), restarted.getComponent().getClassName());
        assertTrue(restarted.getBooleanExtra("open_keyboard", false));
    }

    @Test
    public void afterAFailedLoadRightFromTheRailReachesRetryWhichLoads() {
        // The server is stopped before launch, and focus_rail asks for focus on the rail's
        // categories item.
        ContentServer.stop();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CategoriesActivity.class)
                .putExtra("focus_rail", true);
        controller = TvWindow.focused(Robolectric.buildActivity(CategoriesActivity.class, intent).setup());
        CategoriesActivity activity = controller.get();
        Ui.waitFor("status panel", () -> activity.binding.statusPanel.getVisibility() == View.VISIBLE);
        Ui.waitFor("rail focused", () -> activity.findViewById(tv.dalneno.R.id.nav_categories).isFocused());
        // Two rights from the rail reach the status panel's retry button.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The server is restarted before the centre press, so the retry load can succeed.
        ContentServer.start();
        assertTrue(activity.binding.statusRetry.isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        loaded(activity);
        assertEquals(View.GONE, activity.binding.statusPanel.getVisibility());
    }

    @Test
    public void movesInsideTheOpenFilterPanelStayInside() {
        CategoriesActivity activity = loaded(start(false));
        activity.binding.openFilter.requestFocusFromTouch();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        RecyclerView grid = (RecyclerView) activity.binding.filterPanel.first;
        Ui.waitFor("selected chip focused", () -> item(grid, 0).hasFocus());
        // Down to the last category row, then down again: the chips behind the panel lie nearer,
        // and focus goes on to the panel's status row instead.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(((RecyclerView) activity.binding.filterPanel.fifth).hasFocus());
        // Moving focus inside the panel's grid does not change the selected category, which stays
        // All.
        assertEquals(0, activity.selectedCategory);
        // A back key sent through the window also closes the panel.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.binding.filterPanel.third.getVisibility());
    }
}
