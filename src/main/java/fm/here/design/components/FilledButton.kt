package fm.here.design.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fm.here.design.theme.ColorPalette

/**
 * A [Button] filled with the palette's purple, labelled [text].
 */
@Composable
fun FilledButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) = Button(
    onClick = onClick,
    modifier = modifier,
    color = ColorPalette.herePurple,
    contentColor = ColorPalette.white,
) {
    Text(text)
}
