// Stand-in for RxPermissions' Permission (com.github.tbruyelle:rxpermissions, not on Maven Central).
package com.tbruyelle.rxpermissions2

data class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean = false
)
