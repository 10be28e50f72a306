/*
 * Gives activities one creation sequence: apply the theme, inflate the subclass layout, lock to
 * portrait, register with ActivityStackManager, style the status bar, then run initialize.
 * onDestroy unregisters the activity, so it stays registered only while alive.
 */
package com.alsarel.fkkdle.vbfnui.bansme

import com.dh.camera.memorizing.R
import android.os.Bundle

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar

import core.app.activity.stack.ActivityStackManager

/**
 * Base activity with a dark-font status bar and portrait orientation.
 */
abstract class BaseActivity : AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate, or the window and inflated views would not
        // use it.
        setTheme(getThemeId())
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        try {
            requestedOrientation = 1 // portrait
        } catch (e: Exception) {
        }
        ActivityStackManager.getInstance().addActivity(this)
        initImmersionBar()
        initialize(savedInstanceState)
    }
    
    @LayoutRes
    abstract fun getLayoutId(): Int
    
    fun getThemeId(): Int = R.style.AppTheme
    
    abstract fun initViews(savedInstanceState: Bundle?)
    
    abstract fun initData()
    
    open fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.status_bar)
            .init()
    }
    
    /**
     * Override to customize initialization order
     */
    open fun initialize(savedInstanceState: Bundle?) {
        // Views come first so that initData can fill them.
        initViews(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.getInstance().removeActivity(this)
    }

}
