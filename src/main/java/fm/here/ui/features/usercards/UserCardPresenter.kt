/*
 * Builds the Compose state for one user card board by observing the card's elements and room,
 * filtering the elements by the unknown-items flag, and wrapping them in board element and
 * selection states. Transform changes from the element state are saved through the repository in a
 * coroutine. Snaps and selection events only trigger haptic feedback. The returned state also
 * carries a retained viewport, a factory for per-type element scopes, and a tap handler that
 * clears any active selection.
 */
package fm.here.ui.features.usercards

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.base.data.degrees
import fm.here.core.config.FeatureFlags
import fm.here.core.data.BoardId
import fm.here.core.data.Bp
import fm.here.core.data.toImmutableList
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.RoomRepository
import fm.here.ui.features.board.BoardLimits
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardSelectionEvent
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.rememberBoardElementsState
import fm.here.ui.features.board.state.rememberBoardSelectionState
import fm.here.ui.features.room.canvas.elements.ElementScopeFactory
import fm.here.ui.features.room.canvas.elements.ImageElementScope
import fm.here.ui.features.room.canvas.elements.TextElementScope
import fm.here.ui.features.room.canvas.elements.VideoElementScope
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.launch

class UserCardPresenter(
  private val boardElementRepository: BoardElementRepository,
  private val cardId: BoardId,
  private val featureFlags: FeatureFlags,
  private val roomRepository: RoomRepository,
  private val userId: UserId,
) : Presenter<UserCard.State> {

  @Composable
  override fun present(): UserCard.State {
    // Keyed on cardId so the flow is re-observed if the key changes; the result may be null while
    // loading, which the filter below treats as an empty list.
    val elementsState by rememberStateFlowAsState(cardId) { boardElementRepository.observe(cardId) }
    val showUnknownItems by featureFlags.showUnknownItems.collectAsState()
    // Only the result part of the room observation is exposed to the UI.
    val room by rememberStateFlowAsState { roomRepository.observe(cardId).mapState { it.result } }

    // Keeps the supported elements; anything else is only shown as unknown when the flag allows it.
    val elements by remember {
      // Both elementsState and showUnknownItems are state reads here, so the list is recomputed
      // when either the elements or the flag changes.
      derivedStateOf {
        elementsState.result.orEmpty()
          .mapNotNull { element ->
          when (element) {
            is BoardElement.Image -> element
            is BoardElement.Mood -> element
            is BoardElement.Text -> element
            is BoardElement.AudioNote -> element
            is BoardElement.Video -> element
            is BoardElement.Unknown -> {
              // Elements already stored as Unknown are dropped outright when the flag is off.
              if (showUnknownItems) element else null
            }
            else -> {
              if (showUnknownItems) {
                // Converting to Unknown keeps the id, creator, origin, size, rotation, zIndex,
                // mirroring and lock, so the placeholder takes the same place and layer as the
                // element it replaces.
                element.run { BoardElement.Unknown(id, createdBy, origin, size, rotation, zIndex, isMirrored, isLocked) }
              } else {
                null
              }
            }
          }
        }.toImmutableList()
      }
    }

    val scope = rememberCoroutineScope()
    val haptics = LocalHapticFeedback.current

    val boardElementsState = rememberBoardElementsState(
      elements = elements,
      showUnknownItems = showUnknownItems,
      limits = BoardLimits(
        Bp(1_000f),
        Bp(50f),
        Bp(1_000f),
        Bp(250f),
        45.degrees,
        1.degrees,
      ),
      userId = userId,
      send = {
        when (it) {
          is BoardElementsState.Event.OnTransformSnap -> {
            // A snap during a transform gives haptic feedback only and writes nothing.
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
          }
          is BoardElementsState.Event.UpdateElementTransform -> {
            // The repository update is launched in the composition-bound scope, so it is cancelled
            // if the presenter leaves composition.
            scope.launch {
              boardElementRepository.updateElementTransform(
                boardId = cardId,
                elementId = it.id,
                rect = it.bounds,
                angle = it.rotation,
              )
            }
          }
          is BoardElementsState.Event.SendDataEvent -> {
            // no-op
          }
        }
      }
    )

    // rememberRetained keeps the same viewport state across recompositions and retained state
    // restores.
    val state = rememberRetained { UserCardViewportState() }
    val hapticFeedback = LocalHapticFeedback.current
    // With isOwnerOrHost false and nothing focusable or highlightable, focus events should never
    // arrive, so receiving one raises an error.
    val boardSelectionState = rememberBoardSelectionState(
      elementsState = boardElementsState,
      isOwnerOrHost = false,
      isFocusable = { false },
      isHighlightable = { false },
      send = {
        when (it) {
          is BoardSelectionEvent.OnElementFocused -> error("nothing is focusable")
          is BoardSelectionEvent.OnElementSelected -> {
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
          }
          is BoardSelectionEvent.OnLockedOut -> {
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
          }
        }
      }
    )

    // The factory is built once without keys, so its lambdas keep the showUnknownItems value and
    // selection state from the first composition. Only Image, Text and Video scopes are registered
    // here.
    val elementScopeFactory = remember {
      ElementScopeFactory {
        BoardElement.Image::class.factory { elementState ->
          ImageElementScope(elementState, showUnknownItems, boardSelectionState, null)
        }
        BoardElement.Text::class.factory { elementState -> TextElementScope(elementState) }
        // The trailing empty lambda makes this video scope take no action on that callback.
        BoardElement.Video::class.factory { elementState -> VideoElementScope(elementState, boardSelectionState) {} }
      }
    }

    return UserCard.State(
      id = cardId,
      room = room,
      elements = boardElementsState,
      elementScopeFactory = elementScopeFactory,
      selection = boardSelectionState,
      viewport = state
    ) { event ->
      when (event) {
        is UserCard.Event.OnCardTap -> {
          // Resetting only when a mode is active means a tap on an idle card does nothing.
          if (boardSelectionState.mode != BoardSelectionState.Mode.None) {
            boardSelectionState.reset()
          }
        }
      }
    }
  }
}
