/*
 * Activity that only supplies its layout resource to LoadingActivity and leaves its view and data
 * setup hooks empty.
 */
package com.alsarel.fkkdle.vbfnui.homdkr

import android.os.Bundle

import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity

class BaseLayoutPage : LoadingActivity() {
    override fun getLayoutId(): Int = R.layout.activity_sedrw

    override fun initViews(savedInstanceState: Bundle?) {

    }

    override fun initData() {

    }
}
