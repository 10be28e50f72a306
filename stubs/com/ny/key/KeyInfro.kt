// Stand-in for the call-show keys service (com.ny.key, not served): it answers every account
// callback at once with keys made from the appId it is given (the same appId, the same keys).
package com.ny.key

import java.security.MessageDigest

abstract class AccountCallBack {
    open fun jishuInfro(callshowKey: String?) {}
    open fun zijieInfro(ak: String?, sk: String?) {}
    open fun callshowInfro(key: String?) {}
}

object KeyInfro {
    @JvmStatic
    fun getAcccount(appId: String, debug: Boolean, secret: String, callBack: AccountCallBack) {
        val callshowKey = keyFor("callshow", appId)
        callBack.jishuInfro(callshowKey)
        callBack.callshowInfro(callshowKey)
        callBack.zijieInfro(keyFor("ak", appId), keyFor("sk", appId))
    }

    /** A 32-hex-digit key: the start of the SHA-256 of "kind:appId". */
    private fun keyFor(kind: String, appId: String): String =
        MessageDigest.getInstance("SHA-256").digest("$kind:$appId".toByteArray())
            .joinToString("") { "%02x".format(it) }.take(32)
}
