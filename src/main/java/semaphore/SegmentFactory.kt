/*
 * Builds a SemaphoreSegment from the given id and previous segment, passing zero.
 */
package semaphore

object SegmentFactory : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment =
        SemaphoreSegment(id, prev, 0)
}
