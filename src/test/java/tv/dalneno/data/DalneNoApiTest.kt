/*
 * Checks the data layer through DalneNoApi and DramaRepository against a local content server
 * started once for the class on the text of stubs/catalog.json. Expected values are read from that
 * same JSON, so they follow edits to the catalogue. The test that changes the catalogue puts it
 * back in a finally block. Analytics checks poll ContentServer.events() through waitForEvent until
 * the background sender has delivered. Disk caching is checked by counting the files in the
 * no-backup cache directory.
 */
package tv.dalneno.data

import com.google.gson.JsonParser
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.dalneno.testing.ContentServer

/** The data layer's jobs, through DalneNoApi against the content server stand-in. */
@RunWith(RobolectricTestRunner::class)
class DalneNoApiTest {
    companion object {
        private lateinit var base: String
        /**
         * Read once. It serves as the server's starting catalogue, as the expected data, and as
         * the text that restores the catalogue after an edit.
         */
        private val original = File("stubs/catalog.json").readText()

        @BeforeClass
        @JvmStatic
        fun server() {
            // Runs on a private copy so that setCatalog can change it. The returned base URL also
            // goes into the disk cache key used by the home flow test.
            base = ContentServer.start(original)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val cacheDir get() = File(app.noBackupFilesDir, "content-cache-v1")
    /**
     * Gives 0 while the directory does not exist, because listFiles returns null then.
     */
    private fun cacheFiles() = cacheDir.listFiles()?.size ?: 0

    @Test
    fun homeReturnsTheShelvesTheServerComputed() = runBlocking {
        val catalog = JsonParser.parseString(original).asJsonObject
        // Shelf titles in catalogue order. The list equality below checks that order as well as
        // the titles.
        val titles = catalog.getAsJsonArray("shelves").map { it.asJsonObject.get("title").asString }
        val home = DalneNoApi.home()
        assertEquals(titles, home.recommendationShelves.map { it.title })
        assertTrue(home.recommendationShelves.all { it.items.isNotEmpty() })
    }

    @Test
    fun searchPageTrimsTheKeywordAndPages() = runBlocking {
        val first = DalneNoApi.searchPage("  lighthouse  ", 0)
        assertEquals(1, first.meta?.page)
        assertTrue(first.data.orEmpty().any { it.title.contains("Lighthouse") })
        // Cut to 100 characters: the padding past the cut is not sent.
        val long = DalneNoApi.searchPage("lighthouse" + " ".repeat(90) + "no such words here")
        // "lighthouse" plus 90 spaces fills exactly 100 characters, so after the cut and trim the
        // keyword matches the first call's, and the same ids are expected.
        assertEquals(first.data.orEmpty().map { it.id }, long.data.orEmpty().map { it.id })
    }

    @Test
    fun aCategoryListsItsSeriesFromEveryPage() = runBlocking {
        val catalog = JsonParser.parseString(original).asJsonObject
        // With two items per page, any category holding more than two series spans several pages.
        // The repository must follow every page to match the full list.
        catalog.getAsJsonObject("settings").addProperty("max_per_page", 2)
        ContentServer.setCatalog(catalog.toString())
        try {
            val romance = catalog.getAsJsonArray("dramas").map { it.asJsonObject }
                .filter { it.getAsJsonObject("type")?.get("id")?.asInt == 1 }.map { it.get("id").asInt }
            assertEquals(romance, DramaRepository.dramas(HotCategory(1, "Romance")).map { it.id })
        } finally {
            // The server is shared by the other tests in this class, so the full catalogue is put
            // back even when the assertion fails.
            ContentServer.setCatalog(original)
        }
    }

    @Test
    fun dramaDetailIsKeptInMemoryButNeverOnDisk() = runBlocking {
        // Detail fetches must leave the file count unchanged, while the list fetch below must add
        // exactly one file.
        val before = cacheFiles()
        val first = DalneNoApi.drama(101)
        assertTrue(first.episodes.isNotEmpty())
        assertEquals(before, cacheFiles())
        DalneNoApi.dramas(1, 5)
        assertEquals(before + 1, cacheFiles())
        // Served from memory: the second call makes no request, so one api_request is reported.
        Analytics.initialize(app)
        Thread.sleep(300)
        // Waits up to 100 × 50 ms for earlier events to drain, so they are sent before the
        // server's events are reset and are not counted below.
        repeat(100) { if (Analytics.hasPending()) Thread.sleep(50) }
        ContentServer.reset()
        DalneNoApi.drama(103)
        DalneNoApi.drama(103)
        assertTrue(waitForEvent { it.contains("dramas/:id") })
        // Gives a second request's report time to arrive, so a count of exactly one means the
        // repeated call made no request.
        Thread.sleep(300)
        assertEquals(1, Regex("dramas/:id").findAll(ContentServer.events()).count())
    }

    @Test
    fun homeFlowEmitsTheDiskCopyThenTheDifferingNetworkCopy() = runBlocking {
        val network = DalneNoApi.home()
        val stale = """{"success":true,"data":{"featured_dramas":[],"recommendation_shelves":[{"id":1,"title":"Old shelf","items":[]}]}}"""
        // Written under the key the home flow reads, so its first emission is this stale copy. The
        // network copy follows because its shelves differ.
        DiskContentCache(cacheDir).write("$base|YOUR_API_TOKEN|content-v1|home", stale)
        val emitted = DalneNoApi.homeFlow().toList()
        assertEquals(2, emitted.size)
        assertEquals(listOf("Old shelf"), emitted[0]!!.data!!.recommendationShelves.map { it.title })
        assertEquals(network.recommendationShelves.map { it.title }, emitted[1]!!.data!!.recommendationShelves.map { it.title })
    }

    @Test
    fun failedRequestThrowsAndReportsItsStatus() = runBlocking {
        Analytics.initialize(app)
        try {
            DalneNoApi.drama(99999)
            fail("a 404 must throw")
        } catch (expected: IOException) {
        }
        val reported = waitForEvent { it.contains("\"api_request\"") && it.contains("404") }
        assertTrue(reported)
    }

    @Test
    fun analyticsEventsReachTheServerAndRejectedOnesAreQuarantined() = runBlocking {
        Analytics.initialize(app)
        Analytics.track("test_event", mapOf("where" to "unit test"))
        assertTrue(waitForEvent { it.contains("\"test_event\"") })
        var pending = true
        repeat(100) { if (pending) { pending = Analytics.hasPending(); Thread.sleep(50) } }
        assertFalse(pending)
        // A blank name is refused by the server (422): the event leaves the outbox for the quarantine.
        Analytics.track("")
        Thread.sleep(200)
        repeat(100) { if (Analytics.hasPending()) Thread.sleep(50) }
        assertFalse(Analytics.hasPending())
        assertEquals(1, Analytics.replayQuarantine())
    }

    /**
     * Polls up to 200 times, 50 ms apart, which is about 10 seconds. It returns false on timeout
     * so that the caller's assertion fails.
     */
    private fun waitForEvent(match: (String) -> Boolean): Boolean {
        repeat(200) {
            if (match(ContentServer.events())) return true
            Thread.sleep(50)
        }
        return false
    }
}
