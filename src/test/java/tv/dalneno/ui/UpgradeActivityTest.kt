/*
 * Robolectric tests for the upgrade prompt activity, the stored forced-upgrade gate and the
 * startup install confirmation, run against a content server seeded with an editable catalogue
 * copy. Before each test the catalogue is restored, the server is reset and the installed package
 * is given the test signature. Helpers open the prompt with an UpgradeInfo JSON extra, press
 * buttons with the centre key, and advance the main looper one 700 ms download poll at a time.
 * Downloads are driven by setting status and sizes on the shadow download request, and the
 * downloaded archive's package info is faked through the package manager shadow. Results are read
 * from view text, started intents, the "dalneno_upgrade" preferences and the events the server
 * received.
 */
package tv.dalneno.ui

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.KeyEvent
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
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
import tv.dalneno.R
import tv.dalneno.data.DalneNoApi
import tv.dalneno.data.UpgradeInfo
import tv.dalneno.testing.ContentServer
import tv.dalneno.testing.Ui

/**
 * The upgrade prompt, the gate and the startup check, against a content server of this class's own
 * (its catalogue is a copy this class edits). The host's download manager and package manager are
 * Robolectric's shadows, driven here as the host would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class UpgradeActivityTest {
    companion object {
        /**
         * Read once per class. editUpgrade and reset both start from this text, so edits never
         * stack.
         */
        private val original = File("stubs/catalog.json").readText()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            ContentServer.start(original)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = ContentServer.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val packages get() = shadowOf(app.packageManager)
    /**
     * These are the upgrade preferences the tests read and seed: required, download_id,
     * telemetry_target and telemetry_attempt.
     */
    private val prefs get() = app.getSharedPreferences("dalneno_upgrade", Context.MODE_PRIVATE)
    /**
     * Set as the installed package's signature in reset(), and also used as archive()'s default,
     * so a default archive passes the signature match.
     */
    private val signature = Signature("0a0b0c")

    @Before
    fun reset() {
        // Restores the unedited catalogue after tests that served an edited copy.
        ContentServer.setCatalog(original)
        ContentServer.reset()
        // The installed app as the host reports it: 1.1.1 / 13, signed.
        packages.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(signature)
    }

    /** A file as the server serves it. */
    private fun fetch(path: String): ByteArray = URL("http://127.0.0.1:${ContentServer.port()}$path").readBytes()

    /**
     * Returns only the event_name of each event the server received, in order, so tests can look
     * for a name or count it.
     */
    private fun events() = JsonParser.parseString(ContentServer.events()).asJsonArray
        .map { it.asJsonObject.get("event_name").asString }

    /**
     * Parses a fresh copy of the original catalogue, lets change edit the tree, then serves the
     * result.
     */
    private fun editUpgrade(change: (com.google.gson.JsonObject) -> Unit) {
        val data = JsonParser.parseString(original).asJsonObject
        change(data)
        ContentServer.setCatalog(data.toString())
    }

    /** The server's answer through the app's own check. */
    private fun latest(): UpgradeInfo = runBlocking { DalneNoApi.checkUpgrade() }

    /**
     * A null extra leaves "upgrade" out of the intent entirely, which badOrMissingExtraCloses
     * relies on.
     */
    private fun open(extra: String?) = Robolectric.buildActivity(
        UpgradeActivity::class.java,
        Intent(app, UpgradeActivity::class.java).apply { if (extra != null) putExtra("upgrade", extra) }
    ).setup()

    /**
     * The UpgradeInfo is sent as Gson JSON, the same form as the prompt intent that
     * SettingsActivityTest decodes.
     */
    private fun open(info: UpgradeInfo) = open(Gson().toJson(info))

    /**
     * Reads a view's current text as a String for equality checks.
     */
    private fun UpgradeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The TV user presses the centre key on the focused button (the action button has it first). */
    private fun UpgradeActivity.press(id: Int) {
        // Focus is moved first so the centre key acts on this button, not on the button that held
        // focus before.
        findViewById<Button>(id).requestFocus()
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
    }

    /** One turn of the prompt's 700 ms download poll. */
    private fun poll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))

    /**
     * The defaults give package "tv.dalneno", version code 14 and the test signature, which passes
     * validation against installed 13. Each argument lets a test break one condition.
     */
    private fun archive(packageName: String = "tv.dalneno", versionCode: Int = 14, vararg signed: Signature = arrayOf(signature)) =
        PackageInfo().also {
            it.packageName = packageName
            it.versionCode = versionCode
            it.signatures = arrayOf(*signed)
        }

    /**
     * Consumes the next intent the application saw started, so each call returns a different one.
     * When nothing is left, the result is null.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun promptShowsTheOptionalAndTheForcedUpgrade() {
        // Gets the real served upgrade through the app's own check, so the prompt is fed data in
        // the form it gets in use.
        val info = latest()
        val optional = open(info).get()
        assertEquals("Update available", optional.text(R.id.upgrade_title))
        assertEquals("A newer version of DalneNo TV is ready to install.", optional.text(R.id.upgrade_message))
        assertEquals("Version 1.2.0 (14)", optional.text(R.id.upgrade_version))
        assertTrue(optional.text(R.id.upgrade_notes).startsWith("Faster home screen loading"))
        assertEquals("Later", optional.text(R.id.upgrade_later))
        assertEquals("Ready to download", optional.text(R.id.upgrade_status))

        // Setting isForce switches the title, message and second button to the forced texts. Notes
        // of only a space are replaced by "Fixes and improvements.".
        val forced = open(info.copy(isForce = true, notes = " ")).get()
        assertEquals("Update required", forced.text(R.id.upgrade_title))
        assertEquals("This version is no longer supported. Install the update to keep watching.", forced.text(R.id.upgrade_message))
        assertEquals("Fixes and improvements.", forced.text(R.id.upgrade_notes))
        assertEquals("Exit", forced.text(R.id.upgrade_later))
    }

    @Test
    fun badOrMissingExtraCloses() {
        // Both a malformed JSON extra and a missing extra finish the activity during setup.
        assertTrue(open("{not json").get().isFinishing)
        assertTrue(open(null as String?).get().isFinishing)
    }

    @Test
    fun downloadRunsToInstallAndInstallHandsTheApkToTheInstaller() {
        val info = latest()
        val controller = open(info)
        val activity = controller.get()
        // Uses the shadow of the activity's own DownloadManager, so requests the prompt enqueued
        // can be read and changed.
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        activity.press(R.id.upgrade_action)
        // activity.downloadId is the id of the request the press enqueued.
        val request = shadowOf(downloads.getRequest(activity.downloadId))
        assertEquals(info.downloadUrl, request.uri.toString())
        // The destination must end in /Download/dalneno-update.apk. The file written later goes to
        // this path.
        assertTrue(request.destination.path!!.endsWith("/Download/dalneno-update.apk"))
        assertEquals("Downloading…", activity.text(R.id.upgrade_status))
        assertEquals("Downloading…", activity.text(R.id.upgrade_action))

        // 100 of 200 bytes while running is shown after one poll as 50%, both in the text and on
        // the progress bar.
        request.status = DownloadManager.STATUS_RUNNING
        request.totalSize = 200
        request.bytesSoFar = 100
        poll()
        assertEquals("Downloading… 50%", activity.text(R.id.upgrade_status))
        assertEquals(50, activity.findViewById<ProgressBar>(R.id.upgrade_progress).progress)

        // The host's download manager finishes: the file the server served lands at the destination.
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(fetch(request.uri.path!!))
        // The archive info is registered at apkFile's path, so validation of the finished download
        // reads a valid newer package with the same signature.
        packages.setPackageArchiveInfo(activity.apkFile.path, archive())
        // Success with a valid archive switches the action to Install and fills the bar to 100.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        poll()
        assertEquals("Download complete", activity.text(R.id.upgrade_status))
        assertEquals("Install", activity.text(R.id.upgrade_action))
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.upgrade_progress).progress)

        // Without leave to install packages, Install opens the system's setting for it.
        packages.setCanRequestPackageInstalls(false)
        // With install permission off, the press opens the unknown-sources setting for this
        // package instead of the installer.
        activity.press(R.id.upgrade_action)
        val settings = nextStarted()!!
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.action)
        assertEquals("package:tv.dalneno", settings.dataString)

        packages.setCanRequestPackageInstalls(true)
        // With permission on, the APK is handed over as a content URI with a read grant, so the
        // installer can open a file it has no other access to.
        activity.press(R.id.upgrade_action)
        val installer = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("content", installer.data!!.scheme)
        assertEquals("tv.dalneno.updates", installer.data!!.authority)
        assertTrue(installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Launching the install records 14, the version it expects to arrive, as telemetry_target.
        assertEquals(14, prefs.getInt("telemetry_target", 0))

        // Back from the installer with the update not installed: reported and offered again.
        controller.pause().resume()
        // Resuming while the installed version is still 13 counts as not installed, and the action
        // becomes "Install again".
        assertEquals("The update was not installed", activity.text(R.id.upgrade_status))
        assertEquals("Install again", activity.text(R.id.upgrade_action))
        // All four download and install events must reach the server; order is not checked.
        Ui.waitFor("install events at the server") {
            events().containsAll(listOf("upgrade_download_start", "upgrade_download_result", "upgrade_install_launch", "upgrade_install_result"))
        }
    }

    @Test
    fun failedOrInvalidDownloadShowsTheFailureAndRetries() {
        val activity = open(latest()).get()
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        activity.press(R.id.upgrade_action)
        // A failed status seen at the next poll shows the failure, offers Retry and resets
        // download_id to -1.
        shadowOf(downloads.getRequest(activity.downloadId)).status = DownloadManager.STATUS_FAILED
        poll()
        assertEquals("The download failed", activity.text(R.id.upgrade_status))
        assertEquals("Retry", activity.text(R.id.upgrade_action))
        assertEquals(-1L, prefs.getLong("download_id", -1L))

        // Retry: this time the download completes, but with a file signed by someone else.
        activity.press(R.id.upgrade_action)
        // After the retry, the shadow holds exactly one request.
        assertEquals(1, downloads.requestCount)
        // The archive carries a different signature from the installed package's, so validation
        // fails even though the download succeeded.
        packages.setPackageArchiveInfo(activity.apkFile.path, archive(signed = arrayOf(Signature("0d0e"))))
        shadowOf(downloads.getRequest(activity.downloadId)).status = DownloadManager.STATUS_SUCCESSFUL
        poll()
        assertEquals("The downloaded file is not a valid update", activity.text(R.id.upgrade_status))
        assertEquals("Retry", activity.text(R.id.upgrade_action))
        // After the invalid file, no request is left in the download manager.
        assertEquals(0, downloads.requestCount)
    }

    @Test
    fun downloadedApkIsValidOnlyForThisPackageNewerAndSameSignature() {
        val activity = open(latest()).get()
        // Before any archive info exists at the path, validation fails.
        assertFalse("no readable archive", activity.isDownloadedApkValid)
        val path = activity.apkFile.path
        packages.setPackageArchiveInfo(path, archive())
        assertTrue(activity.isDownloadedApkValid)
        packages.setPackageArchiveInfo(path, archive(packageName = "tv.other"))
        assertFalse("other package", activity.isDownloadedApkValid)
        packages.setPackageArchiveInfo(path, archive(versionCode = 13))
        assertFalse("not newer than installed", activity.isDownloadedApkValid)
        // A set holding the right signature plus an extra one also fails, so the match covers the
        // whole signature set, not a subset.
        packages.setPackageArchiveInfo(path, archive(signed = arrayOf(signature, Signature("0d0e"))))
        assertFalse("other signatures", activity.isDownloadedApkValid)
        // An empty signature array fails as well.
        packages.setPackageArchiveInfo(path, archive(signed = arrayOf()))
        assertFalse("unsigned", activity.isDownloadedApkValid)
    }

    @Test
    fun withoutDownloadUrlTheHttpsReleasePageOpensAndNothingElse() {
        val info = latest()
        // With no download URL, the press opens the release page.
        open(info.copy(downloadUrl = null)).get().press(R.id.upgrade_action)
        assertEquals(info.releaseUrl, nextStarted()!!.dataString)
        // A blank download URL with no release page still starts an ACTION_VIEW intent, presumably
        // for the info's url field.
        open(info.copy(downloadUrl = " ", releaseUrl = null)).get().press(R.id.upgrade_action)
        assertEquals(Intent.ACTION_VIEW, nextStarted()!!.action)

        // A plain http link to a real served file, so the refusal must come from the scheme and
        // not from an unreachable address.
        val plain = "http://127.0.0.1:${ContentServer.port()}/media/update.apk"
        // The http download URL, an http release page with no download URL or url, and no link at
        // all each end in the same state: an error status, no download request and no started
        // activity.
        for (insecure in listOf(info.copy(downloadUrl = plain), info.copy(downloadUrl = null, releaseUrl = plain, url = null),
                info.copy(downloadUrl = null, releaseUrl = null, url = null))) {
            val activity = open(insecure).get()
            activity.press(R.id.upgrade_action)
            assertEquals("No valid download link", activity.text(R.id.upgrade_status))
            assertEquals(0, shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount)
            assertNull(nextStarted())
        }
    }

    @Test
    fun laterDefersAnOptionalUpgradeAndLeavesTheAppOnAForcedOne() {
        val info = latest()
        val optional = open(info).get()
        // Later on an optional upgrade closes the prompt and reports upgrade_defer.
        optional.press(R.id.upgrade_later)
        assertTrue(optional.isFinishing)
        Ui.waitFor("upgrade_defer at the server") { "upgrade_defer" in events() }

        // forceUpdate, not isForce, is set here; the assertions show it also makes the upgrade
        // forced.
        val forced = open(info.copy(forceUpdate = true)).get()
        forced.press(R.id.upgrade_later)
        assertTrue(forced.isFinishing)
        // A forced upgrade is not deferred: the app is left instead.
        Ui.settle(300)
        // After 300 of settling there is still only the one upgrade_defer, from the optional
        // prompt, so the forced Later sent none.
        assertEquals(1, events().count { it == "upgrade_defer" })
    }

    @Test
    fun resumeAfterTheUpgradeIsInstalledClearsTheStateAndCloses() {
        val info = latest()
        // Seeds a stored required upgrade and a download id, as an unfinished forced upgrade would
        // leave them.
        prefs.edit().putString("required", Gson().toJson(info)).putLong("download_id", 3L).commit()
        // The installed version code becomes 14, matching the upgrade, so opening the prompt finds
        // it already installed.
        packages.getInternalMutablePackageInfo(app.packageName).versionCode = 14
        val activity = open(info).get()
        // The prompt finishes during setup, shows the installed text and removes both stored keys.
        assertTrue(activity.isFinishing)
        assertEquals("The update is installed", activity.text(R.id.upgrade_status))
        assertFalse(prefs.contains("required"))
        assertFalse(prefs.contains("download_id"))
    }

    @Test
    fun forcedUpgradeFoundAtStartupIsPromptedOnEveryResumeUntilInstalled() {
        // Forcing the served upgrade makes the startup check in HomeActivity treat it as required.
        editUpgrade { it.getAsJsonObject("upgrade").addProperty("is_force", true) }
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        var prompt: Intent? = null
        Ui.waitFor("the prompt at startup") {
            // Each poll consumes the next started intent. Only one aimed at UpgradeActivity is
            // kept; otherwise the earlier match stays and other intents are dropped.
            prompt = nextStarted()?.takeIf { it.component?.className == UpgradeActivity::class.java.name } ?: prompt
            prompt != null
        }
        assertTrue(Gson().fromJson(prompt!!.getStringExtra("upgrade"), UpgradeInfo::class.java).isForce)
        // The forced upgrade found at startup is stored under "required".
        assertTrue(prefs.contains("required"))

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        // A different activity starting later also launches the prompt, because the stored
        // requirement is checked there too.
        assertEquals(UpgradeActivity::class.java.name, nextStarted()!!.component!!.className)

        packages.getInternalMutablePackageInfo(app.packageName).versionCode = 14
        // Once version 14 is installed, a resume launches no prompt and removes "required".
        settings.pause().resume()
        assertNull(nextStarted())
        assertFalse(prefs.contains("required"))
    }

    @Test
    fun theStartOfTheInstalledVersionConfirmsThePendingInstallOnce() {
        // Recorded by Install in a build that expected this version (13) to arrive; one aiming at 14 waits.
        prefs.edit().putString("telemetry_attempt", "attempt-1").putInt("telemetry_target", 13).commit()
        // SettingsActivity starts twice, but only one confirmation may be sent. Target 13 equals
        // the installed version, so the first start confirms the attempt and removes the key.
        Robolectric.buildActivity(SettingsActivity::class.java).setup()
        Robolectric.buildActivity(SettingsActivity::class.java).setup()
        assertFalse(prefs.contains("telemetry_attempt"))
        Ui.waitFor("the confirmation at the server") { "upgrade_install_result" in events() }
        val confirmations = JsonParser.parseString(ContentServer.events()).asJsonArray
            .map { it.asJsonObject }.filter { it.get("event_name").asString == "upgrade_install_result" }
        assertEquals(1, confirmations.size)
        // The confirmation carries the stored attempt id in its properties.
        assertEquals("attempt-1", confirmations[0].getAsJsonObject("properties").get("attempt_id").asString)

        // A target of 14 is still ahead of installed 13, so the attempt is kept for a later start.
        prefs.edit().putString("telemetry_attempt", "attempt-2").putInt("telemetry_target", 14).commit()
        Robolectric.buildActivity(SettingsActivity::class.java).setup()
        assertTrue(prefs.contains("telemetry_attempt"))
    }

    @Test
    fun flatAndNestedAnswersParseAlike() {
        // Minimum supported codes of 12 and 14 sit on either side of the installed 13, so only 14
        // should make the upgrade forced.
        for (minimum in listOf(12, 14)) {
            val answers = listOf("flat", "nested").map { shape ->
                editUpgrade {
                    it.getAsJsonObject("settings").addProperty("upgrade_shape", shape)
                    it.getAsJsonObject("upgrade").addProperty("min_supported_version_code", minimum)
                }
                // Each shape is served in turn and parsed through the app's own check.
                latest()
            }
            val (flat, nested) = answers
            // Either flag may carry the force, so the test checks their OR. With minimum 14 (> 13)
            // it must be true, and with 12 false.
            assertEquals(minimum > 13, flat.isForce || flat.forceUpdate)
            assertEquals(minimum > 13, nested.isForce || nested.forceUpdate)
            // Clears forceUpdate and both analytics fields before the comparison. Force was
            // already checked through the OR above.
            fun UpgradeInfo.plain() = copy(forceUpdate = false, analyticsCheckId = null, analyticsSource = null)
            // Apart from those fields, the flat and nested answers must give equal UpgradeInfo
            // values.
            assertEquals(flat.plain(), nested.plain())
        }
    }
}
