/*
 * Wraps a ViewModel to run suspend blocks in viewModelScope, so they are cancelled when the
 * ViewModel is cleared.
 */
package com.common.base.arch.viewmodel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

typealias UL = suspend CoroutineScope.() -> Unit
open class LaunchViewModel : ViewModel(), LifecycleObserver {

    /**
     * Returns the Job so callers can cancel it early.
     */
    fun launchUI(block: UL): Job {
        return viewModelScope.launch {
            block()
        }
    }
}
