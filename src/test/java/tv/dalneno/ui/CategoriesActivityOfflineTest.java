/*
 * Checks how the categories screen copes with a down content server and how search results load
 * page by page. The tests run in name order, so the first one runs before any server has started.
 * Setup rewrites the shared catalogue fixture to three results per page. Later tests start the
 * server with that text, and the last one stops it mid-test to force the local fallback.
 */
package tv.dalneno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.dalneno.data.Drama;
import tv.dalneno.testing.ContentServer;
import tv.dalneno.testing.TvWindow;
import tv.dalneno.testing.Ui;

/**
 * Its own class (own JVM): the app's API address points at a port where this class starts and
 * stops the content server itself, with a data file whose search pages hold 3 dramas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CategoriesActivityOfflineTest {
    /**
     * The fixture's JSON with settings.default_per_page set to 3, so a search over a few titles
     * spans several pages. It is passed to ContentServer.start after the failed load in a, and at
     * the start of b and c.
     */
    private static String catalog;

    @BeforeClass
    public static void pointAtAClosedPort() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/catalog.json").toPath()), StandardCharsets.UTF_8));
        data.getJSONObject("settings").put("default_per_page", 3);
        catalog = data.toString();
        ContentServer.base();
    }

    @AfterClass
    public static void stop() {
        ContentServer.stop();
    }

    /**
     * Like the start helper in CategoriesActivityTest, but static and without keeping the
     * controller. The open_keyboard extra opens the screen in search mode.
     */
    private static CategoriesActivity start(boolean search) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CategoriesActivity.class);
        if (search) intent.putExtra("open_keyboard", true);
        return TvWindow.focused(Robolectric.buildActivity(CategoriesActivity.class, intent).setup()).get();
    }

    @Test
    public void a_loadFailureWithNothingCachedShowsTheStatusAndRetryReloads() throws Exception {
        // This test runs first by name, before any ContentServer.start in this class, so the
        // initial load finds no server.
        CategoriesActivity activity = start(false);
        Ui.waitFor("status panel", () -> activity.binding.statusPanel.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(tv.dalneno.R.string.error_loading), activity.binding.statusMessage.getText().toString());
        assertEquals(View.GONE, activity.binding.resultsPlaceholder.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.statusRetry.getVisibility());

        // The server comes up only now, so the retry click is what loads the catalogue. The grid
        // must then hold every drama the server lists with per_page=100.
        ContentServer.start(catalog);
        activity.binding.statusRetry.performClick();
        CategoriesActivityTest.loaded(activity);
        assertEquals(View.GONE, activity.binding.statusPanel.getVisibility());
        assertEquals(CategoriesActivityTest.get(ContentServer.base(), "dramas?per_page=100").length(),
                activity.binding.dramas.getAdapter().getItemCount());
    }

    @Test
    public void b_searchResultsLoadTheNextPagesAsTheGridScrolls() throws Exception {
        ContentServer.start(catalog);
        CategoriesActivity activity = CategoriesActivityTest.loaded(start(true));
        // per_page=100 gets every match in one response, as the reference for the paged grid.
        JSONArray all = CategoriesActivityTest.get(ContentServer.base(), "search?keyword=the&per_page=100");
        assertTrue("several pages", all.length() > 3);
        CategoriesActivityTest.type(activity, "THE");
        Ui.waitFor("first page", () -> "Search results".equals(activity.binding.searchTitle.getText().toString()));
        // The page count is the ceiling of matches over page size 3: with 7 matches, (7 + 2) / 3 =
        // 3 pages.
        assertEquals((all.length() + 2) / 3, activity.lastSearchPage);
        CategoriesActivityTest.item(activity.binding.searchRecommended, 0).requestFocusFromTouch();
        // Pages that fit load at once; the rest as the D-pad scrolls the grid down.
        for (int i = 0; i < 6; i++) TvWindow.press(activity, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        // Waits until every match has been appended to the grid; by then currentPage must have
        // reached the last page.
        Ui.waitFor("every page", () -> activity.binding.searchRecommended.getAdapter().getItemCount() == all.length());
        assertEquals(activity.lastSearchPage, activity.currentPage);
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) expected.add(all.getJSONObject(i).getInt("id"));
        assertTrue(CategoriesActivityTest.shownIds(activity.binding.searchRecommended).containsAll(expected));
    }

    @Test
    public void c_whenTheServerFailsSearchAndCategoriesFallBackToTheLoadedCatalogue() throws Exception {
        ContentServer.start(catalog);
        CategoriesActivity activity = CategoriesActivityTest.loaded(start(true));
        // Stopped after the catalogue loaded, so the typed search cannot reach the server and must
        // be answered from the dramas already held.
        ContentServer.stop();
        CategoriesActivityTest.type(activity, "SALT");
        Ui.waitFor("local results", () -> "Search results".equals(activity.binding.searchTitle.getText().toString()));
        assertTrue(activity.usingFallback);
        List<Drama> shown = ((app.categories.search.DramaAdapter) activity.binding.searchRecommended.getAdapter()).getDramas();
        // Only one loaded drama matches SALT, and it is the one shown.
        assertEquals(1, shown.size());
        assertEquals("Salt and Lanterns", shown.get(0).getTitle());
    }
}
