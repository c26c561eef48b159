/*
 * Drives the card-editing screen by wrapping the state from UserCardPresenter and adding an
 * editable title and a background-upload flag, all returned as EditUserCard.State with an event
 * handler. Picker results come back through answering navigators. Each result, like most element
 * events, is handled in a launched coroutine by a top-level helper that receives this presenter,
 * so it can reach the internal analytics and repositories. Z-index bounds derived from the current
 * elements are passed to the add and reorder paths. Title edits reach the room repository through
 * a snapshot flow once the room has loaded.
 */
package fm.here.ui.features.usercards

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.core.analytics.Analytics
import fm.here.core.data.BoardId
import fm.here.core.data.UpdatableField
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.room.RoomRepository
import fm.here.ui.features.gifpicker.GifPicker
import fm.here.ui.features.gifpicker.GifPickerSheet
import fm.here.ui.features.imagepicker.ImagePickerSheet
import fm.here.ui.features.imagepicker.PickedMedia
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class EditUserCardPresenter(
    internal val analytics: Analytics,
    internal val boardElementRepository: BoardElementRepository,
    internal val cardId: BoardId,
    private val cardPresenter: UserCardPresenter,
    private val navigator: Navigator,
    internal val roomRepository: RoomRepository,
) : Presenter<EditUserCard.State> {
  @Composable
  override fun present(): EditUserCard.State {
    val coroutineScope = rememberCoroutineScope()
    val cardState = cardPresenter.present()
    val elements = cardState.elements
    // Z-index just above the topmost / below the bottommost element, 0 for an empty card.
    val nextZIndex = remember(elements) { derivedStateOf { elements.elements.maxOfOrNull { it.element.zIndex }?.plus(1) ?: 0 } }
    // With zIndex values 2, 5 and 3, nextZIndex is 6 and prevZIndex is 1. Both are keyed on
    // elements, so a new element list rebuilds them.
    val prevZIndex = remember(elements) { derivedStateOf { elements.elements.minOfOrNull { it.element.zIndex }?.minus(1) ?: 0 } }

    fun Analytics.boardElementAdded(type: Analytics.BoardElementType) {
      boardElementAdded(type, cardId.token, Analytics.BoardElementAddedDestination.CARD, null, null)
    }

    val isBackgroundUpdating = remember { mutableStateOf(false) }
    val backgroundPicker = rememberAnsweringNavigator<PickedMedia>(navigator) { result ->
      coroutineScope.launch {
        // The flag is raised before the upload and cleared in finally, so a failed or cancelled
        // upload still turns off the updating indicator.
        isBackgroundUpdating.value = true
        try {
          backgroundPickerUpload(this@EditUserCardPresenter, result, isBackgroundUpdating)
        } finally {
          isBackgroundUpdating.value = false
        }
      }
    }
    val imagePicker = rememberAnsweringNavigator<PickedMedia>(navigator) { result ->
      coroutineScope.launch {
        // Passes the derived state object itself, not its current value.
        imageElementCreation(this@EditUserCardPresenter, result, nextZIndex, cardState)
      }
    }
    // One navigator serves both GIF and sticker-text modes; the mode is chosen when the sheet is
    // opened.
    val gifAndEmojiPicker = rememberAnsweringNavigator<GifPicker.Result>(navigator) { result ->
      coroutineScope.launch {
        gifElementCreation(this@EditUserCardPresenter, result, nextZIndex, cardState)
      }
    }

    val room = cardState.room
    // rememberUpdatedState lets the long-running effect below read the latest title and load
    // status without being restarted.
    val savedCardTitle = rememberUpdatedState(room?.title)
    val isRoomLoaded = rememberUpdatedState(room != null)
    // Keyed on whether a saved title exists, so the field is rebuilt once when the room loads and
    // later room title changes don't overwrite typing. Example: before loading the text is "" with
    // the cursor at 0; when "Hi" loads the text becomes "Hi" with the cursor at 2.
    val cardTitle = remember(savedCardTitle.value != null) {
      val initialValue = savedCardTitle.value ?: ""
      mutableStateOf(value = TextFieldValue(text = initialValue, selection = TextRange(initialValue.length)))
    }

    // Persist the edited title whenever it differs from the room's current title.
    LaunchedEffect(cardTitle) {
      // collectLatest cancels an in-flight update when newer text arrives, so only the latest edit
      // is sure to be written.
      snapshotFlow { cardTitle.value.text }.collectLatest { title ->
        if (isRoomLoaded.value && title != savedCardTitle.value) {
          roomRepository.update(cardId, title = UpdatableField.update(title))
        }
      }
    }

    return EditUserCard.State(
      cardState = cardState,
      cardTitle = cardTitle.value,
      isBackgroundUpdating = isBackgroundUpdating.value,
    ) { event ->
      when (event) {
        is EditUserCard.Event.SetCardTitle -> {
          // Only local state changes here; the snapshot flow above picks it up and persists it.
          cardTitle.value = event.value
        }

        is EditUserCard.Event.Delete -> {
          coroutineScope.launch { deleteElement(this@EditUserCardPresenter, event) }
        }

        is EditUserCard.Event.Mirror -> {
          coroutineScope.launch {
            // Uses the cardState captured in this composition; an id not found there makes the
            // event a no-op.
            val element = cardState.elements.elements.firstOrNull { it.element.id == event.elementId }?.element
            if (element != null) {
              mirrorUpdate(this@EditUserCardPresenter, cardState, event)
            }
          }
        }

        is EditUserCard.Event.MoveToBack -> {
          coroutineScope.launch { moveToBackUpdate(this@EditUserCardPresenter, event, prevZIndex) }
        }

        is EditUserCard.Event.MoveToFront -> {
          // The helper is built with the event and bound, then invoked with the launched
          // coroutine's scope.
          coroutineScope.launch { EditUserCardPresenterMoveToFront(this@EditUserCardPresenter, event, nextZIndex)(this) }
        }

        is EditUserCard.Event.AddStickerTextClick -> gifAndEmojiPicker.goTo(GifPickerSheet(GifPicker.Mode.TEXT))

        is EditUserCard.Event.EditBackgroundClick -> backgroundPicker.goTo(ImagePickerSheet())

        is EditUserCard.Event.AddGifClick -> gifAndEmojiPicker.goTo(GifPickerSheet(GifPicker.Mode.GIF))

        is EditUserCard.Event.AddImageClick -> imagePicker.goTo(ImagePickerSheet())

        is EditUserCard.Event.GoBack -> navigator.pop()
      }
    }
  }

  /**
   * Takes the presenter explicitly so code outside present can log an added element with the same
   * CARD destination and card token.
   */
  companion object {
    /** Records an element added to the card [presenter] edits. */
    internal fun boardElementAdded(analytics: Analytics, presenter: EditUserCardPresenter, element: Analytics.BoardElementType) =
      analytics.boardElementAdded(element, presenter.cardId.token, Analytics.BoardElementAddedDestination.CARD, null, null)
  }
}
