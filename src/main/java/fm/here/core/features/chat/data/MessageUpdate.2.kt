package fm.here.core.features.chat.data

import fm.here.core.data.MessageStyle

/**
 * Non-null fields of this style win and null ones fall back to original; if either style is null,
 * the other is returned whole.
 */
internal infix fun MessageStyle?.update(original: MessageStyle?): MessageStyle? {
    return if (this != null && original != null) {
        MessageStyle(
            background = background ?: original.background,
            content = content ?: original.content,
            fontSize = fontSize ?: original.fontSize,
            fontFamily = fontFamily ?: original.fontFamily
        )
    } else this ?: original
}
