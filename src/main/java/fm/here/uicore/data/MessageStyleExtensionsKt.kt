@file:JvmName("MessageStyleExtensionsKt")

package fm.here.uicore.data

import fm.here.core.data.FontSize
import fm.here.design.components.chat.MessageStyle
import fm.here.core.data.MessageStyle as HereMessageStyle

public fun HereMessageStyle.toDesign(): MessageStyle = MessageStyle(
    background = background,
    content = content,
    fontFamily = fontFamily,
    fontSize = fontSize?.toCompose()
)

/**
 * An unspecified or em size becomes null; only an sp size keeps its number.
 */
public fun MessageStyle.toCore(): HereMessageStyle = HereMessageStyle(
    background = background,
    content = content,
    fontFamily = fontFamily,
    fontSize = fontSize?.takeIf { it.isSp }?.value?.let(::FontSize)
)
