package app.core.event.listener

/**
 * What an [EventListener] is handed with each event.
 */
interface Callback
