/*
 * Wraps Material 3's AlertDialog in the app's look. Each optional slot the caller passes is
 * wrapped in DialogContent, which sets the content color and a text style. A null slot stays null,
 * so Material leaves it out. The buttons and properties pass through unchanged, and the shape and
 * white container come from the theme.
 */
package fm.here.design.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.ProvideTextStyle
import fm.here.design.theme.Shapes

/**
 * Titles are 20sp at weight W700, while the icon and body text share the 16sp W400 BodyStyle.
 */
private val TitleStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.W700)
private val BodyStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W400)

/**
 * A white dialog with dark purple text: optional [icon], [title] and [text] above the buttons.
 */
@Composable
fun AlertDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    dismissButton: (@Composable () -> Unit)? = null,
    icon: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
    properties: DialogProperties = DialogProperties(),
) = androidx.compose.material3.AlertDialog(
    onDismissRequest = onDismissRequest,
    confirmButton = confirmButton,
    modifier = modifier,
    dismissButton = dismissButton,
    icon = icon?.let { { DialogContent(BodyStyle, it) } },
    title = title?.let { { DialogContent(TitleStyle, it) } },
    text = text?.let { { DialogContent(BodyStyle, it) } },
    shape = Shapes.sheet,
    containerColor = ColorPalette.white,
    properties = properties,
)

/**
 * Provides the theme's LocalContentColor and a text style around one slot. Anything reading those
 * locals inside, such as this package's Icon with its default tint, picks them up.
 */
@Composable
private fun DialogContent(style: TextStyle, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalContentColor provides ColorPalette.darkPurple) {
        ProvideTextStyle(style, content)
    }
}
