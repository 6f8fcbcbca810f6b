package app.eventloop

import kotlinx.coroutines.CoroutineDispatcher
import ya.ArrayQueue

/**
 * Count and queue are plain fields, so each loop must be used from a single thread.
 */
abstract class EventLoop : CoroutineDispatcher() {

    /**
     * 事件循环计数器。高 32 位计数不受限（unconfined）的使用，低 32 位计数其他使用。
     * 当 [shuttingDown] 处于 true 状态时，如果计数器减到零或以下，循环将被终止。
     */
    @JvmField
    var count = 0L

    @JvmField
    var shuttingDown = false

    @JvmField
    var queue: ArrayQueue<Runnable>? = null

    /**
     * 将任务加入队列末尾；队列写满时容量加倍。
     *
     * *非线程安全！*
     */
    fun enqueue(task: Runnable) {
        with(queue ?: ArrayQueue<Runnable>().also { queue = it }) {
            val elements = a
            val tail = c
            elements[tail] = task
            // The mask wraps the tail only because the capacity is a power of two, and doubling
            // keeps it one.
            c = (elements.size - 1) and (tail + 1)
            val head = b
            // If the tail reaches the head after a write, the array is full rather than empty, so
            // it grows at once.
            if (c == head) {
                val size = elements.size
                val newElements = arrayOfNulls<Any>(size shl 1)
                // 先复制队首到数组末尾的部分，再复制数组开头到队首之前的部分
                elements.copyInto(newElements, startIndex = head)
                // Example: with size 8 and head 3, old slots 3..7 land at 0..4 and slots 0..2 land
                // at 5..7. The tail then becomes 8.
                a.copyInto(newElements, destinationOffset = a.size - b, endIndex = b)
                a = newElements
                b = 0
                c = size
            }
        }
    }

    /**
     * 取出并运行队首任务。
     * @return 运行了任务时返回 true；队列为空时返回 false。
     */
    fun processNextTask(): Boolean {
        val queue = queue ?: return false
        val head = queue.b
        var task: Runnable? = null
        if (head != queue.c) {
            val elements = queue.a
            val element = elements[head]
            // Clearing the slot drops the queue's reference to the task once it is taken.
            elements[head] = null
            queue.b = (head + 1) and (elements.size - 1)
            task = element as Runnable
        }
        task ?: return false
        task.run()
        return true
    }

    /**
     * @return 事件循环计数器的增量。
     *
     * @param unconfined 是否为不受限的使用。
     */
    fun increment(unconfined: Boolean) = if (unconfined) 1L shl 32 else 1L

    /**
     * Increments the event loop count; a use that is not unconfined also sets [shuttingDown].
     * @param [unconfined] whether the use is unconfined
     */
    fun changeCount(unconfined: Boolean) {
        count += increment(unconfined)
        if (!unconfined) shuttingDown = true
    }

    /**
     * True when count is at least 1 shl 32, the weight of one unconfined use.
     */
    fun hasRefs() = count >= increment(true)

    /**
     * Processes a loop task.
     * @return 运行了任务时返回 0，否则返回 Long.MAX_VALUE。
     */
    open fun nextTime(): Long = if (processNextTask()) 0L else Long.MAX_VALUE

    open fun shutdown() {}

    /**
     * Handles decrementing of loop count and calling [shutdown] when the count drops to zero
     * or below and [shuttingDown] is set.
     *
     * @param [unconfined] whether the use is unconfined
     */
    fun decrement(unconfined: Boolean) {
        count -= increment(unconfined)
        // Shutdown needs both a count at or below zero and shuttingDown set.
        if (count > 0) return
        if (shuttingDown) shutdown()
    }
}
