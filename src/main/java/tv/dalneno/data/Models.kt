@file:JvmName("EpisodeUrls")

package tv.dalneno.data

/** The extension form Kotlin callers use; the choice itself is made in ModelsKt. */
fun Episode.preferredVideoUrl(): String = ModelsKt.preferredVideoUrl(this)
