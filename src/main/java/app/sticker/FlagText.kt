/*
 * Pairs a nullable flag, false by default, with optional text.
 */
package app.sticker

data class FlagText(
    var flag: Boolean? = false,
    val text: String?=null
)
