package app.ringtone

/**
 * An EventBus event carrying one call or screen state.
 */
class CallEvent(val value: String) {
    companion object {
        /**
         * Lets Java callers write CallEvent.of(value) without naming the companion.
         */
        @JvmStatic
        fun of(value: String): CallEvent = CallEvent(value)
    }
}
