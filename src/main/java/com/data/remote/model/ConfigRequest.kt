package com.data.remote.model

/**
 * Body of configInfo/list.json: asks for the config value stored under configKey.
 */
class ConfigRequest {
    var appSource: String? = null
    var channelName: String? = null
    /**
     * Key of the one value asked for, such as version_message_info.
     */
    var configKey: String? = null
}
