package com.net.api.request

/**
 * Body of feedback/add.json.
 */
class FeedbackRequest {
    var appSource: String? = null
    /**
     * An integer, unlike the string fields; left unset it stays 0.
     */
    var appVersion: Int = 0
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 0
}
