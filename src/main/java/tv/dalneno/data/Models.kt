package tv.dalneno.data

/**
 * Never returns null. When no URL passes the check, the result is the empty string.
 */
fun Episode.preferredVideoUrl(): String {
    if (videoUrl.isBlank()) {
        // Fall back to the first non-blank alternative URL
        // Alternatives are tried in the order the map's values() gives them.
        return videoUrls.values.firstOrNull { !it.isBlank() } ?: ""
    }
    return videoUrl
}
