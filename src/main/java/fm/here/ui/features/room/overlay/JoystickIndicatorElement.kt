/*
 * Supplies the modifier element for a JoystickIndicatorNode: it creates the node from the given
 * JoystickToolState, and on recomposition passes the new state to the existing node rather than
 * recreating it.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal data class JoystickIndicatorElement(
    val state: JoystickToolState,
) : ModifierNodeElement<JoystickIndicatorNode>() {
    override fun create(): JoystickIndicatorNode = JoystickIndicatorNode(state)

    override fun update(node: JoystickIndicatorNode) {
        node.state = state
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "joystickIndicator"
    }
}
