package fm.here.ui.features.chats.skin

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import fm.here.core.features.chat.data.ChatFrame
import fm.here.core.features.chat.data.ChatParticles
import fm.here.design.theme.ColorPalette
import kotlinx.collections.immutable.ImmutableList

private val ItemShape = RoundedCornerShape(10.dp)

/**
 * Grid of particle options led by a "None" entry; tapping it passes null to onClick, and tapping
 * any other entry passes that particle.
 */
@Composable
private fun ParticlesTabContent(
    particles: ImmutableList<ChatParticles>,
    selected: ChatParticles?,
    onClick: (ChatParticles?) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // The grid content is rebuilt only when the list, the selection or the callback changes. Every
    // value the block reads must be a key here, or the grid would keep showing a stale selection.
    val content = remember<LazyGridScope.() -> Unit>(particles, selected, onClick) {
        {
            // Entry that clears the selection
            item(key = "none") {
                val isSelected = selected == null
                val onItemClick = remember(onClick) { { onClick(null) } }
                Column(
                    modifier = Modifier
                        .item(
                            enabled = true,
                            selected = isSelected,
                            onClick = onItemClick,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The square tile, the two 8dp spacers and the label match the particle
                    // entries, so "None" lines up with them in the grid.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .then(
                                if (!isSelected) {
                                    Modifier.border(2.dp, ColorPalette.faintWhite, ItemShape)
                                } else {
                                    Modifier
                                },
                            ),
                    )
                    Spacer(Modifier.size(8.dp))
                    ItemLabel(
                        text = "None",
                        selected = isSelected,
                    )
                    Spacer(Modifier.size(8.dp))
                }
            }
            items(particles) { id ->
                val isSelected = selected != null && id == selected
                // Keyed on both the callback and the particle, so each entry keeps one click
                // lambda until either of them changes.
                val onItemClick = remember(onClick, id) { { onClick(id) } }
                val imageModifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(ItemShape)
                    .then(
                        if (isSelected) {
                            // The selected tile swaps to a Primary outline of the same width and
                            // shape, so the layout does not shift.
                            Modifier.border(2.dp, ColorPalette.Primary, ItemShape)
                        } else {
                            Modifier.border(2.dp, ColorPalette.faintWhite, ItemShape)
                        },
                    )
                Column(
                    modifier = Modifier
                        .item(
                            enabled = true,
                            selected = isSelected,
                            onClick = onItemClick,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(modifier = imageModifier)
                    Spacer(Modifier.size(8.dp))
                    ItemLabel(
                        text = remember(id.metadata.description) { id.metadata.description },
                        selected = isSelected,
                    )
                    Spacer(Modifier.size(8.dp))
                }
            }
        }
    }
    TabVerticalGrid(
        contentPadding = contentPadding,
        modifier = modifier,
        content = content,
    )
}

/**
 * Same layout as the particles tab but for frames; tapping "None" passes null to onClick.
 */
@Composable
private fun FramesTabContent(
    frames: ImmutableList<ChatFrame>,
    selected: ChatFrame?,
    onClick: (ChatFrame?) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // As in the particles tab, every value read inside the block must be a key, or the selection
    // shown would go stale.
    val content = remember<LazyGridScope.() -> Unit>(frames, selected, onClick) {
        {
            // Entry that clears the selection
            item(key = "none") {
                val isSelected = selected == null
                val onItemClick = remember(onClick) { { onClick(null) } }
                Column(
                    modifier = Modifier
                        .item(
                            enabled = true,
                            selected = isSelected,
                            onClick = onItemClick,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .then(
                                if (!isSelected) {
                                    Modifier.border(2.dp, ColorPalette.faintWhite, ItemShape)
                                } else {
                                    Modifier
                                },
                            ),
                    )
                    Spacer(Modifier.size(8.dp))
                    ItemLabel(
                        text = "None",
                        selected = isSelected,
                    )
                    Spacer(Modifier.size(8.dp))
                }
            }
            items(frames) { frame ->
                val isSelected = selected != null && frame == selected
                // Keyed on the callback and the frame, so the click lambda is recreated only when
                // one of them changes.
                val onItemClick = remember(onClick, frame) { { onClick(frame) } }
                Column(
                    modifier = Modifier
                        .item(
                            enabled = true,
                            selected = isSelected,
                            onClick = onItemClick,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .clip(ItemShape)
                            .then(
                                if (isSelected) {
                                    Modifier.border(2.dp, ColorPalette.Primary, ItemShape)
                                } else {
                                    Modifier.border(2.dp, ColorPalette.faintWhite, ItemShape)
                                },
                            ),
                    )
                    Spacer(Modifier.size(8.dp))
                    ItemLabel(
                        text = frame.metadata.description,
                        selected = isSelected,
                    )
                    Spacer(Modifier.size(8.dp))
                }
            }
        }
    }
    TabVerticalGrid(
        contentPadding = contentPadding,
        modifier = modifier,
        content = content,
    )
}
