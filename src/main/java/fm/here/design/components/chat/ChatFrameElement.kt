/*
 * Compose element for the chat frame that builds a ChatFrameNode from parts and edgeMode, and on
 * update copies both values into the existing node.
 */
package fm.here.design.components.chat

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import fm.here.design.media.MediaSource

internal data class ChatFrameElement(
    val parts: BorderParts<MediaSource>,
    val edgeMode: EdgeMode,
) : ModifierNodeElement<ChatFrameNode>() {
    override fun create(): ChatFrameNode = ChatFrameNode(parts, edgeMode)

    override fun update(node: ChatFrameNode) {
        node.parts = parts
        node.edgeMode = edgeMode
        // Called after both fields are assigned, so the reload sees the new parts and edge mode
        // together.
        node.reload()
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "chatFrame"
    }
}
