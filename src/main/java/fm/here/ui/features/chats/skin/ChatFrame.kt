package fm.here.ui.features.chats.skin

import androidx.compose.ui.Modifier
import fm.here.core.features.chat.data.ChatFrame
import fm.here.design.components.chat.BorderParts
import fm.here.design.components.chat.EdgeMode
import fm.here.design.media.MediaSource
import fm.here.uicore.data.toDesign
import fm.here.design.components.chat.chatFrame as designChatFrame

/**
 * Draws a chat skin's frame around the content: its eight side and corner images, at the density
 * its sizes give (3x when none is given). A null frame draws nothing.
 */
fun Modifier.chatFrame(frame: ChatFrame?): Modifier {
    if (frame == null) return this
    val parts = BorderParts(
        top = frame.top,
        bottom = frame.bottom,
        left = frame.left,
        right = frame.right,
        topLeft = frame.topLeft,
        topRight = frame.topRight,
        bottomLeft = frame.bottomLeft,
        bottomRight = frame.bottomRight,
        partDensity = frame.partDensity(),
    ).map { it.toDesign(MediaSource.AssetType.ChatAsset) }
    val edgeMode = when (frame.edgeMode) {
        ChatFrame.EdgeMode.Repeating -> EdgeMode.Repeating
        ChatFrame.EdgeMode.Centered -> EdgeMode.Centered
    }
    return designChatFrame(parts, edgeMode)
}

/** The scale of the first part whose size is known; frame images are drawn for 3x otherwise. */
private fun ChatFrame.partDensity(): Float =
    sizes?.let { listOfNotNull(it.top, it.bottom, it.left, it.right, it.topLeft, it.topRight, it.bottomLeft, it.bottomRight) }
        ?.firstOrNull()?.scale
        ?: 3f
