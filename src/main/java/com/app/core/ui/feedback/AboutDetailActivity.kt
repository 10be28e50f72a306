/*
 * Sets up the about screen's views in initViews: the top bar's layout, the version label, and a
 * back arrow that finishes the activity; initData loads nothing.
 */
package com.app.core.ui.feedback

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.location.client.core.AppInfo
import app.location.client.core.PermissionSettings
import com.alsarel.fkkdle.vbfnui.bansme.BaseActivity
import com.dh.camera.memorizing.R

/**
 * About the app: icon, name, version and a short description.
 */
class AboutDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_detail
    }

    override fun initViews(savedInstanceState: Bundle?) {
        PermissionSettings.adjustLayout(this, findViewById<RelativeLayout>(R.id.rl_detail_top))
        // For a version name of 1.2.0 the label reads "V 1.2.0".
        findViewById<TextView>(R.id.tv_version).text = "V " + AppInfo.getVersionName()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
    }
}
