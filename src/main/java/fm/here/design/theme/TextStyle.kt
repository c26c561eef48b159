/*
 * Keeps a composition-local text style and gives two ways to use it. ProvideTextStyle stacks a
 * style onto the current one for its content. rememberMergedTextStyle combines the local style
 * with a component's styles, adds centred line height, and fills in the content color. The
 * resolved style is cached until any of its inputs changes.
 */
package fm.here.design.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.LineHeightStyle

/**
 * TextStyle.Default sets no fontFamily, so rememberMergedTextStyle throws unless some ancestor has
 * provided a style that sets one.
 */
val LocalTextStyle = compositionLocalOf { TextStyle.Default }

private val FontPaddingStyle = TextStyle(
    lineHeightStyle = LineHeightStyle(
        alignment = LineHeightStyle.Alignment.Center,
        trim = LineHeightStyle.Trim.None,
    ),
)

@Composable
fun ProvideTextStyle(value: TextStyle, content: @Composable () -> Unit) {
    // Fields set in value win, and anything left unspecified keeps the current local value, so
    // nested providers build on each other.
    val mergedStyle = LocalTextStyle.current.merge(value)
    CompositionLocalProvider(LocalTextStyle provides mergedStyle, content = content)
}

/**
 * Merges the given style with the current text style and a centered line height style, using the
 * local content color when the merged style has no color.
 */
@Composable
fun rememberMergedTextStyle(style: TextStyle, parameterStyle: TextStyle = TextStyle.Default): TextStyle {
    val contentColor = LocalContentColor.current
    val localTextStyle = LocalTextStyle.current
    return remember(contentColor, localTextStyle, parameterStyle, style) {
        // Later merges win: parameterStyle overrides style, which overrides the local style.
        // FontPaddingStyle comes first, so its centred line height applies only when no other
        // layer sets a lineHeightStyle.
        val lineHeightStyleMergedTextStyle = FontPaddingStyle.merge(localTextStyle.merge(style.merge(parameterStyle)))
        when {
            lineHeightStyleMergedTextStyle.fontFamily == null -> error(
                "No fontFamily was defined for the merged text style. " +
                    "\nDid you use CompositionLocalProvider instead of ProvideTextStyle?" +
                    "\n",
            )
            // Only an unspecified color is replaced, so an explicit color from any layer takes
            // precedence over the content color.
            lineHeightStyleMergedTextStyle.color == Color.Unspecified -> lineHeightStyleMergedTextStyle.copy(color = contentColor)
            else -> lineHeightStyleMergedTextStyle
        }
    }
}
