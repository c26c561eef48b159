package fm.here.design.components

import androidx.compose.material.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LocalContentColor

/**
 * A checkbox in the palette's purple; with no [onCheckedChange] it only shows [checked].
 */
@Composable
fun Checkbox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) = androidx.compose.material.Checkbox(
    checked = checked,
    onCheckedChange = onCheckedChange,
    modifier = modifier,
    enabled = enabled,
    colors = CheckboxDefaults.colors(
        checkedColor = ColorPalette.herePurple,
        uncheckedColor = LocalContentColor.current,
        checkmarkColor = ColorPalette.white,
    ),
)
