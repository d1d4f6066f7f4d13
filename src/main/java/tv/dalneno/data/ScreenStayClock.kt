/*
 * Splits time spent on the current visit into segments, advancing its wall position by monotonic
 * elapsed time; enter opens a visit and closes the previous one, sample emits heartbeat segments,
 * and pause closes the visit for its owner.
 */
package tv.dalneno.data

class ScreenStayClock {
    data class Visit(val owner: String, val screen: String, val instance: String, val id: String)
    data class Segment(val visit: Visit, val seq: Int, val start: Long, val end: Long, val reason: String, val clockAnomaly: Boolean)
    var current: Visit? = null
        private set
    private var seq = 0
    private var monotonic = 0L
    private var wall = 0L

    fun enter(visit: Visit, monotonic: Long, wall: Long): List<Segment> {
        // Same owner and screen keep the visit running, even if instance or id differ.
        if (current?.owner == visit.owner && current?.screen == visit.screen) return emptyList()
        val finished = sample(monotonic, wall, "page_switch")
        current = visit; this.monotonic = monotonic; this.wall = wall; seq = 0
        return listOf(Segment(visit, 0, wall, wall, "enter", false)) + finished
    }

    fun pause(owner: String, monotonic: Long, wall: Long): List<Segment> {
        if (current?.owner != owner) return emptyList()
        return sample(monotonic, wall, "pause").also { current = null }
    }

    fun sample(monotonic: Long, wall: Long, reason: String = "heartbeat"): List<Segment> {
        val visit = current ?: return emptyList()
        // A monotonic value that went backwards yields nothing and leaves the stored position
        // unchanged.
        val elapsed = (monotonic - this.monotonic).coerceAtLeast(0)
        if (elapsed == 0L) return emptyList()
        val expectedWall = this.wall + elapsed
        val anomaly = kotlin.math.abs(wall - expectedWall) > 5_000L
        val output = mutableListOf<Segment>()
        var cursor = this.wall
        // Split the elapsed time at day boundaries
        while (cursor < expectedWall) {
            // From cursor 86_399_000 to expectedWall 86_401_000 this yields segments ending at
            // 86_400_000 and 86_401_000.
            val nextDay = ((cursor / 86_400_000L) + 1) * 86_400_000L
            val end = minOf(expectedWall, nextDay)
            output += Segment(visit, ++seq, cursor, end, reason, anomaly)
            cursor = end
        }
        // Storing expectedWall rather than the reported wall keeps segments contiguous.
        this.monotonic = monotonic; this.wall = expectedWall
        return output
    }
}
