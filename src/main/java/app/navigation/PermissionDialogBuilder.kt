/*
 * Builds an Intent with url, title and type extras, then starts WebActivity from the given
 * context.
 */
package app.navigation

import android.content.Context
import android.content.Intent

import com.app.ui.web.WebActivity

object PermissionDialogBuilder {//打开页面，带上网址、标题和类型
    fun open(context: Context?,url:String?,title:String?,type:Int) {
        Intent().apply {
            putExtra("url",url);putExtra("title",title);putExtra("type",type)
            // The context must be non-null, because the !! operator throws on null here and on the
            // startActivity call.
            setClass(context!!,WebActivity::class.java)
        }.run(context!!::startActivity)
    }
}
