package com.alsarel.fkkdle.vbfnui.bansme

import android.view.View

import com.common.base.arch.viewmodel.LaunchViewModel

/**
 * Base fragment with ViewModel support
 */
abstract class BaseViewModelFragment<VM : LaunchViewModel> : BaseFragment() {
    
    val cachedViews: MutableMap<Int, View> = mutableMapOf()
    
    
    override fun lazyLoad() {
        // A new ViewModel is created on every lazyLoad, before setupViewModel and the base
        // initData and initView.
        bindViewModel(createViewModel())
        setupViewModel()
        super.lazyLoad()
    }
    
    /**
     * Create ViewModel instance
     */
    abstract fun createViewModel(): VM
    
    /**
     * Receives the created ViewModel; it is not kept.
     */
    fun bindViewModel(vm: VM) {
    }
    
    /**
     * Setup ViewModel observers and initial data
     */
    abstract fun setupViewModel()

    override fun onDestroyView() {
        super.onDestroyView()
        // The base onDestroyView already calls clearViews, so this second call clears an already
        // empty map.
        clearViews()
    }

    override fun clearViews() {
        // This override replaces the base one, so the inherited views map is no longer cleared.
        cachedViews.clear()
    }
}
