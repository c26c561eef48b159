/*
 * Shows a Popup whose content receives a Boolean Transition, so menus can animate open and closed;
 * each composition copies expanded into the transition state's target.
 */
package fm.here.design.menus

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.updateTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

@Composable
fun BasicAnimatedMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    positionProvider: PopupPositionProvider,
    properties: PopupProperties = PopupProperties(focusable = true),
    content: @Composable (Transition<Boolean>) -> Unit,
) {
    val expandedStates = remember { MutableTransitionState(false) }
    expandedStates.targetState = expanded

    // The Popup stays composed while either state is true, so after expanded turns false it
    // remains until currentState also reaches false, letting the exit animation finish before
    // removal.
    if (expandedStates.currentState || expandedStates.targetState) {
        Popup(
            properties = properties,
            onDismissRequest = onDismiss,
            popupPositionProvider = positionProvider,
        ) {
            val transition = updateTransition(expandedStates, "menu")
            content(transition)
        }
    }
}
