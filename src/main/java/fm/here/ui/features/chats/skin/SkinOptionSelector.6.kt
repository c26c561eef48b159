package fm.here.ui.features.chats.skin

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.core.features.chat.data.ChatFrame
import fm.here.design.components.Icon
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import kotlinx.collections.immutable.ImmutableList

private val ItemShape = RoundedCornerShape(16.dp)

@Composable
private fun FramesTabContent(
    frames: ImmutableList<ChatFrame>,
    selected: ChatFrame?,
    onClick: (ChatFrame?) -> Unit
) {
    TabVerticalGrid {
        // "None" option: selected when no frame is chosen, clears the frame on click
        item("none") {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                val isSelected = selected == null
                // The aspect ratio is width over height, so a 70dp-wide tile is 100dp tall. The
                // faint 2dp outline is drawn only while unselected, so the empty tile stays
                // visible.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(0.7f)
                        .let { if (!isSelected) it.border(2.dp, ColorPalette.faintWhite, ItemShape) else it }
                        .item(enabled = true, selected = isSelected, onClick = { onClick(null) }),
                    contentAlignment = Alignment.Center
                ) {
                    // The check icon appears only when no frame is chosen.
                    if (isSelected) {
                        Icon(
                            painter = Icons.confirm,
                            contentDescription = null,
                            tint = ColorPalette.white,
                        )
                    }
                }
                Spacer(Modifier.size(8.dp))
                ItemLabel("None", isSelected)
            }
        }

        // Selection is by equality with selected, so when selected is null no frame tile matches
        // and only the "None" tile shows as selected.
        items(frames) { frame ->
            SkinOptionItem(isSelected = selected == frame, onClick = { onClick(frame) }) {
                FrameBorder(
                    frame = frame,
                    modifier = Modifier.fillMaxSize().padding(1.dp),
                    borderRadius = 20.dp
                ) {
                    // Empty filler sized to the tile, so the tile shows only the frame itself.
                    Box(modifier = Modifier.fillMaxSize())
                }
            }
        }
    }
}
