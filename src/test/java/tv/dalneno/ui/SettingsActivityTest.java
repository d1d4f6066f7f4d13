/*
 * Robolectric tests for the settings screen's version lines and its update check, run against a
 * content server this class starts and stops itself. Before each test the server gets the unedited
 * catalogue back; setLatestVersionCode can serve a changed copy. Tests press the check row with
 * the centre key, wait on the status text, read the started upgrade prompt intent, and count
 * analytics events the server received. One test stops the server to reach the failure state, then
 * restarts it and checks again.
 */
package tv.dalneno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.dalneno.data.UpgradeInfo;
import tv.dalneno.testing.ContentServer;
import tv.dalneno.testing.Ui;

/**
 * Settings and its update check, against a content server of this class's own (its catalogue is a
 * copy this class edits, so a state where 1.1.1 / 13 is the latest can be served).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class SettingsActivityTest {
    /**
     * Holds the text of stubs/catalog.json, read once. Every edit starts from this text, and the
     * server gets it back before each test.
     */
    private static String original;

    @BeforeClass
    public static void startServer() throws Exception {
        original = new String(Files.readAllBytes(new File("stubs/catalog.json").toPath()), StandardCharsets.UTF_8);
        ContentServer.start(original);
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Before
    public void resetServer() {
        // Restores the unedited catalogue before each test, so a version code set by an earlier
        // test is not still being served.
        ContentServer.setCatalog(original);
        ContentServer.reset();
    }

    private static int eventCount(String name) {
        int count = 0;
        // Parses the server's events as a JSON array and counts the objects whose event_name
        // equals name. An event without event_name makes get return null and the call throw.
        for (JsonElement event : JsonParser.parseString(ContentServer.events()).getAsJsonArray()) {
            if (name.equals(event.getAsJsonObject().get("event_name").getAsString())) count++;
        }
        return count;
    }

    private static void setLatestVersionCode(int code) {
        // The edit starts from the original text, not the current catalogue, so calls do not
        // stack. For example, code 13 with version "1.1.1" serves the installed build as the
        // latest.
        JsonObject data = JsonParser.parseString(original).getAsJsonObject();
        data.getAsJsonObject("upgrade").addProperty("latest_version_code", code);
        data.getAsJsonObject("upgrade").addProperty("latest_version", "1.1.1");
        ContentServer.setCatalog(data.toString());
    }

    /** The TV user moves to "Check for updates" and presses the centre key. */
    private static void pressCheck(SettingsActivity activity) {
        // Focus is moved first so the key events reach the check row. A down and an up event are
        // sent, as a remote sends them.
        activity.binding.checkUpdateText.requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    private static String status(SettingsActivity activity) {
        // The status line lives in buildText, and the tests compare its whole text.
        return ((TextView) activity.binding.buildText).getText().toString();
    }

    @Test
    public void showsTheInstalledVersionLines() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String screen = Ui.visibleText(activity.binding.root);
        assertTrue(screen, screen.contains("Installed: version 1.1.1"));
        assertTrue(screen, status(activity).contains("1.1.1"));
        assertTrue(screen, screen.contains("Check for updates"));
    }

    @Test
    public void checkFindsTheNewerVersionAndOpensThePromptOnce() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The status switches to "Checking…" during the press itself, before any answer arrives.
        pressCheck(activity);
        assertEquals("Checking for updates…", status(activity));
        // A second press while the check runs starts nothing.
        pressCheck(activity);
        Ui.waitFor("available", () -> status(activity).equals("Version 1.2.0 is available"));
        // Consumes the prompt intent, so the later null check can only pass if no second prompt
        // was started.
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertNotNull(prompt);
        assertEquals(UpgradeActivity.class.getName(), prompt.getComponent().getClassName());
        UpgradeInfo info = new Gson().fromJson(prompt.getStringExtra("upgrade"), UpgradeInfo.class);
        // The served latest version is 1.2.0 with code 14, newer than the installed 13.
        assertEquals(Integer.valueOf(14), info.getLatestVersionCode());
        assertTrue(info.getDownloadUrl().startsWith("https://"));
        // The events reach the server asynchronously, so the test waits for them instead of
        // asserting at once.
        Ui.waitFor("update_check_started at the server", () -> eventCount("update_check_started") == 1);
        Ui.waitFor("update_available at the server", () -> eventCount("update_available") == 1);
        // Had the second press run a check, a second answer, event and prompt would follow.
        Ui.settle(500);
        // After 500 of settling there is still no second prompt, and each count is still 1, so the
        // second press started no check.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, eventCount("update_check_started"));
        assertEquals(1, eventCount("update_available"));
    }

    @Test
    public void checkAgainstTheSameVersionSaysCurrent() throws Exception {
        // Code 13 matches the installed build, so the check must report the current version and
        // start no prompt.
        setLatestVersionCode(13);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        pressCheck(activity);
        Ui.waitFor("current", () -> status(activity).equals("You have the latest version (1.1.1)"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkWithTheServerDownSaysFailedAndCanBeRetried() throws Exception {
        // Stopping the server before the activity is built means its check finds nothing
        // listening.
        ContentServer.stop();
        SettingsActivity activity;
        try {
            // The activity is declared outside the try block so the same instance can be pressed
            // again after the server restarts.
            activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            pressCheck(activity);
            Ui.waitFor("failed", () -> status(activity).equals("Could not check for updates"));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // The restart sits in finally, so the server comes back even when an assertion above
            // fails, and the remaining tests still have it.
            ContentServer.start(original);
        }
        // The failed check is over: the next press, with the server back, runs a new one.
        pressCheck(activity);
        // The same activity reaches "available", which shows the failed check left it ready to run
        // another.
        Ui.waitFor("available", () -> status(activity).equals("Version 1.2.0 is available"));
    }
}
