/*
 * Runs the launch sequence once and prints what it finds instead of asserting. It starts
 * StandInServer and prints its address, accepts the consent dialog on SplashActivity, advances the
 * main looper three seconds past the splash delay, then builds whichever activity the splash
 * started. Native graphics mode lets the decor view draw into a real bitmap, which is saved as
 * target/start.png.
 */
package com.app.client.main.splash

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dh.camera.memorizing.R
import app.api.remote.standin.StandInServer
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start command of the README: the host's part only. Launches the launcher activity, gives
 * consent, lets the splash delay pass, prints the screen shown and its tabs, writes a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun start() {
        println("stand-in server: " + StandInServer.start())
        // setup() brings up the consent AlertDialog, which the next line reads as the latest
        // dialog.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The class comes from the started intent, so the example follows wherever the splash
        // goes. visible() attaches the window so the decor view gets a size.
        val main = Robolectric.buildActivity(Class.forName(shadowOf(splash).nextStartedActivity.component!!.className)
            .asSubclass(android.app.Activity::class.java)).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("shown: " + main.javaClass.name)
        println("tabs: " + listOf(R.id.tv_one, R.id.tv_two, R.id.tv_three).map { main.findViewById<TextView>(it).text })
        val root = main.window.decorView
        // Uses the laid-out decor view's width and height, and createBitmap needs both to be above
        // zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target folder must already exist, because outputStream does not create parent
        // folders.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/start.png")
    }
}
