// Stands in for the image service's per-second request quota (past it the service answers error_code 18).
package app.api.remote.standin

/**
 * Counts host-3 image calls in a one-second window. [limit] calls per second pass; 0 means no
 * quota (the default). Tests set a quota and [reset] it afterwards.
 */
object ImageQps {

    @Volatile
    var limit = 0

    private val calls = ArrayDeque<Long>()

    @Synchronized
    fun exceeded(now: Long = System.currentTimeMillis()): Boolean {
        if (limit <= 0) return false
        while (calls.isNotEmpty() && now - calls.first() >= 1000) calls.removeFirst()
        if (calls.size >= limit) return true
        calls.addLast(now)
        return false
    }

    @Synchronized
    fun reset() {
        calls.clear()
        limit = 0
    }
}
