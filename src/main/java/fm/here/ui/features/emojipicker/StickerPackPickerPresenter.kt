/*
 * Turns the repository's sticker pack stream into picker state and handles emote taps by popping
 * the sheet with the chosen emote as its result. The flow is collected as Compose state, so each
 * new value recomposes and builds a fresh State and send lambda.
 */
package fm.here.ui.features.emojipicker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue

import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.coroutines.mapState
import fm.here.core.data.toImmutableMap
import fm.here.core.features.emoji.EmojiRepository
import fm.here.uicore.util.rememberStateFlowAsState

internal class StickerPackPickerPresenter(
    private val emojiRepository: EmojiRepository,
    private val navigator: Navigator,
    private val screen: StickerPackPickerSheet,
) : Presenter<StickerPackPicker.State> {

    @Composable
    override fun present(): StickerPackPicker.State {
        val stickerPacks by rememberStateFlowAsState {
            // A null entry and a failed load both become null here.
            emojiRepository.stickerPacks.mapState { it?.getOrNull() }
        }

        return StickerPackPicker.State(
            stickerPacks = (stickerPacks ?: emptyMap()).toImmutableMap(),
            send = { event ->
                when (event) {
                    is StickerPackPicker.Event.OnEmoteClick -> {
                        // Closes this sheet and hands the emote to whoever opened it, wrapped in
                        // Result.
                        navigator.pop(StickerPackPicker.Result(event.emote))
                    }
                }
            },
        )
    }
}
