// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, not on Maven Central): asks the platform through a headless fragment.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

class RxPermissions private constructor(private val managerOf: () -> FragmentManager) {

    constructor(activity: FragmentActivity) : this({ activity.supportFragmentManager })

    constructor(fragment: Fragment) : this({ fragment.childFragmentManager })

    /** One Permission per name, in the order asked; names already granted are not asked again. */
    fun requestEach(vararg permissions: String): Observable<Permission> =
        Observable.defer { requestFragment().request(permissions.toList()) }

    /** true when every permission is granted. */
    fun request(vararg permissions: String): Observable<Boolean> =
        requestEach(*permissions).toList().map { list -> list.all { it.granted } }.toObservable()

    private fun requestFragment(): RxPermissionsFragment {
        val fm = managerOf()
        val found = fm.findFragmentByTag(TAG) as RxPermissionsFragment?
        if (found != null) return found
        val fragment = RxPermissionsFragment()
        fm.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}

class RxPermissionsFragment : Fragment() {

    private val pending = HashMap<String, ReplaySubject<Permission>>()

    fun request(permissions: List<String>): Observable<Permission> {
        val context = requireContext()
        val toAsk = ArrayList<String>()
        val results = permissions.map { name ->
            val granted = Build.VERSION.SDK_INT < 23 ||
                ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED
            // Unlike RxPermissions, this stub does not check whether a permission is revoked by
            // policy, so such a permission is requested like any other instead of being reported
            // as denied at once.
            if (granted) {
                Observable.just(Permission(name, true, false))
            } else {
                val subject = pending.getOrPut(name) { toAsk.add(name); ReplaySubject.create() }
                subject
            }
        }
        if (toAsk.isNotEmpty()) {
            @Suppress("DEPRECATION")
            requestPermissions(toAsk.toTypedArray(), REQUEST_CODE)
        }
        return Observable.concat(results)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        permissions.forEachIndexed { i, name ->
            val subject = pending.remove(name) ?: return@forEachIndexed
            val granted = i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED
            subject.onNext(Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)))
            subject.onComplete()
        }
    }

    companion object {
        private const val REQUEST_CODE = 42
    }
}
