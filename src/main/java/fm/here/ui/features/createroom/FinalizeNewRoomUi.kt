/*
 * Draws the final room-creation screen from a FinalizeNewRoom.State that a Circuit presenter
 * supplies. The typed name and the lock switch live only in local saveable state, and they reach
 * the presenter only inside a CreateRoom event sent through state.send. GoBack travels the same
 * way. In return, the presenter's isCreatingRoom flag disables the inputs and shows progress on
 * the button, and its failedToCreateRoom flag raises an error banner. The template's colour and
 * image are shown but never edited here.
 */
package fm.here.ui.features.createroom

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.Button
import fm.here.design.components.Scaffold
import fm.here.design.components.SwitchRow
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.components.TopBar
import fm.here.design.components.buttonV1SizeModifier
import fm.here.design.components.rememberBannerState
import fm.here.design.media.Image
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Colors
import fm.here.ui.R
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeout

/**
 * A stateless Circuit Ui: each Content call passes the current state and modifier straight to
 * FinalizeNewRoomContent.
 */
object FinalizeNewRoomUi : Ui<FinalizeNewRoom.State> {
    @Composable
    override fun Content(state: FinalizeNewRoom.State, modifier: Modifier) {
        FinalizeNewRoomContent(state, modifier)
    }
}

/**
 * The last step of making a room: the template's background, the room's name (starting from
 * defaultRoomName) and whether everyone in the room may add things, then Create. The name and the
 * lock choice stay here until CreateRoom carries them to the presenter.
 */
@Composable
internal fun FinalizeNewRoomContent(
    state: FinalizeNewRoom.State,
    modifier: Modifier = Modifier,
) {
    // Keyed on defaultRoomName, so the suggestion follows the profile as it loads.
    var roomName by rememberSaveable(state.defaultRoomName) { mutableStateOf(state.defaultRoomName) }
    // Starts true, so a new room lets everyone add things unless the switch is turned off. It has
    // no key, so it keeps its value when defaultRoomName changes and resets roomName.
    var isUnlocked by rememberSaveable { mutableStateOf(true) }

    val bannerState = rememberBannerState()
    // Resolved here during composition because stringResource is a composable and can't be called
    // inside the effect's coroutine.
    val createRoomError = stringResource(R.string.create_room_error)
    // The effect restarts only when the flag changes, so a failure that stays true shows the
    // banner once rather than on every recomposition.
    LaunchedEffect(state.failedToCreateRoom) {
        if (state.failedToCreateRoom) {
            // Bounds the wait on show to five seconds. On timeout, withTimeout throws a
            // cancellation exception, which just ends the effect's coroutine quietly.
            withTimeout(5.seconds) {
                bannerState.show(createRoomError)
            }
        }
    }

    // The Scaffold hands each slot its own padding. Both bars and the body apply it before their
    // own 24 dp.
    Scaffold(
        topBar = { contentPadding ->
            TopBar(
                title = stringResource(R.string.finalize_room_title),
                onBackClick = { state.send(FinalizeNewRoom.Event.GoBack) },
                modifier = Modifier.padding(contentPadding),
            )
        },
        modifier = modifier,
        bannerState = bannerState,
        bottomBar = { contentPadding ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(contentPadding)
                    .padding(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                // A blank name can't be sent, and a second tap can't start another room.
                Button(
                    onClick = { state.send(FinalizeNewRoom.Event.CreateRoom(roomName.trim(), isUnlocked)) },
                    modifier = buttonV1SizeModifier,
                    enabled = !state.isCreatingRoom && roomName.isNotBlank(),
                    color = ColorPalette.herePurple,
                    contentColor = ColorPalette.white,
                    progressIndicator = state.isCreatingRoom,
                ) {
                    // The button's label; while isCreatingRoom is true, the button also shows its
                    // progress indicator.
                    Text(stringResource(R.string.create_room_button))
                }
            }
        },
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .padding(contentPadding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The template's colour shows behind its image, and alone when it has no image.
            Box(
                modifier = Modifier
                    .widthIn(max = 240.dp)
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .background(
                        state.templateBackgroundColor ?: Colors.DefaultRoomBackgroundColor,
                        RoundedCornerShape(40.dp),
                    )
                    .clip(RoundedCornerShape(40.dp)),
            ) {
                // Held in a local so that the null check lets it be passed to Image as non-null.
                val templateBackground = state.templateBackground
                if (templateBackground != null) {
                    // Has no content description, since it only decorates the preview. Crop fills
                    // the square box and cuts off any overflow, and the box's clip rounds its
                    // corners.
                    Image(templateBackground, null, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
                }
            }
            // 32 dp gap between the preview and the name field.
            Spacer(Modifier.size(32.dp))
            // Each keystroke goes straight into roomName untrimmed; trimming happens only when
            // CreateRoom is sent. The field is disabled while a room is being created, so the name
            // can't change under a pending request.
            TextField(
                value = roomName,
                onValueChange = { roomName = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isCreatingRoom,
            )
            // 16 dp gap before the lock switch.
            Spacer(Modifier.size(16.dp))
            // Flipping the switch changes isUnlocked, which picks both this title and the subtitle
            // below. The empty PaddingValues removes the row's own inset.
            SwitchRow(
                text = stringResource(
                    if (isUnlocked) R.string.finalize_room_unlocked_title else R.string.finalize_room_locked_title,
                ),
                checked = isUnlocked,
                onCheckedChange = { isUnlocked = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isCreatingRoom,
                contentPadding = PaddingValues(),
            )
            // Explains the current choice in smaller half-white text and switches with the same
            // flag as the title above.
            Text(
                text = stringResource(
                    if (isUnlocked) R.string.finalize_room_unlocked_subtitle else R.string.finalize_room_locked_subtitle,
                ),
                modifier = Modifier.fillMaxWidth(),
                color = ColorPalette.halfWhite,
                fontSize = 14.sp,
            )
        }
    }
}
