/*
 * A view model with no members of its own, constructed from a SplashDataSource.
 */
package com.talrifen.vbnge.qpose

import app.repository.SplashDataSource
import com.common.base.arch.viewmodel.LaunchViewModel

class WmSplashViewModel(wmSplashRepository: SplashDataSource) : LaunchViewModel()
