package fm.here.uicore.util

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.node.DelegatingNode

/**
 * Both nodes are delegated so the tap handler can call hide() on the keyboard node it sits beside.
 */
private class TapToDismissKeyboardNode : DelegatingNode() {

    val keyboardNode = delegate(DismissKeyboardNode())

    val pointerInput = delegate(
        SuspendingPointerInputModifierNode {
            detectTapGestures(
                onTap = {
                    keyboardNode.hide()
                },
            )
        },
    )
}
