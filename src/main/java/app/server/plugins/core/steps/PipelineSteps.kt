package app.server.plugins.core.steps

// The pipeline steps that ModuleSetup registers as Koin singletons; none has members.

class ContentNegotiationStep

/**
 * Each step is its own empty class, so each gets its own singleton.
 */
class CallLoggingStep

class StatusPagesStep

class CorsStep

class CallIdStep
