package app.di.modules.core

import app.server.plugins.core.steps.CallIdStep
import app.server.plugins.core.steps.CallLoggingStep
import app.server.plugins.core.steps.ContentNegotiationStep
import app.server.plugins.core.steps.CorsStep
import app.server.plugins.core.steps.StatusPagesStep
import org.koin.core.module.Module

// Registers each pipeline step as a singleton in the Koin module.
val moduleSetup: Module.() -> Unit = {
    single { ContentNegotiationStep() }

    single { CallLoggingStep() }

    single { StatusPagesStep() }

    single { CorsStep() }

    single { CallIdStep() }
}
