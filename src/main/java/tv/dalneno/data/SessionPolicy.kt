package tv.dalneno.data

/**
 * The "background_30m_v1" rule: a session ends after 30 minutes without activity.
 */
object SessionPolicy {
    private const val IDLE_SESSION_MS = 1_800_000L

    /** True when a new session must start: nothing was recorded yet, or 30 minutes passed since. */
    fun renew(lastActiveAt: Long, now: Long): Boolean =
        lastActiveAt == 0L || now - lastActiveAt >= IDLE_SESSION_MS
}
