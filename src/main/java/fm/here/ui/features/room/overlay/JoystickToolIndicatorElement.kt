package fm.here.ui.features.room.overlay

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal data class JoystickToolIndicatorElement(
    val state: JoystickToolState,
    val onTap: () -> Unit,
    val onSpamTick: (() -> Unit)? = null,
) : ModifierNodeElement<JoystickToolIndicatorNode>() {
    override fun create(): JoystickToolIndicatorNode = JoystickToolIndicatorNode(state, onTap, onSpamTick)

    override fun update(node: JoystickToolIndicatorNode) {
        val stateChanged = node.state != state
        node.state = state
        node.onTap = onTap
        node.onSpamTick = onSpamTick
        // Restarts the pointer input handler only when the state changes, so gestures use the new
        // state; callbacks are read from the node's fields and need no restart.
        if (stateChanged) {
            node.pointerInput.resetPointerInputHandler()
        }
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "joystickTool"
    }
}
