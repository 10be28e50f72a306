package com.data.remote.model

/**
 * One config entry; status 1 means the entry is in force.
 */
class ConfigResult {
    var configKey: String? = null
    /**
     * Raw string; under version_message_info it holds VersionInfo JSON.
     */
    var configValue: String? = null
    var status: Int = 0
}
