/*
 * Declares a view model on LaunchViewModel that takes an HsAiRepository.
 */
package com.talrifen.vbnge.qpose

import app.repository.HsAiRepository
import com.common.base.arch.viewmodel.LaunchViewModel

class HsViewModel(hsRepository: HsAiRepository) : LaunchViewModel()
