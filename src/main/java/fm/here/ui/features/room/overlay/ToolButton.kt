/*
 * Renders a round button on a faint white background that shows the given painter tinted white,
 * and passes each tap to onClick.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import fm.here.design.components.CircleButton
import fm.here.design.components.Icon
import fm.here.design.theme.ColorPalette

@Composable
internal fun ToolButton(
    icon: Painter,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) = CircleButton(
    modifier = modifier,
    backgroundColor = ColorPalette.faintWhite,
    onClick = onClick,
) {
    // contentDescription is passed unchanged to Icon, so a null value gives the icon no
    // accessibility label.
    Icon(painter = icon, contentDescription = contentDescription, tint = ColorPalette.white)
}
