package semaphore

/**
 * Mode 0 only releases the waiter's segment; any other mode first writes that segment through
 * headUpdater.
 */
class SegmentCancelHandler(
    val owner: SemaphoreImpl,
    val node: SegmentWaiter,
    val mode: Int
) : (Throwable) -> Unit {
    override fun invoke(cause: Throwable) {
        when (mode) {
            0 -> owner.release(node.segment)
            else -> {
                // Store the waiter's segment on the owner before releasing it
                SemaphoreImpl.headUpdater.set(owner, node.segment)
                owner.release(node.segment)
            }
        }
    }
}
