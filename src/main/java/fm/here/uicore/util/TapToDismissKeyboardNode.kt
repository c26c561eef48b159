/*
 * Routes each tap detected by a suspending pointer-input node to hide() on a delegated
 * DismissKeyboardNode, so both child nodes live and detach together with this node.
 */
package fm.here.uicore.util

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.ModifierNodeElement

internal class TapToDismissKeyboardNode : DelegatingNode() {

    /**
     * Kept as a field because the tap handler below must reach this same delegated instance.
     */
    val keyboardNode = delegate(DismissKeyboardNode())

    val pointerInput = delegate(
        SuspendingPointerInputModifierNode {
            // onTap fires only for a press that is released as a tap, so drags and scrolls inside
            // the element pass through without calling hide.
            detectTapGestures(
                onTap = {
                    keyboardNode.hide()
                },
            )
        },
    )
}

/**
 * The element of [tapToDismissKeyboard]: it holds no state, so every use is equal and the node is
 * never updated.
 */
internal object TapToDismissKeyboardElement : ModifierNodeElement<TapToDismissKeyboardNode>() {
    override fun create() = TapToDismissKeyboardNode()

    override fun update(node: TapToDismissKeyboardNode) = Unit

    override fun equals(other: Any?): Boolean = other === this

    override fun hashCode(): Int = javaClass.hashCode()
}
