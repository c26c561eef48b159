/*
 * Shows sticker packs in a picker screen. StickerPackPickerUi is the Circuit Ui for
 * StickerPackPicker.State and hands all drawing to StickerPackPickerContent. That function builds
 * one lazy grid holding a full-width header and then the emotes for each pack. Taps do not change
 * anything here; they are sent as events through state.send for the presenter to handle.
 */
package fm.here.ui.features.emojipicker

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette

object StickerPackPickerUi: Ui<StickerPackPicker.State> {

    @Composable
    override fun Content(state: StickerPackPicker.State, modifier: Modifier) {
        // The layout lives in a separate internal function, so it can be called with a state
        // directly, without going through the Ui object.
        StickerPackPickerContent(state, modifier)
    }
}

/**
 * Every pack under its label, its emotes in a grid below; tapping an emote picks it.
 */
@Composable
internal fun StickerPackPickerContent(
    state: StickerPackPicker.State,
    modifier: Modifier = Modifier,
) {
    // Headers and emotes share a single grid, so EmoteDefaults.Columns decides both the number of
    // emotes per row and what maxLineSpan equals for the headers.
    LazyVerticalGrid(
        columns = EmoteDefaults.Columns,
        modifier = modifier
            .fillMaxSize()
            .background(ColorPalette.darkPurple)
            .consumeContentPadding(),
        contentPadding = EmoteDefaults.ContentPadding,
    ) {
        // Packs appear in the iteration order of the stickerPacks map. Each header is keyed by
        // pack.id, and Compose needs those keys to be unique within the grid.
        state.stickerPacks.values.forEach { pack ->
            item(key = pack.id, span = { GridItemSpan(maxLineSpan) }) {
                // Because of the maxLineSpan span, a header always fills a whole row, so each
                // pack's emotes start on a new row.
                EmoteHeaderItem(pack.label)
            }
            // Emotes are added without keys, so Compose tracks them by position. Each one takes a
            // single cell.
            items(pack.emotes) { emote ->
                EmoteItem(
                    emote = emote,
                    modifier = Modifier.clickable { state.send(StickerPackPicker.Event.OnEmoteClick(emote)) },
                )
            }
        }
    }
}
