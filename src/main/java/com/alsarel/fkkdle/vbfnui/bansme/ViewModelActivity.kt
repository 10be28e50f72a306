/*
 * Extends initialize so the ViewModel is created and observed before initViews and initData run,
 * letting both use mViewModel.
 */
package com.alsarel.fkkdle.vbfnui.bansme

import android.os.Bundle

import com.common.base.arch.viewmodel.LaunchViewModel

/**
 * Activity with ViewModel support
 */
abstract class ViewModelActivity<VM : LaunchViewModel> : LoadingActivity() {
    
    /**
     * Reading it before initialize assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VM
    
    override fun initialize(savedInstanceState: Bundle?) {
        mViewModel = createViewModel()
        observeData()
        super.initialize(savedInstanceState)
    }
    
    /**
     * Create ViewModel instance
     */
    abstract fun createViewModel(): VM
    
    /**
     * Observe ViewModel data
     */
    abstract fun observeData()
}
