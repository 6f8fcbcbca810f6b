/*
 * Holds only the queue's storage and indices. The fields are JvmField so that code using the queue
 * reads and moves them directly.
 */
package ya

/**
 * The ring buffer behind EventLoop's task queue: [a] holds the elements (its size stays a power of
 * two), [b] is the head index and [c] the tail index; the queue is empty when they are equal.
 */
class ArrayQueue<T : Any> {
    @JvmField
    var a = arrayOfNulls<Any>(16)

    @JvmField
    var b = 0

    @JvmField
    var c = 0
}
