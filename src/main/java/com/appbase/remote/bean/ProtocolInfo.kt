package com.appbase.remote.bean

/**
 * One agreement page: protocolType 1 privacy, 2 user, 7 SDK list, 8 detailed list.
 */
class ProtocolInfo {
    /**
     * Nullable: a missing type matches none of the four kinds.
     */
    var protocolType: Int? = null
    var protocolUrl: String? = null
}
