/*
 * A single-method listener taking a Callback; being a fun interface, lambdas can implement it.
 */
package app.core.event.listener

fun interface EventListener {
    fun onEvent(callback: Callback)
}
