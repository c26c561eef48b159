/*
 * Holds the screen state and events for the mural remix sheet. State carries a label, the element
 * creator's avatar, the image type and the page list. Its send callback is how the UI reports an
 * Event, either a wrapped navigation event or an image click.
 */
package fm.here.ui.features.groups.remix

import androidx.compose.ui.geometry.Size
import com.slack.circuit.foundation.NavEvent
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.data.Url
import fm.here.core.data.emptyImmutableList
import fm.here.core.features.board.data.BoardElement
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentList

object MuralRemix {
    data class State(
        val topLabel: String,
        val elementCreatorAvatar: UserSummary?,
        val elementType: BoardElement.ImageType,
        val pages: PersistentList<MuralRemixPage>,
        val send: (Event) -> Unit
    ) : CircuitUiState {
        companion object {
            /**
             * Has a blank label, no avatar, the Unknown type and no pages; its trailing empty
             * lambda is send, so any event sent to it is dropped.
             */
            val EMPTY = State(
                topLabel = "",
                elementCreatorAvatar = null,
                elementType = BoardElement.ImageType.Unknown,
                pages = emptyImmutableList()
            ) {}
        }
    }

    sealed interface Event : CircuitUiEvent {
        data class SubNavHostEvent(val event: NavEvent) : Event
        /**
         * Pairs the clicked image's URL with a Compose geometry Size.
         */
        data class OnItemClick(val imageUrl: Url, val size: Size) : Event
    }
}
