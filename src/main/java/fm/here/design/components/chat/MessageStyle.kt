package fm.here.design.components.chat

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import fm.here.design.theme.MessageColor

/**
 * [background] is the container's background color, can use [Color.Transparent].
 *
 * [content] is color for normal text content.
 */
data class MessageStyle(
    val background: Color?,
    val content: Color?,
    val fontFamily: String?,
    val fontSize: TextUnit?,
) {
    /**
     * Computed on first access and then cached. It is outside the constructor, so equals, hashCode
     * and toString ignore it.
     */
    val color: MessageColor by lazy {
        MessageColor.getOrDefault(background, content)
    }

    /**
     * Replaces only the two colors, keeping fontFamily and fontSize.
     */
    fun copy(color: MessageColor): MessageStyle {
        return copy(background = color.background, content = color.content)
    }

    companion object {
        val EMPTY =
            MessageStyle(
                background = null,
                content = null,
                fontFamily = null,
                fontSize = null,
            )
    }

}

/** Copies a possibly absent style; omitted values come from the receiver, or are null if there is none. */
fun MessageStyle?.copy(
    background: Color? = this?.background,
    content: Color? = this?.content,
    fontFamily: String? = this?.fontFamily,
    fontSize: TextUnit? = this?.fontSize,
): MessageStyle {
    // On a null receiver with no arguments, the result has every field null, matching EMPTY.
    return MessageStyle(background, content, fontFamily, fontSize)
}
