package app.di.modules.core

import app.repository.FeedbackRepository
import app.repository.HsAiRepository
import app.repository.SplashDataSource
import app.repository.UpdateRepository
import com.talrifen.vbnge.qpose.FeedbackViewModel
import com.talrifen.vbnge.qpose.HsViewModel
import com.talrifen.vbnge.qpose.MainUpdateViewModel
import com.talrifen.vbnge.qpose.WmSplashViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition lambdas for the view models of ServiceModule; each takes its repository from
 * the current scope.
 */
object FeedbackDefinition : (Scope, DefinitionParameters) -> FeedbackViewModel {
    override fun invoke(scope: Scope, it: DefinitionParameters): FeedbackViewModel {
        return FeedbackViewModel(scope.get<FeedbackRepository>())
    }
}

object WmSplashDefinition : (Scope, DefinitionParameters) -> WmSplashViewModel {
    override fun invoke(scope: Scope, it: DefinitionParameters): WmSplashViewModel {
        return WmSplashViewModel(scope.get<SplashDataSource>())
    }
}

object MainUpdateDefinition : (Scope, DefinitionParameters) -> MainUpdateViewModel {
    override fun invoke(scope: Scope, it: DefinitionParameters): MainUpdateViewModel {
        return MainUpdateViewModel(scope.get<UpdateRepository>())
    }
}

object HsDefinition : (Scope, DefinitionParameters) -> HsViewModel {
    override fun invoke(scope: Scope, it: DefinitionParameters): HsViewModel {
        return HsViewModel(scope.get<HsAiRepository>())
    }
}
