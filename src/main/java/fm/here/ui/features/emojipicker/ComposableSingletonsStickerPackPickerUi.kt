/*
 * Renders `StickerPackPickerContent` with ten generated sticker packs as preview data. The packs
 * start from `StickerPack.EMPTY`, get distinct ids and labels and a growing number of library
 * emotes. They are then keyed by id into the state's `stickerPacks` map.
 */
package fm.here.ui.features.emojipicker

import androidx.compose.runtime.Composable

import fm.here.core.data.toImmutableMap
import fm.here.core.data.Url
import fm.here.core.features.emoji.data.Emote
import fm.here.core.features.emoji.data.EmoteType
import fm.here.core.features.emoji.data.StickerPack
import fm.here.api.features.emojis.data.StickerPackId
import fm.here.core.features.emoji.data.toCore

object ComposableSingletonsStickerPackPickerUi {
    /**
     * Only `stickerPacks` is replaced; `associateBy` keeps the last pack for a repeated key, but
     * the ids "0".."9" are all distinct, so all ten remain.
     */
    internal val tenPacksPreview:
        @Composable()
        () -> Unit =
        {
            val state = StickerPackPicker.State.EMPTY
            // Sample content: ten packs, pack n holding n + 9 emotes
            val packs =
                buildList {
                    // The range `0..9` is inclusive, so pack 0 gets 9 emotes and pack 9 gets 18,
                    // which is 135 emotes in all.
                    for (packIndex in 0..9) {
                        add(
                            StickerPack.EMPTY.copy(
                                id = StickerPackId(packIndex.toString()).toCore(),
                                label = "Sticker Pack $packIndex",
                                emotes =
                                buildList {
                                    // The emote URLs start again at "url:0" in each pack, so the
                                    // same URL appears in several packs. Each emote's
                                    // `stickerPackId` is built from the same index as its pack's
                                    // id.
                                    repeat(packIndex + 9) {
                                        add(
                                            Emote(
                                                url = Url("url:$it"),
                                                type = EmoteType.Library,
                                                stickerPackId = StickerPackId(packIndex.toString()).toCore(),
                                            ),
                                        )
                                    }
                                },
                            ),
                        )
                    }
                }
            StickerPackPickerContent(
                state = state.copy(stickerPacks = packs.associateBy { it.id }.toImmutableMap()),
            )
        }
}
