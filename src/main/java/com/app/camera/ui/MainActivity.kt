/*
 * Runs a three-tab bottom bar in which each tab shows one fragment in R.id.fl_tab_content.
 * initViews takes back fragments the fragment manager restored and opens the camera tab through
 * showDefaultTab. It then gives each tab a click listener that hides every known fragment, resets
 * the bar with resetTabs, and adds its fragment on first visit or shows the kept one. Each tab
 * layout's isSelected flag marks the current tab. Back exits only on a second press within two
 * seconds, and creation and new intents both finish a splash still alive.
 */
package com.app.camera.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import com.torteren.module.ui.call.VideoCallFragment
import com.bramerel.editor.ui.process.HomeCameraFragment
import com.app.client.main.splash.SplashActivity
import com.alsarel.fkkdle.vbfnui.walppde.TabThreeFragment
import com.gyf.immersionbar.ImmersionBar
import core.app.activity.stack.ActivityStackManager

class MainActivity : LoadingActivity(){

    private val mHandler = Handler()
    /**
     * Tab fragments are made lazily and then kept, so switching tabs hides and shows them instead
     * of recreating them, which keeps their state; each stays null until its tab is first opened
     * or it is found restored in initViews.
     */
    private var cameraFragment: HomeCameraFragment? = null
    private var callShowFragment: VideoCallFragment? = null
    private var wallpaperFragment: TabThreeFragment? = null
    /**
     * Carried across recreation in the saved state bundle under the key last_position.
     */
    private var lastPosition = 0


    /**
     * Time in milliseconds of the last press that showed the exit hint; starting at 0 makes the
     * first press always show it.
     */
    private var lastBackPressTime: Long = 0

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: hint shown at t, next press at t+1500 gives 1500, not above 2000, so the
        // activity finishes; a press at t+2500 shows the hint again and restarts the window.
        if (currentTime - lastBackPressTime > 2000) { // 2秒内再次按下返回键才退出
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish() // 关闭主页面
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 把仍在运行的SplashActivity关闭
        closeSplashActivity(getIntent())

    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {


        return super.onKeyUp(keyCode, event)
    }

    /**
     * Runs the same splash cleanup as onCreate, because a relaunch delivered to this existing
     * instance does not pass through onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // 把仍在运行的SplashActivity关闭
        closeSplashActivity(intent)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        lastPosition = savedInstanceState.getInt("last_position")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("last_position", lastPosition)
    }

    /**
     * 关闭仍在运行的SplashActivity。
     */
    private fun closeSplashActivity(intent: Intent?) {
        // 如果SplashActivity存在且未结束，则关闭它
        val splash: Activity? = ActivityStackManager.getInstance().getActivity(SplashActivity::class.java)
        // Only a splash that the stack manager still holds and that is not already finishing is
        // closed.
        if (splash != null && !splash.isFinishing) {
            splash.finish()
        }
    }

    override fun initData() {


    }

    /**
     * Puts all three tabs back to their unselected look and clears their isSelected flags, which
     * the listeners read to find the current tab; the calling listener then marks its own tab.
     */
    private fun resetTabs() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false

        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.color_000000))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.color_000000))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.color_000000))

        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.main_nor_one)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.main_nor_two)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.main_nor_add)
    }
    /**
     * Unlike the listeners, this marks tab one selected without calling resetTabs first.
     */
    private fun showDefaultTab() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        val transaction = supportFragmentManager.beginTransaction()

        // cameraFragment is always non-null here because initViews creates it just before calling
        // this method. One that was restored after recreation is already added and is shown
        // again, with the other restored tabs hidden.
        if (cameraFragment!!.isAdded) {
            hideAllFragments(transaction)
            transaction.show(cameraFragment!!)
        } else {
            transaction.add(R.id.fl_tab_content, cameraFragment!!)
        }
        // The view changes below take effect at once, while this commit runs its fragment changes
        // asynchronously.
        transaction.commit()
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.color_6572fe))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.main_sel_one)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }
    override fun initViews(savedInstanceState: Bundle?) {


        val startTime = System.currentTimeMillis()
        // 首屏 fragment; after recreation the restored tabs are taken back rather than added again
        cameraFragment = supportFragmentManager.fragments.filterIsInstance<HomeCameraFragment>().firstOrNull()
        callShowFragment = supportFragmentManager.fragments.filterIsInstance<VideoCallFragment>().firstOrNull()
        wallpaperFragment = supportFragmentManager.fragments.filterIsInstance<TabThreeFragment>().firstOrNull()
        // Only the camera tab is built up front; the other two wait for their first click.
        if (cameraFragment == null) {
            cameraFragment = HomeCameraFragment()
        }
        showDefaultTab()

        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {

            // A repeat click on the current tab returns before any transaction starts, so nothing
            // is hidden, reset or re-added.
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected) { // 当前选中项不需要再次重新加载fragment
                return@setOnClickListener
            }

            val transaction = supportFragmentManager.beginTransaction()
            // Hiding every known fragment first leaves only the one shown below visible.
            hideAllFragments(transaction)

            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()

            if (cameraFragment == null) {
                cameraFragment = HomeCameraFragment()
                transaction.add(R.id.fl_tab_content, cameraFragment!!)
            } else {
                transaction.show(cameraFragment!!)
            }

            findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.color_6572fe))
            findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.main_sel_one)
            findViewById<LinearLayout>(R.id.ll_one).isSelected = true
            transaction.commit()

        }

        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {

            if (findViewById<LinearLayout>(R.id.ll_two).isSelected) { // 当前选中项不需要再次重新加载fragment
                return@setOnClickListener
            }

            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)

            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()

            // The first visit creates and adds VideoCallFragment; later visits show the same
            // instance with its state kept.
            if (callShowFragment == null) {
                callShowFragment = VideoCallFragment()
                transaction.add(R.id.fl_tab_content, callShowFragment!!)
            } else {
                transaction.show(callShowFragment!!)
            }

            findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.color_6572fe))
            findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.main_sel_two)
            findViewById<LinearLayout>(R.id.ll_two).isSelected = true
            transaction.commit()
        }

        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {

            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) { // 当前选中项不需要再次重新加载fragment
                return@setOnClickListener
            }

            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)

            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()

            // Same lazy pattern as the other tabs: TabThreeFragment is added once, then only
            // shown.
            if (wallpaperFragment == null) {
                wallpaperFragment = TabThreeFragment()
                transaction.add(R.id.fl_tab_content, wallpaperFragment!!)
            } else {
                transaction.show(wallpaperFragment!!)
            }

            findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.color_6572fe))
            findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.main_sel_add)
            findViewById<LinearLayout>(R.id.ll_three).isSelected = true
            transaction.commit()
        }
    }

    /**
     * Each field is null-checked because a tab not yet opened has no fragment; hiding only records
     * steps in the given transaction, so the caller must show one fragment and commit.
     */
    private fun hideAllFragments(transaction: FragmentTransaction) {
        // 隐藏所有fragment
        if (cameraFragment != null) {
            transaction.hide(cameraFragment!!)
        }
        if (callShowFragment != null) {
            transaction.hide(callShowFragment!!)
        }
        if (wallpaperFragment != null) {
            transaction.hide(wallpaperFragment!!)
        }
    }

}
