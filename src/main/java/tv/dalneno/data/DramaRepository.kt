@file:JvmName("DramaRepositoryResults")

package tv.dalneno.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

object DramaRepository {

    /** Copia local del catálogo (solo memoria). */
    private var catalogCache: List<Drama> = emptyList()

    data class HomeFeed(
        val featured: List<Drama>,
        val hotCategories: List<HotCategory>,
        val isDemo: Boolean,
    )

    /** Home configurada en el backend; también rellena la copia en memoria. */
    private suspend fun configuredHome(): HomeFeed {
        val data = DalneNoApi.home()
        catalogCache = data.featuredDramas
        return HomeFeed(data.featuredDramas, data.hotCategories, isDemo = false)
    }

    /** Por página con acumulación (exploración por categoría / vista principal). */
    internal fun pagedCatalogue(
        fetchPage: suspend (Int) -> ApiEnvelope<List<Drama>>,
    ): Flow<List<Drama>> = flow {
        val first = fetchPage(1)
        // distinctBy keeps the first occurrence of each id, so earlier pages win over later
        // duplicates.
        var accumulated = (first.data ?: emptyList()).distinctBy { it.id }
        emit(accumulated)

        val lastPage = first.meta?.lastPage
        if (lastPage == null) {
            // Sin última página conocida: se piden páginas de una en una hasta que no aporten series nuevas.
            var page = 2
            // Never loops if page 1 was empty. It stops at the first page that is empty or adds no
            // new id, so a server repeating its last page cannot loop forever.
            while (accumulated.isNotEmpty()) {
                val data = fetchPage(page++).data ?: emptyList()
                if (data.isEmpty()) return@flow
                val merged = (accumulated + data).distinctBy { it.id }
                if (merged.size == accumulated.size) return@flow
                emit(merged)
                accumulated = merged
            }
            return@flow
        }

        // Resto de páginas en lotes de 3 peticiones en paralelo.
        for (batch in (2..lastPage).chunked(3)) {
            val responses = coroutineScope {
                batch.map { page ->
                    async {
                        try {
                            Result.success(fetchPage(page))
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            Result.failure(e)
                        }
                    }
                }.awaitAll()
            }
            val fresh = responses.flatMap { it.getOrNull()?.data ?: emptyList() }
            val merged = (accumulated + fresh).distinctBy { it.id }
            if (merged != accumulated) emit(merged)
            // Any failed request in the batch is rethrown only after the pages that did arrive
            // have been merged and emitted, so collectors keep that partial progress.
            responses.firstOrNull { it.isFailure }?.exceptionOrNull()?.let { throw it }
            // A whole batch with no series means the server reported more pages than it serves;
            // this throws instead of looping through empty pages up to lastPage.
            if (fresh.isEmpty()) throw IOException("Catalogue pagination did not advance")
            accumulated = merged
        }
    }

    /** Catálogo completo; cada emisión actualiza la copia en memoria. */
    fun catalogue(): Flow<List<Drama>> =
        catalogueFlow(categoryId = null).onEach { catalogCache = it }

    /**
     * Catálogo acumulado; cada emisión incluye las novedades desde el snapshot cacheado.
     * [categoryId] null = todo el catálogo.
     */
    fun catalogueFlow(categoryId: Int?): Flow<List<Drama>> = flow {
        val snapshotKey = "catalogue-snapshot:${categoryId?.toString() ?: "all"}"
        val gson = Gson()
        val type = object : TypeToken<List<Drama>>() {}.type
        // Snapshot de una carga anterior; se descarta si no se puede leer o trae ids no válidos.
        val cached: List<Drama>? = DalneNoApi.cachedBody(snapshotKey)?.let { body ->
            try {
                // A snapshot containing any id of 0 or below is discarded entirely.
                gson.fromJson<List<Drama>>(body, type)?.takeIf { list -> list.all { it.id > 0 } }
            } catch (e: Exception) {
                null
            }
        }
        val preview: List<Drama>? = cached ?: run {
            val catPart = categoryId?.let { "&category_id=$it" }.orEmpty()
            DalneNoApi.cachedBody("dramas?page=1&per_page=100$catPart")?.let { body ->
                try {
                    val envelopeType = object : TypeToken<ApiEnvelope<List<Drama>>>() {}.type
                    gson.fromJson<ApiEnvelope<List<Drama>>>(body, envelopeType)
                        ?.takeIf { it.success }
                        ?.data
                        ?.takeIf { list -> list.all { it.id > 0 } }
                } catch (e: Exception) {
                    null
                }
            }
        }
        if (preview != null) emit(preview)

        var latest: List<Drama> = emptyList()
        try {
            pagedCatalogue { page ->
                DalneNoApi.dramasPage(page, categoryId = categoryId, force = true)
            }.collect { paged ->
                latest = paged
                // Without a stored snapshot every page is forwarded, except one equal to the
                // preview already shown. With a snapshot, intermediate pages are held back.
                if (cached == null && paged != preview) emit(paged)
            }
            // Saved only after pagination finished without error, so a failed load never
            // overwrites the previous snapshot.
            DalneNoApi.saveBody(snapshotKey, gson.toJson(latest))
            // Con snapshot previo solo se emite el resultado final, si cambió.
            if (cached != null && latest != cached) emit(latest)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The error reaches the collector only when nothing was emitted before; otherwise the
            // preview stays as the result.
            if (preview == null) throw e
        }
    }.flowOn(Dispatchers.IO)

    /** Categorías calientes del backend; el mock solo actúa como red de seguridad local. */
    suspend fun categories(): List<HotCategory> =
        runCatching { DalneNoApi.categories() }
            .getOrElse { MockCatalog.categories }

    suspend fun dramas(category: HotCategory): List<Drama> =
        pagedCatalogue { page ->
            val cid = category.id.takeIf { it > 0 }
            DalneNoApi.dramasPage(page, categoryId = cid)
        }.last()

    /**
     * Home del backend; si viene vacía, se arma con la lista de series.
     * Si no hay series en ninguna fuente, usa [MockCatalog] como muestra.
     */
    suspend fun home(): HomeFeed {
        // The configured home is used only if it has featured series or categories. Otherwise the
        // plain series list is used, and the mock catalogue, flagged isDemo, only when that fails
        // or is empty.
        return runCatching { configuredHome() }.getOrNull()
            ?.takeIf { it.featured.isNotEmpty() || it.hotCategories.isNotEmpty() }
            ?: runCatching { DalneNoApi.dramas() }
                .filter { it.isNotEmpty() }
                .map { list ->
                    catalogCache = list
                    val featured = list.take(16)
                    val categories = runCatching { DalneNoApi.categories() }
                        .getOrElse { emptyList() }
                    HomeFeed(
                        featured = featured,
                        hotCategories = categories,
                        isDemo = false,
                    )
                }
                .getOrElse {
                    HomeFeed(
                        featured = MockCatalog.dramas,
                        hotCategories = MockCatalog.categories,
                        isDemo = true,
                    )
                }
    }

    /**
     * Drama ↔ Drama similares por categoría y etiquetas.
     * Si el catálogo en memoria está vacío, lo carga con [DalneNoApi.dramas].
     */
    suspend fun recommendations(drama: Drama, limit: Int = 12): List<Drama> {
        var pool = catalogCache
        if (pool.isEmpty()) {
            // If this fails, the pool stays empty and an empty list is returned.
            pool = runCatching { DalneNoApi.dramas(perPage = 100) }.getOrNull().orEmpty()
            if (pool.isNotEmpty()) catalogCache = pool
        }
        val others = pool.filter { it.id != drama.id }
        val sameType = others.filter { d ->
            drama.type?.let { t ->
                when {
                    t.id > 0 -> d.type?.id == t.id
                    // Type matching falls back from id to code to name, using the first one the
                    // drama has set.
                    t.code.isNotBlank() -> d.type?.code.equals(t.code, ignoreCase = true)
                    t.name.isNotBlank() -> d.type?.name.equals(t.name, ignoreCase = true)
                    else -> false
                }
            } ?: false
        }.shuffled()
        val tagSet = drama.tags.map { it.lowercase() }.toSet()
        val byTags = others.filter { d ->
            sameType.none { it.id == d.id } && tagSet.isNotEmpty() &&
                d.tags.any { it.lowercase() in tagSet }
        }.shuffled()
        // Order is same type first, then shared tags, then every remaining series.
        val combined = sameType + byTags
        val combinedIds = combined.map { it.id }.toSet()
        val body = combined + others.filter { it.id !in combinedIds }.shuffled()
        return body.take(limit)
    }

    suspend fun search(query: String): List<Drama> {
        // Trimmed and cut to 100 characters before the blank check.
        val q = query.trim().take(100)
        if (q.isBlank()) return emptyList()
        return DalneNoApi.search(q)
    }

}

// Keeps a successful result only if it matches the predicate, otherwise fails with NoSuchElementException
private inline fun <T> Result<T>.filter(predicate: (T) -> Boolean): Result<T> {
    // An existing failure keeps its exception and never reaches the predicate.
    val exception = exceptionOrNull()
    if (exception == null) {
        if (predicate(getOrThrow())) {
            return this
        }
        return Result.failure(NoSuchElementException())
    }
    return Result.failure(exception)
}
