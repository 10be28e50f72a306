/*
 * Runs the same creation sequence as the other base activity but colors the navigation bar instead
 * of the status bar. It also owns a lazily created progress dialog. showLoading reuses the current
 * ProgressDialogFragment or creates one. dismissLoading dismisses it and drops the reference, so
 * the next showLoading builds a new instance.
 */
package com.alsarel.fkkdle.vbfnui.bansme

import android.os.Bundle

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

import com.alsarel.fkkdle.vbfnui.homdkr.ProgressDialogFragment
import com.dh.camera.memorizing.R
import com.gyf.immersionbar.ImmersionBar

import core.app.activity.stack.ActivityStackManager

abstract class LoadingActivity : AppCompatActivity() {

    var loadingDialog: ProgressDialogFragment? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be applied before super.onCreate for the window and layout to use it.
        setTheme(getThemeId())
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        try {
            requestedOrientation = 1 // portrait
        } catch (e: Exception) {
        }
        ActivityStackManager.getInstance().addActivity(this)
        initNavigationBar()
        initialize(savedInstanceState)
    }
    
    open fun initNavigationBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.navigation_bar)
            .init()

    }
    
    fun showLoading(@StringRes messageRes: Int) {
        // Reuses the existing dialog, so repeated calls show progress with one instance rather
        // than stacking dialogs.
        if (loadingDialog != null) {
            loadingDialog?.showProgress(supportFragmentManager, messageRes, false)
        } else {
            loadingDialog = ProgressDialogFragment.newInstance()
            loadingDialog?.showProgress(supportFragmentManager, messageRes, false)
        }
    }
    
    fun dismissLoading() {
        loadingDialog?.let {
            it.dismiss()
            // Clearing the field makes the next showLoading create a fresh dialog, and a second
            // dismissLoading call does nothing.
            loadingDialog = null
        }
    }
    

    override fun onDestroy() {
        super.onDestroy()
        // This removes the activity that onCreate added, so each instance is registered only
        // between these two callbacks.
        ActivityStackManager.getInstance().removeActivity(this)
    }
    
    @LayoutRes
    abstract fun getLayoutId(): Int
    
    fun getThemeId(): Int = R.style.AppTheme
    
    abstract fun initViews(savedInstanceState: Bundle?)
    
    abstract fun initData()

    /**
     * Override to customize initialization order
     */
    open fun initialize(savedInstanceState: Bundle?) {
        // Views are set up before data, so initData can fill them.
        initViews(savedInstanceState)
        initData()
    }
}
