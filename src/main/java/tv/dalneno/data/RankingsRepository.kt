package tv.dalneno.data

/**
 * Keeps the latest rankings that arrived with any response (Home's answer carries them too).
 */
object RankingsRepository {
    @Volatile
    var latest: RankingsData? = null
        private set

    fun accept(data: RankingsData) {
        latest = data
    }
}
