package com.torteren.module.ui.call

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.TelecomManager
import androidx.recyclerview.widget.RecyclerView
import app.api.remote.standin.StandInServer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.android.internal.telecom.IInCallAdapter
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.lang.reflect.Proxy

/** The stand-in catalogue on loopback; the call-show key comes from the keys stand-in. */
fun startCatalogue() {
    StandInServer.start()
}

/** The four permissions the call screen needs, as PermissionSettingActivity has the user give them. */
fun grantCallShowPermissions() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
        Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    )
    // Overlay drawing and default-dialer status are set alongside the runtime grants.
    ShadowSettings.setCanDrawOverlays(true)
    shadowOf(app.getSystemService(Context.TELECOM_SERVICE) as TelecomManager).setDefaultDialerPackage(app.packageName)
}

/** A call as telecom hands it over: its state, the number in its details; [requests] gets what the app asks telecom to do. */
fun callOf(number: String, state: Int, requests: MutableList<String> = mutableListOf()): Call {
    // Call has no public constructor, so the shadow framework creates the instance.
    val call = Shadow.newInstanceOf(Call::class.java)
    shadowOf(call).setState(state)
    // The state is set on both the call and its details, so code reading either sees the same
    // value.
    shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setHandle(Uri.fromParts("tel", number, null)).setState(state).build())
    val telecom = Proxy.newProxyInstance(IInCallAdapter::class.java.classLoader, arrayOf(IInCallAdapter::class.java)) { _, method, _ ->
        requests.add(method.name); null
    }
    // InCallAdapter's constructor is hidden, so reflection wraps the proxy. Answer and hang-up
    // then land in requests.
    shadowOf(call).setInCallAdapter(ReflectionHelpers.callConstructor(InCallAdapter::class.java, ClassParameter.from(IInCallAdapter::class.java, telecom)))
    return call
}

/** Idles the main looper until [done] holds (replies arrive on OkHttp's threads and post back). */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        // Fails the test once the deadline passes without done holding.
        assertTrue("timed out", System.currentTimeMillis() < end)
        // Sleeping lets replies on other threads post to the looper before it is idled.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Lays the list out so its rows exist, as a screen would. */
fun RecyclerView.layOut(): RecyclerView {
    measure(0, 0)
    layout(0, 0, 1080, 1920)
    return this
}

/** The pull the user makes at the end of the list: the refresh layout's own load-more listener. */
fun SmartRefreshLayout.pullUp() {
    // The listener is a private field. Calling it directly triggers a load without an actual pull
    // gesture.
    val field = SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener")
    field.isAccessible = true
    (field.get(this) as OnLoadMoreListener).onLoadMore(this)
}

/** Whether pulling up still loads more. */
fun SmartRefreshLayout.loadMoreOn(): Boolean {
    // A private field with no public getter, read by reflection.
    val field = SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore")
    field.isAccessible = true
    return field.getBoolean(this)
}
