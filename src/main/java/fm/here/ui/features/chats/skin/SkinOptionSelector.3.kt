package fm.here.ui.features.chats.skin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import fm.here.design.components.Icon
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.uicore.data.toDesign
import kotlinx.collections.immutable.ImmutableList

@Composable
private fun backgroundItem(
    background: ChatSkinPicker.State.Loaded.Background,
    selected: ChatSkinPicker.State.Loaded.SelectedBackground?,
    onClick: (ChatSkinPicker.State.Loaded.Background) -> Unit
) {
    // Selection compares by reference, so only the exact Background instance held in the selection
    // is highlighted, not an equal copy. A null or Custom selection gives false.
    val isSelected = selected.let { (it as? ChatSkinPicker.State.Loaded.SelectedBackground.List)?.item === background }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            source = background.original.toDesign(MediaSource.AssetType.ChatAsset),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.7f)
                .item(enabled = true, selected = isSelected, onClick = { onClick(background) })
                .background(ColorPalette.faintWhite),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.size(8.dp))
        ItemLabel(background.name, isSelected)
    }
}

// Grid content of the backgrounds tab: the custom upload tile followed by the available backgrounds.
private fun LazyGridScope.addBackgroundItems(
    backgrounds: ImmutableList<ChatSkinPicker.State.Loaded.Background>,
    selected: ChatSkinPicker.State.Loaded.SelectedBackground?,
    onCustomClick: () -> Unit,
    onClick: (ChatSkinPicker.State.Loaded.Background) -> Unit
) {
    item(key = "custom background") {
        val isSelected = selected is ChatSkinPicker.State.Loaded.SelectedBackground.Custom
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Same 0.7 width-to-height ratio as the background tiles, so the custom tile lines up
            // with them in the grid.
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.7f)
                    .item(enabled = true, selected = isSelected, onClick = onCustomClick)
                    .background(ColorPalette.faintWhite),
                contentAlignment = Alignment.Center
            ) {
                // With no custom selection the image source is null, and the tile relies on its
                // faint background and the icon.
                val custom = selected as? ChatSkinPicker.State.Loaded.SelectedBackground.Custom
                Image(
                    source = custom?.uri?.toDesign(MediaSource.AssetType.ChatAsset),
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Crop
                )
                // Box draws later children on top, so the upload icon stays visible over a chosen
                // custom image.
                Icon(Icons.upload, contentDescription = null, tint = ColorPalette.halfWhite)
            }
            Spacer(Modifier.size(8.dp))
            ItemLabel("Upload", isSelected)
        }
    }
    // These items come after the upload tile, so each background's grid position is one past its
    // list index.
    items(backgrounds) { background ->
        backgroundItem(background, selected, onClick)
    }
}
