/*
 * Registers four view models with a Koin module by hand, running the same five steps for each one:
 * create a bean definition for the class, attach its creation function, set the kind to factory,
 * declare it on the module, then mark it as a view model. Each creation function is a separate
 * object assigned as that definition's body. Factory kind means Koin builds a new instance on each
 * request instead of keeping one.
 */
package app.di.modules.core

import com.talrifen.vbnge.qpose.FeedbackViewModel
import com.talrifen.vbnge.qpose.HsViewModel
import com.talrifen.vbnge.qpose.MainUpdateViewModel
import com.talrifen.vbnge.qpose.WmSplashViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import org.koin.androidx.viewmodel.dsl.setIsViewModel

object ServiceModule : (Module) -> Unit {
    // Each view model is declared as a factory definition and then flagged for the view model extension.
    override fun invoke(module: Module) {
        // The null qualifier and null scope key this definition by its class alone, at module
        // level rather than inside a named scope.
        val feedbackDefinition = BeanDefinition<FeedbackViewModel>(null, null, FeedbackViewModel::class)
        feedbackDefinition.definition = FeedbackDefinition
        feedbackDefinition.kind = Kind.Factory
        // With override set to false, Koin rejects a second definition under the same type and
        // qualifier instead of letting it replace the first.
        module.declareDefinition(feedbackDefinition, Options(override = false))
        feedbackDefinition.setIsViewModel()

        val wmSplashDefinition = BeanDefinition<WmSplashViewModel>(null, null, WmSplashViewModel::class)
        wmSplashDefinition.definition = WmSplashDefinition
        wmSplashDefinition.kind = Kind.Factory
        module.declareDefinition(wmSplashDefinition, Options(override = false))
        wmSplashDefinition.setIsViewModel()

        val mainUpdateDefinition = BeanDefinition<MainUpdateViewModel>(null, null, MainUpdateViewModel::class)
        mainUpdateDefinition.definition = MainUpdateDefinition
        mainUpdateDefinition.kind = Kind.Factory
        module.declareDefinition(mainUpdateDefinition, Options(override = false))
        mainUpdateDefinition.setIsViewModel()

        val hsDefinition = BeanDefinition<HsViewModel>(null, null, HsViewModel::class)
        hsDefinition.definition = HsDefinition
        hsDefinition.kind = Kind.Factory
        module.declareDefinition(hsDefinition, Options(override = false))
        hsDefinition.setIsViewModel()
    }
}
