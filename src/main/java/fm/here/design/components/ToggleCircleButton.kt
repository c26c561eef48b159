package fm.here.design.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import fm.here.design.R
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ComponentPreviews

/**
 * Like [CircleButton] but similar to [Checkbox] can also be checked or unchecked
 *
 * @param checked Whether this button is checked or not.
 * @param onCheckedChange Callback to be invoked when the button is being clicked, therefore
 * the checked state has changed.
 * @param modifier Modifier to be applied to the layout of the button
 * @param size The diameter size of the button
 * @param contentPadding Apply additional padding to the content of the button
 * @param backgroundColor Color to be used as background
 * @param enabled Controls the enabled state of the button. When `false`, this button will not
 * be toggleable
 * @param interactionSource the [MutableInteractionSource] representing the stream of
 * [Interaction]s for this button. You can create and pass in your own remembered
 * [MutableInteractionSource] if you want to observe [Interaction]s and customize the
 * appearance / behavior of this button in different [Interaction]s.
 * @param content The content of the button should usually be a recognizable icon
 */
@Composable
fun ToggleCircleButton(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit),
    modifier: Modifier = Modifier,
    backgroundColor: Color = ColorPalette.white,
    size: Dp = 48.dp,
    contentPadding: PaddingValues = PaddingValues(),
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable BoxScope.() -> Unit,
) {
    // The same interactionSource goes to both toggleable and BaseCircleButton, so presses on the
    // toggle reach the button; toggleable itself draws no indication. The positional arguments
    // after the named modifier compile only while modifier stays in its own parameter slot of
    // BaseCircleButton, so reordering that signature breaks this call. Tapping calls
    // onCheckedChange with !checked; the button does not flip its own state, so the caller must
    // feed the new value back in.
    BaseCircleButton(
        backgroundColor,
        interactionSource,
        modifier = modifier.toggleable(
            value = checked,
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            role = Role.Button,
            onValueChange = onCheckedChange,
        ),
        size,
        contentPadding,
        content,
    )
}

@Composable
@ComponentPreviews
fun ToggleCircleButtonPreview() = PreviewSurface(
    color = ColorPalette.herePurple,
    padding = 8.dp,
) {
    // The no-op callback leaves checked false, so this preview always shows the unchecked state.
    ToggleCircleButton(checked = false, onCheckedChange = {}) {
        Icon(
            painterResource(R.drawable.ic_here_place),
            contentDescription = "chevron icon",
        )
    }
}
