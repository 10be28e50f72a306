package app.di.modules.core

import app.repository.FeedbackRepository
import app.repository.HsAiRepository
import app.repository.SplashDataSource
import app.repository.UpdateRepository
import org.koin.core.module.Module
import org.koin.dsl.module
import app.feedback.repository.FeedbackRepository as RemoteDataSource

/**
 * Everything the Application hands to startKoin: the remote data source, the repositories built
 * on it, and the view models of ServiceModule.
 */
val repositoryModule: Module = module {
    single { RemoteDataSource() }
    single { FeedbackRepository(get()) }
    single { UpdateRepository(get()) }
    single { HsAiRepository(get()) }
    single { SplashDataSource(get()) }
}

val appModules: List<Module> = listOf(module(moduleDeclaration = ServiceModule), repositoryModule)
