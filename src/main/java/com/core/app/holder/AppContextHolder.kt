package com.core.app.holder

import android.app.Application
import app.di.modules.core.appModules
import lib.config.app.settings.AgreementState
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * The app's Application. What needs the user's consent starts in [initialize].
 */
class AppContextHolder : Application() {

    companion object {
        /**
         * Set in onCreate before anything else runs; get() throws if called earlier.
         */
        private lateinit var app: Application

        @JvmStatic
        fun get(): Application = app
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        // Consent given on an earlier run: start at once
        if (AgreementState.isAgreed()) {
            initialize()
        }
    }

    /**
     * Call once consent is given; each call stops and restarts the container, rebuilding every
     * module.
     */
    fun initialize() {
        // A new Application in the same process (as a test host makes) replaces the earlier container
        stopKoin()
        startKoin {
            androidContext(this@AppContextHolder)
            modules(appModules)
        }
    }
}
