package app.sticker.client.core.model

/**
 * One colour swatch of the editor's colour lists; isSelected marks the chosen one.
 */
data class ColorItem(
    var isSelected: Boolean? = false,
    val color: String = "#ffffff"
)
