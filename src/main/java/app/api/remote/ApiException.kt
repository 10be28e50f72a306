/*
 * Unchecked exception carrying a mutable numeric code and message.
 */
package app.api.remote

class ApiException(
    var code: Int,
    override var message: String
) : RuntimeException()
