package app.sticker.client.core.model

/**
 * One tool entry of the tool lists; type picks its icon and label.
 */
data class CaptureHelper(val type: Int)
