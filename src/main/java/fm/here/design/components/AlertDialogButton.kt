package fm.here.design.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A dialog [Button] coloured by [style]; while [loading] it shows a progress indicator.
 */
@Composable
fun AlertDialogButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    style: AlertDialogButtonStyle = AlertDialogButtonStyle.Default,
) = Button(
    onClick = onClick,
    modifier = modifier,
    enabled = enabled,
    color = style.color,
    contentColor = style.contentColor,
    progressIndicator = loading,
) {
    Text(text)
}
