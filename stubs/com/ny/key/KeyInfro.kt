// Stand-in for the call-show keys service (com.ny.key, not served): it hands out no keys.
package com.ny.key

abstract class AccountCallBack {
    open fun jishuInfro(callshowKey: String?) {}
    open fun zijieInfro(ak: String?, sk: String?) {}
    open fun callshowInfro(key: String?) {}
}

object KeyInfro {
    @JvmStatic
    fun getAcccount(appId: String, debug: Boolean, secret: String, callBack: AccountCallBack) {
        // No keys service here: the callback is never answered, so no key is stored.
    }
}
