/*
 * Inflates the subclass layout and defers setup to the first onResume while not hidden, tracked by
 * loaded. onDestroyView resets loaded and empties the views map, so a recreated view runs lazyLoad
 * again.
 */
package com.alsarel.fkkdle.vbfnui.bansme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Base fragment with common lifecycle helpers.
 */
abstract class BaseFragment : Fragment() {
    
    var loaded = false
    val views: MutableMap<Int, View> = mutableMapOf()
    
    @LayoutRes
    abstract fun getLayoutId(): Int
    
    abstract fun initView()
    abstract fun initData()
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        loaded = false
        clearViews()
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment skips loading here, and loaded stays false so a later visible resume
        // loads instead.
        if (!loaded && !isHidden) {
            lazyLoad()
            loaded = true
        }
    }

    /**
     * Called once per view creation when the fragment is resumed and not hidden.
     */
    open fun lazyLoad() {
        // Unlike the activities, data is set up before views here.
        initData()
        initView()
    }

    /**
     * Clears the [views] map.
     */
    open fun clearViews() {
        views.clear()
    }
}
