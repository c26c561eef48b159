/*
 * Builds a clickable Box centered on its content, with a remembered interaction source driving an
 * unbounded ripple of radius 24.dp. When disabled, it re-provides LocalContentColor dimmed, so
 * content that reads it is drawn faded.
 */
package fm.here.design.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.ripple
import fm.here.design.util.minimumInteractiveComponentSize

/**
 * A clickable area of at least 48.dp around [content] (usually an [Icon]) with an unbounded
 * ripple; disabled, the content is drawn at the palette's disabled alpha.
 */
@Composable
fun IconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Remembered, so the same interactions stay tracked across recompositions and the ripple
    // follows them.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .minimumInteractiveComponentSize()
            .clickable(
                onClick = onClick,
                enabled = enabled,
                role = Role.Button,
                interactionSource = interactionSource,
                indication = ripple(bounded = false, radius = 24.dp),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Read inside the Box but before the new provider, so the dimmed color derives from the
        // caller's color. For example, a white content color becomes white with its alpha set to
        // disabledAlpha, replacing any alpha it had.
        val contentColor = LocalContentColor.current
        CompositionLocalProvider(
            LocalContentColor provides if (enabled) contentColor else contentColor.copy(alpha = ColorPalette.disabledAlpha),
            content = content,
        )
    }
}
