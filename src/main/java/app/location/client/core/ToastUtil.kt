package app.location.client.core

import android.widget.Toast
import com.core.app.holder.AppContextHolder

object ToastUtil {

    fun show(msg: String?) {
        Toast.makeText(AppContextHolder.get(), msg ?: "", Toast.LENGTH_SHORT).show()
    }

    fun showToast(msg: String?) = show(msg)
}
