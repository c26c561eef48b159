package fm.here.design.util

import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree
import kotlinx.collections.immutable.ImmutableList

// Registers an autofill node for the given types and requests or cancels autofill as focus changes.
fun Modifier.autofill(types: ImmutableList<Autofill>, onFill: (String) -> Unit): Modifier = composed {
    val autofill = LocalAutofill.current
    val android = types.map { it.type }
    // A new node is built only when the types change, so the lambdas below are keyed on it and rebuilt
    // along with it.
    val currentOnFill = rememberUpdatedState(onFill)
    val node = remember(android) {
        AutofillNode(autofillTypes = android, onFill = { currentOnFill.value(it) })
    }

    LocalAutofillTree.current += node

    // Keeps the node's bounds in window coordinates current after every layout pass.
    val handleOnGloballyPositioned = remember(node) {
        { coordinates: LayoutCoordinates ->
            node.boundingBox = coordinates.boundsInWindow()
        }
    }
    val handleOnFocusChanged = remember(autofill, node) {
        { focusState: FocusState ->
            when {
                // With no autofill service available, focus changes are ignored.
                autofill == null -> Unit
                // Autofill is requested on gaining focus and cancelled on losing it.
                focusState.isFocused -> autofill.requestAutofillForNode(node)
                else -> autofill.cancelAutofillForNode(node)
            }
        }
    }

    this
        .onGloballyPositioned(handleOnGloballyPositioned)
        .onFocusChanged(handleOnFocusChanged)
}
