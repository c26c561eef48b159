/*
 * Wraps the library AnimatedVisibility, passing its own arguments through unchanged, and gives the
 * content a non-null state argument.
 */
package fm.here.design.util

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandIn
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkOut
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fm.here.uibase.util.rememberUpdatedStateIf

// AnimatedVisibility that hands its content the state remembered through rememberUpdatedStateIf;
// the content is skipped while that state is null.
@Composable
fun <T> AnimatedVisibility(
    visible: Boolean,
    state: T,
    modifier: Modifier = Modifier,
    enter: EnterTransition = fadeIn() + expandIn(),
    exit: ExitTransition = shrinkOut() + fadeOut(),
    label: String = "AnimatedVisibility",
    content: @Composable AnimatedVisibilityScope.(T & Any) -> Unit
) {
    // The qualified name selects the library function; unqualified, the call would resolve to this
    // same-named overload.
    androidx.compose.animation.AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = enter,
        exit = exit,
        label = label
    ) {
        // Runs inside the animated block, which the library keeps composed through the exit
        // transition while visible is already false.
        val visibleState = rememberUpdatedStateIf(visible, newValue = state).value
        if (visibleState != null) {
            // The smart cast on the local val supplies the T & Any argument.
            content(visibleState)
        }
    }
}
