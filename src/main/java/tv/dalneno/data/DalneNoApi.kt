/*
 * Wraps an authenticated JSON HTTP API for a drama catalogue plus an analytics endpoint. The
 * suspend getters build a relative path and pass it to request, which runs fetch through the
 * shared responses object. fetch does the GET, checks the status and the envelope, and reports
 * timing through Telemetry. The Flow getters go through contentFlow instead: it pairs a disk read
 * via cachedBody with a forced refresh through the same fetch, and decodes each emitted body with
 * Gson. Disk operations do nothing until initialize sets disk. Analytics events are POSTed by
 * sendEvent, which tries several routes in order.
 */
package tv.dalneno.data

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import android.content.Context
import android.os.SystemClock

import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Client for the content and analytics API, with in-memory and on-disk response caching.
 */
object DalneNoApi {
    /**
     * Paths are appended by plain concatenation, so an overriding value must end with a slash; for
     * example, "home" becomes BASE_URL + "home".
     */
    private val BASE_URL = System.getProperty("dalneno.api_base_url", "https://api.dramastream.example/api/v1/")
    private const val TOKEN = "YOUR_API_TOKEN"
    private val gson = Gson()
    private val responses = RequestCache()
    /**
     * Stays null until initialize runs; the safe calls in saveBody and cachedBody then write
     * nothing and read null.
     */
    private var disk: DiskContentCache? = null
    /**
     * callTimeout bounds the whole call, including the body read, at 25 seconds, on top of the
     * separate connect and read limits.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .callTimeout(25, TimeUnit.SECONDS)
        .build()

    /** Usa el directorio de la app excluido de las copias de seguridad. */
    fun initialize(context: Context) {
        disk = DiskContentCache(File(context.noBackupFilesDir, "content-cache-v1"))
    }

    /**
     * The disk key joins the base URL, the token and a fixed version tag with the path, so
     * changing any of them leaves older entries unreachable.
     */
    internal suspend fun saveBody(key: String, body: String) = withContext(Dispatchers.IO) {
        disk?.write("$BASE_URL|$TOKEN|content-v1|$key", body)
    }

    /**
     * The default maximum age is 7 days, which is 604,800,000 ms.
     */
    internal suspend fun cachedBody(
        key: String,
        maxAgeMillis: Long = 7L * 24L * 60L * 60L * 1000L
    ): String? = withContext(Dispatchers.IO) {
        disk?.read("$BASE_URL|$TOKEN|content-v1|$key", maxAgeMillis)
    }

    /**
     * Throws unless the body decodes to an envelope with success true and non-null data. type must
     * therefore describe an ApiEnvelope. It is applied to disk reads as well as network bodies, so
     * a stored failure envelope is rejected.
     */
    private fun validate(body: String, type: Type) {
        val parsed = gson.fromJson<ApiEnvelope<Any?>>(body, type)
        if (parsed == null || !parsed.success || parsed.data == null) {
            throw IOException("API data is unavailable")
        }
    }

    /**
     * read supplies the stored body and refresh forces a network fetch whose body is also saved to
     * disk; every non-null body is decoded as T on the IO dispatcher.
     */
    private fun <T> contentFlow(key: String, type: Type): Flow<T?> {
        return cachedContent(
            read = {
                val maxAge = if (key.contains("search?")) {
                    // Search results on disk expire after 30 minutes (1,800,000 ms); all other
                    // keys use 7 days.
                    30L * 60L * 1000L
                } else {
                    7L * 24L * 60L * 60L * 1000L
                }
                cachedBody(key, maxAge)?.also { validate(it, type) }
            },
            refresh = {
                responses.get(key, 120_000, true) {
                    fetch(key, type).also { saveBody(key, it) }
                }
            }
        ).map { body -> body?.let { gson.fromJson<T>(it, type) } }.flowOn(Dispatchers.IO)
    }

    /**
     * Returns the raw body only after a 2xx status and a valid envelope; any failure is reported
     * to telemetry and then rethrown.
     */
    private fun fetch(path: String, type: Type): String {
        // A blank token fails before any network work is done.
        if (TOKEN.isBlank()) throw IOException("API token is not configured")
        val started = SystemClock.elapsedRealtime()
        val request = Request.Builder()
            .url(BASE_URL + path)
            .header("Authorization", "Bearer $TOKEN")
            .header("Accept", "application/json")
            .get()
            .build()
        // These are captured so the catch block can report them; statusCode stays 0 when the call
        // fails before a response arrives.
        var statusCode = 0
        var success = false
        val body = try {
            client.newCall(request).execute().use { response ->
                statusCode = response.code
                // The body is read inside use, so the response is closed whether the status check
                // passes or throws.
                val text = response.body?.string().orEmpty()
                if (response.code !in 200..299) {
                    throw IOException("API ${response.code}")
                }
                // A 2xx response whose envelope has success false or null data still throws here.
                validate(text, type)
                success = true
                text
            }
        } catch (error: Throwable) {
            Telemetry.emit(
                "api_request",
                mapOf(
                    "endpoint" to path.substringBefore('?').replace(Regex("/\\d+"), "/:id"),
                    "http_status" to statusCode,
                    "success" to success,
                    "elapsed_ms" to SystemClock.elapsedRealtime() - started
                )
            )
            throw error
        }
        // The endpoint label drops the query and replaces numeric segments; for example,
        // "dramas/42?x=1" becomes "dramas/:id".
        Telemetry.emit(
            "api_request",
            mapOf(
                "endpoint" to path.substringBefore('?').replace(Regex("/\\d+"), "/:id"),
                "http_status" to statusCode,
                "success" to true,
                "elapsed_ms" to SystemClock.elapsedRealtime() - started
            )
        )
        return body
    }

    private suspend fun <T> request(
        path: String,
        type: Type,
        force: Boolean = false
    ): T {
        // Upgrade checks bypass the responses object and the disk, so every call goes to the
        // network.
        val response = if (path.contains("upgrade?")) {
            fetch(path, type)
        } else {
            // Search paths get a lifetime of 15_000 and all others 120_000, paired with the
            // caller's force flag.
            val lifetime = if (path.contains("search?")) 15_000L else 120_000L
            responses.get(path, lifetime, force) {
                fetch(path, type).also {
                    // Los detalles de un drama no se guardan en disco.
                    if (!path.matches(Regex("dramas/\\d+"))) saveBody(path, it)
                }
            }
        }
        // Decodes the full envelope; the callers unwrap data themselves.
        return gson.fromJson(response, type)
    }

    suspend fun checkUpgrade(): UpgradeInfo = withContext(Dispatchers.IO) {
        val checkId = Telemetry.id()
        // The source is derived from the screen Telemetry reports at call time, not from a
        // parameter.
        val source = if (Telemetry.screen == "settings") "manual" else "startup"
        val started = SystemClock.elapsedRealtime()
        try {
            val type = object : TypeToken<ApiEnvelope<JsonObject>>() {}.type
            // The version code 13 and version "1.1.1" are fixed in the path; URL-encoding leaves
            // "1.1.1" unchanged.
            val path = "upgrade?platform=android_tv&current_version_code=" +
                "13&current_version=" +
                "${URLEncoder.encode("1.1.1", StandardCharsets.UTF_8.name())}"
            // The check id and source are copied onto the result, which ties later events to this
            // check.
            val info = UpgradeResponse.parse(
                request<ApiEnvelope<JsonObject>>(path, type).data
                    ?: throw IOException("Upgrade information is unavailable")
            ).copy(analyticsCheckId = checkId, analyticsSource = source)
            Telemetry.emit(
                "upgrade_check",
                mapOf(
                    "check_id" to checkId,
                    "source" to source,
                    "success" to true,
                    "update_available" to info.updateAvailable,
                    "target_version_code" to info.latestVersionCode,
                    "elapsed_ms" to SystemClock.elapsedRealtime() - started
                )
            )
            info
        } catch (error: Exception) {
            Telemetry.emit(
                "upgrade_check",
                mapOf(
                    "check_id" to checkId,
                    "source" to source,
                    "success" to false,
                    "error_code" to if (error is CancellationException) "cancelled" else "request_failed",
                    "elapsed_ms" to SystemClock.elapsedRealtime() - started
                )
            )
            throw error
        }
    }

    suspend fun sendEvent(event: AnalyticsEvent) = withContext(Dispatchers.IO) {
        val body = gson.toJson(event)
        // Routes are tried in order, and post returns false only on a 404. A route that answers
        // 404 passes to the next one, while any other failure throws and ends the loop. If all
        // four return 404, the method throws.
        val routes = listOf("analytics/events", "analytics/track", "events", "track")
        for (route in routes) {
            if (post(route, body)) return@withContext
        }
        throw IOException("Analytics routes unavailable")
    }

    suspend fun trackEvent(name: String, properties: Map<String, Any?> = emptyMap()) = withContext(Dispatchers.IO) {
        // Unlike fetch, a blank token makes tracking a silent no-op instead of an error.
        if (TOKEN.isBlank()) return@withContext
        sendEvent(
            AnalyticsEvent(
                eventName = name,
                properties = properties,
                appVersion = "1.1.1",
                appVersionCode = 13,
                occurredAt = System.currentTimeMillis().toString()
            )
        )
    }

    /**
     * Returns true when the event is accepted and false on 404; every other outcome throws.
     */
    private fun post(path: String, body: String): Boolean {
        val request = Request.Builder()
            .url(BASE_URL + path)
            .header("Authorization", "Bearer $TOKEN")
            .header("Accept", "application/json")
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        val response = client.newCall(request).execute()
        val status = response.code
        response.use {
            if (status == 404) return false
            val text = it.body?.string().orEmpty()
            if (it.code !in 200..299) {
                // The message carries at most 400 characters of the response body, and the status
                // stays available on the exception.
                throw HttpFailure(it.code, "Analytics API ${it.code}: ${text.take(400)}")
            }
            // A body that is not a JSON object makes Gson throw here.
            val root = JsonParser.parseString(text).asJsonObject
            if (root.get("success")?.asBoolean != true) {
                throw IOException("Analytics rejected event")
            }
            // Los duplicados cuentan como eventos aceptados.
            val data = root.get("data")?.takeIf { element -> element is JsonObject }?.asJsonObject
            // The count check applies only when data is an object with "accepted". For example,
            // accepted 0 with duplicates 1 passes, while accepted 0 with duplicates absent throws.
            if (data != null && data.has("accepted")) {
                val accepted = data.get("accepted").asInt
                val duplicates = data.get("duplicates")?.asInt ?: 0
                if (accepted + duplicates < 1) throw IOException("Analytics did not accept event")
            }
            return true
        }
    }

    /**
     * Exposes the HTTP status so callers can distinguish non-404 analytics failures.
     */
    class HttpFailure(val status: Int, message: String) : IOException(message)

    suspend fun home(): HomeData = withContext(Dispatchers.IO) {
        val type = object : TypeToken<ApiEnvelope<HomeData>>() {}.type
        request<ApiEnvelope<HomeData>>("home", type).data
            ?: throw IOException("Home recommendations are unavailable")
    }

    fun homeFlow(): Flow<ApiEnvelope<HomeData>?> {
        val type = object : TypeToken<ApiEnvelope<HomeData>>() {}.type
        return contentFlow("home", type)
    }

    suspend fun rankings(): RankingsData = withContext(Dispatchers.IO) {
        val type = object : TypeToken<ApiEnvelope<RankingsData>>() {}.type
        request<ApiEnvelope<RankingsData>>("rankings", type).data
            ?: throw IOException("Rankings are unavailable")
    }

    fun rankingsFlow(): Flow<ApiEnvelope<RankingsData>?> {
        val type = object : TypeToken<ApiEnvelope<RankingsData>>() {}.type
        return contentFlow("rankings", type)
    }

    suspend fun categories(): List<HotCategory> = withContext(Dispatchers.IO) {
        val type = object : TypeToken<ApiEnvelope<List<HotCategory>>>() {}.type
        // A null data list becomes an empty list instead of an error.
        request<ApiEnvelope<List<HotCategory>>>("categories", type).data.orEmpty()
    }

    fun categoriesFlow(): Flow<ApiEnvelope<List<HotCategory>>?> {
        val type = object : TypeToken<ApiEnvelope<List<HotCategory>>>() {}.type
        return contentFlow("categories", type)
    }

    /**
     * The default page size here is 60, while dramasPage defaults to 100.
     */
    suspend fun dramas(page: Int = 1, perPage: Int = 60, categoryId: Int? = null): List<Drama> {
        return dramasPage(page, perPage, categoryId).data.orEmpty()
    }

    suspend fun dramasPage(
        page: Int = 1,
        perPage: Int = 100,
        categoryId: Int? = null,
        force: Boolean = false
    ): ApiEnvelope<List<Drama>> = withContext(Dispatchers.IO) {
        val type = object : TypeToken<ApiEnvelope<List<Drama>>>() {}.type
        // A categoryId of 5 adds "&category_id=5"; null adds nothing.
        val category = categoryId?.let { "&category_id=$it" }.orEmpty()
        request("dramas?page=$page&per_page=$perPage" + category, type, force)
    }

    fun dramasFlow(): Flow<ApiEnvelope<List<Drama>>?> {
        val type = object : TypeToken<ApiEnvelope<List<Drama>>>() {}.type
        // This key equals the path dramasPage builds with its defaults, so both share the same
        // disk entry.
        return contentFlow("dramas?page=1&per_page=100", type)
    }

    suspend fun search(keyword: String, page: Int = 1): List<Drama> {
        return searchPage(keyword, page).data.orEmpty()
    }

    suspend fun searchPage(keyword: String, page: Int = 1): ApiEnvelope<List<Drama>> = withContext(Dispatchers.IO) {
        val type = object : TypeToken<ApiEnvelope<List<Drama>>>() {}.type
        // The keyword is trimmed, cut to 100 characters and URL-encoded; a page below 1 is raised
        // to 1, so page 0 requests page 1.
        val encoded = URLEncoder.encode(keyword.trim().take(100), StandardCharsets.UTF_8.name())
        request("search?keyword=$encoded&page=${page.coerceAtLeast(1)}", type)
    }

    fun searchFlow(keyword: String): Flow<ApiEnvelope<List<Drama>>?> {
        val encoded = URLEncoder.encode(keyword.trim().take(100), StandardCharsets.UTF_8.name())
        val type = object : TypeToken<ApiEnvelope<List<Drama>>>() {}.type
        // The key matches the path searchPage builds for page 1, and its disk entry expires after
        // 30 minutes.
        return contentFlow("search?keyword=$encoded&page=1", type)
    }

    suspend fun drama(id: Int): Drama = withContext(Dispatchers.IO) {
        val type = object : TypeToken<ApiEnvelope<Drama>>() {}.type
        // This path matches the "dramas/<digits>" rule in request, so drama details are never
        // written to disk.
        request<ApiEnvelope<Drama>>("dramas/$id", type).data
            ?: throw IOException("Drama is unavailable")
    }
}
