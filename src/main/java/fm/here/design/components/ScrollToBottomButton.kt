package fm.here.design.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.util.biasedOffset

/**
 * A round button that takes a scrolled list back to its newest item, with a badge counting the
 * items that came in since. It appears and goes with [visible].
 */
@Composable
fun ScrollToBottomButton(
    visible: Boolean,
    unreadCount: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn() + scaleIn(),
        exit = fadeOut() + scaleOut(),
    ) {
        Box {
            CircleButton(onClick = onClick, backgroundColor = ColorPalette.white) {
                Icon(Icons.caretDown, contentDescription = null, tint = ColorPalette.darkPurple)
            }
            AnimatedBadge(
                unreadCount,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .biasedOffset(vertical = -0.2f, horizontal = 0.2f),
            )
        }
    }
}
