/*
 * Defines the contract between the sticker pack picker's presenter and its UI. The state carries
 * the loaded packs and a send callback. The UI reports emote taps through send as events, and the
 * chosen emote goes back to the caller as a parcelable pop result.
 */
package fm.here.ui.features.emojipicker

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.screen.PopResult

import fm.here.core.data.emptyImmutableMap
import fm.here.core.features.emoji.data.Emote
import fm.here.core.features.emoji.data.StickerPack
import fm.here.core.features.emoji.data.StickerPackId

import kotlinx.collections.immutable.PersistentMap
import kotlinx.parcelize.Parcelize

object StickerPackPicker {

    sealed interface Event : CircuitUiEvent {
        data class OnEmoteClick(val emote: Emote) : Event
    }

    data class State(
        val stickerPacks: PersistentMap<StickerPackId, StickerPack>,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Initial state with no packs; its send ignores every event.
             */
            val EMPTY = State(
                stickerPacks = emptyImmutableMap(),
                send = {},
            )
        }
    }

    @Parcelize
    data class Result(val emote: Emote) : PopResult
}
