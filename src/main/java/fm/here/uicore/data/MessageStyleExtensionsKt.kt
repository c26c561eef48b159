@file:JvmName("MessageStyleExtensionsKt")

package fm.here.uicore.data

import androidx.compose.ui.unit.isSpecified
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
 * An unspecified size becomes null; an em size also passes and keeps only its number.
 */
public fun MessageStyle.toCore(): HereMessageStyle = HereMessageStyle(
    background = background,
    content = content,
    fontFamily = fontFamily,
    fontSize = fontSize?.takeIf { it.isSp || it.isSpecified }?.value?.let(::FontSize)
)
