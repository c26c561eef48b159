/*
 * Backs the room-editing screen: it watches the stored room, keeps the user's unsaved edits to
 * name, background, open or waitlist joining and chat sounds in saveable Compose state, and
 * derives whether saving is allowed. UI events arrive through the returned state's send callback.
 * Saving uploads any newly picked background first, then sends one repository update and leaves
 * the screen only when that update succeeds. The image picker's answer feeds the pending
 * background back into this state.
 */
package fm.here.ui.features.room

import fm.here.core.data.BoardId
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.core.analytics.Analytics
import fm.here.core.data.UpdatableField.Companion.ignore
import fm.here.core.data.UpdatableField.Companion.update
import fm.here.core.data.toUri
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.data.Room.JoinMode
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.ui.features.imagepicker.ImagePickerSheet
import fm.here.ui.features.imagepicker.PickedMedia
import fm.here.ui.features.room.EditRoom.Event
import fm.here.ui.features.room.EditRoom.Event.OnChatSoundsClick
import fm.here.ui.features.room.EditRoom.Event.OnEditBackgroundClick
import fm.here.ui.features.room.EditRoom.Event.OnUnlockedClick
import fm.here.ui.features.room.EditRoom.Event.SaveRoom
import fm.here.ui.features.room.EditRoom.Event.SetRoomName
import fm.here.ui.features.room.EditRoom.State
import fm.here.uicore.circuit.rememberAnsweringNavigator
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.launch

/**
 * Presenter for one room, given by roomId; the navigator is used both for the picker sheet and for
 * popping this screen after a save.
 */
class EditRoomPresenter(
    private val analytics: Analytics,
    private val navigator: Navigator,
    private val roomId: BoardId,
    private val roomRepository: RoomRepository,
) : Presenter<EditRoom.State> {

    @Composable
    override fun present(): EditRoom.State {
        val scope = rememberCoroutineScope()
        // Nullable, so every read below falls back to a default while no room result is available.
        val savedRoom by rememberStateFlowAsState {
            roomRepository.observe(roomId).mapState { it.result }
        }

        var newBackground by rememberSaveable { mutableStateOf<Uri?>(null) }
        // The initial value is read only on first composition or restore, with the cursor at the
        // end, so "Lobby" starts with the selection at 5.
        var roomName by rememberSaveable(stateSaver = TextFieldValue.Saver) {
            val roomTitle = savedRoom?.title ?: ""
            mutableStateOf(TextFieldValue(roomTitle, TextRange(roomTitle.length)))
        }
        var isUnlocked by rememberSaveable {
            mutableStateOf(savedRoom?.joinMode == JoinMode.OPEN)
        }
        var chatSoundsEnabled by rememberSaveable {
            mutableStateOf(savedRoom?.chatSoundsEnabled ?: false)
        }
        // Compares each edit with the stored room; derivedStateOf re-evaluates when savedRoom or
        // any edit state it reads changes.
        val hasChanges by remember {
            derivedStateOf {
                newBackground != null
                    || roomName.text != savedRoom?.title
                    || (savedRoom?.joinMode == JoinMode.OPEN) != isUnlocked
                    || chatSoundsEnabled != savedRoom?.chatSoundsEnabled
            }
        }
        var isSaving by remember { mutableStateOf(false) }
        // Saving needs a real change, no save in flight and a non-blank name, so a name of "   "
        // keeps the button disabled.
        val canSave by remember {
            derivedStateOf {
                hasChanges
                    && isSaving.not()
                    && roomName.text.isNotBlank()
            }
        }
        // A picked image only becomes pending here; nothing is uploaded until SaveRoom.
        val imagePickerNavigator = rememberAnsweringNavigator<PickedMedia>(navigator) { result ->
            newBackground = result.uri
        }

        // Sync with the room's chat sounds setting whenever it changes
        LaunchedEffect(savedRoom?.chatSoundsEnabled) {
            chatSoundsEnabled = savedRoom?.chatSoundsEnabled ?: false
        }

        val backgroundColor = savedRoom?.backgroundColor ?: ColorPalette.herePurple
        // A pending pick takes priority over the stored background URL for the preview.
        val backgroundUri = newBackground ?: savedRoom?.backgroundUrl?.toUri()
        val backgroundSource = backgroundUri?.toDesign(MediaSource.AssetType.RoomAsset)

        fun onEvent(event: Event) {
            when (event) {
                is SetRoomName -> {
                    roomName = event.value
                }
                is SaveRoom -> scope.launch {
                    isSaving = true

                    // A failed upload becomes ignore(), so the rest of the room still saves with
                    // the old background.
                    val backgroundField = newBackground
                        ?.let { uri ->
                            roomRepository.uploadBackground(roomId, uri)
                                .map { image -> update(image) }
                                // Just ignore upload issues and try to save rest of data
                                .getOrElse { ignore() }
                        }
                        ?: ignore()
                    // The title is always sent, even if unchanged.
                    val roomNameField = update(roomName.text)
                    // Join mode is sent only when it differs from the stored room: for example, a
                    // stored WAITLIST with isUnlocked true sends OPEN, while an unchanged OPEN
                    // sends ignore().
                    val joinModeField = if (isUnlocked != (savedRoom?.joinMode == JoinMode.OPEN)) {
                        when (isUnlocked) {
                            true -> update(JoinMode.OPEN)
                            false -> update(JoinMode.WAITLIST)
                        }
                    } else {
                        ignore()
                    }

                    var chatSoundsEnabledField = update(chatSoundsEnabled)

                    // Runs only after the upload has finished, because backgroundField needs its
                    // result.
                    roomRepository.update(
                        roomId = roomId,
                        title = roomNameField,
                        backgroundUrl = backgroundField,
                        joinMode = joinModeField,
                        chatSoundsEnabled = chatSoundsEnabledField,
                    ).onSuccess {
                        // Analytics fires only when the upload succeeded and the room update
                        // succeeded as well.
                        if (backgroundField.isUpdated) {
                            analytics.roomBackgroundChanged(roomId.token)
                        }

                        // Clear our reference and drop out of this screen
                        newBackground = null
                        navigator.pop()
                    }

                    // Reached after success and failure alike, so a failed update re-enables
                    // saving and keeps the edits on screen.
                    isSaving = false
                }
                is OnEditBackgroundClick -> {
                    imagePickerNavigator.goTo(ImagePickerSheet())
                }
                is OnUnlockedClick -> {
                    isUnlocked = event.unlocked
                }
                is OnChatSoundsClick -> {
                    chatSoundsEnabled = event.enabled
                }
            }
        }

        // send points at onEvent, so the UI never touches these state holders directly.
        return State(
            canSave = canSave,
            isUnlocked = isUnlocked,
            chatSoundsEnabled = chatSoundsEnabled,
            isSaving = isSaving,
            roomBackground = backgroundSource,
            roomBackgroundColor = backgroundColor,
            roomName = roomName,
            send = ::onEvent,
        )
    }
}
