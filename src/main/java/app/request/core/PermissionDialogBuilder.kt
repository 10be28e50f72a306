package app.request.core

import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Asks the system for a set of permissions through RxPermissions and reports one combined result:
 * granted only when every permission was granted.
 */
class PermissionDialogBuilder(private val activity: FragmentActivity) {

    private var permissions: Array<out String> = emptyArray()

    fun permissions(vararg permissions: String): PermissionDialogBuilder {
        this.permissions = permissions
        return this
    }

    fun onResult(callback: (Permission) -> Unit) {
        // Kept in a local so a later permissions() call cannot change the names reported for this
        // request.
        val asked = permissions
        // toList waits for every permission's answer, so the callback runs once with the combined
        // result.
        RxPermissions(activity).requestEach(*asked).toList().subscribe { list ->
            callback(
                Permission(
                    asked.joinToString(),
                    list.all { it.granted },
                    list.any { it.shouldShowRequestPermissionRationale }
                )
            )
        }
    }
}
