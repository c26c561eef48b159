package fm.here.design.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LocalContentColor

/**
 * A white popup menu with dark purple content, like [AlertDialog]. Written from its callers in ui
 * (room tools, element menu) and advanced (the debug screens).
 */
@Composable
fun DropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) = androidx.compose.material3.DropdownMenu(
    expanded = expanded,
    onDismissRequest = onDismissRequest,
    modifier = modifier,
    containerColor = ColorPalette.white,
) {
    CompositionLocalProvider(LocalContentColor provides ColorPalette.darkPurple) {
        content()
    }
}

/**
 * One menu entry: [text] with an optional [leadingIcon]; a disabled entry can't be clicked.
 */
@Composable
fun DropdownMenuItem(
    text: @Composable () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
) = androidx.compose.material3.DropdownMenuItem(
    text = text,
    onClick = onClick,
    modifier = modifier,
    leadingIcon = leadingIcon,
    enabled = enabled,
)

/**
 * A menu entry whose [content] is laid out in a row.
 */
@Composable
fun DropdownMenuItem(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) = DropdownMenuItem(
    text = { Row(verticalAlignment = Alignment.CenterVertically, content = content) },
    onClick = onClick,
    modifier = modifier,
    enabled = enabled,
)
