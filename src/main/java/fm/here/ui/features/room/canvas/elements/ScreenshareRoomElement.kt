/*
 * Renders a screenshare board element in a rounded, bordered box: a centred message when the local
 * user is the sharer, or a live video surface for anyone else's share. For remote shares, a
 * TextureView reports its SurfaceTexture into Compose state, and an effect keyed on that state
 * starts the screenshare into the surface or releases it. When the element is highlighted in the
 * board selection, animated controls float above it with a volume slider for the sharer's screen
 * audio and, if known, their avatar. Volume edits go into local state first and reach the WebRTC
 * state through a snapshotFlow.
 */
package fm.here.ui.features.room.canvas.elements

import android.graphics.SurfaceTexture
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import fm.here.base.data.UserId
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.MediaStream
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.components.room.VolumeControl
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.util.ScaledTextureView
import fm.here.design.util.applyListener
import fm.here.design.util.floatAbove
import fm.here.ui.R
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.room.canvas.state.RoomWebRtcState
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
internal fun ScreenshareElementScope.ScreenshareElementContent(
    element: BoardElement.Screenshare,
    modifier: Modifier = Modifier
) {
    // Elements without a creator render nothing, because neither branch can tell whose stream to
    // show.
    val createdBy = element.createdBy ?: return
    // userId comes from ScreenshareElementScope; a match means this device is the sharer, so it
    // shows a message instead of its own stream.
    val isOwnScreenshare = userId == createdBy

    Box(
        modifier
            .background(ColorPalette.darkPurple.copy(alpha = 0.85f), RoundedCornerShape(8.dp))
            .border(2.dp, ColorPalette.white, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // Mirrored screenshares are flipped horizontally
        if (isOwnScreenshare) {
            // matchParentSize makes the message fill the box without adding to the box's own size.
            OwnScreenshareElement(Modifier.matchParentSize().let { if (element.isMirrored) it.scale(-1f, 1f) else it })
        } else {
            // The user may be null; Controls then leaves out the avatar.
            val user = getUser(createdBy)
            RemoteScreenshareElement(
                element, user, selection, webRtc,
                Modifier.let { if (element.isMirrored) it.scale(-1f, 1f) else it }
            )
        }
    }
}

@Composable
private fun RemoteScreenshareElement(
    element: BoardElement.Screenshare,
    user: UserSummary?,
    selection: BoardSelectionState,
    webRtcState: RoomWebRtcState,
    modifier: Modifier = Modifier
) {
    // Held as Compose state so that the view listener's updates recompose and restart the
    // LaunchedEffect below.
    var surfaceTexture: SurfaceTexture? by remember { mutableStateOf(null) }
    Box(modifier, contentAlignment = Alignment.TopStart) {
        AndroidView(factory = { context ->
            ScaledTextureView(context).applyListener {
                surfaceReady { surfaceTexture = it }
                // Clearing the state here makes the effect below call releaseSurface for this
                // element.
                surfaceDestroyed { surfaceTexture = null; false }
            }
        })

        val isSelected = selection.isHighlighted(element.id)
        // The offset is half the controls' own height, so they rise from slightly below while
        // fading in, and sink back the same way.
        val enterTransition = fadeIn() + slideInVertically { it / 2 }
        val exitTransition = fadeOut() + slideOutVertically { it / 2 }
        androidx.compose.animation.AnimatedVisibility(
            visible = isSelected,
            modifier = Modifier.floatAbove(16.dp).align(Alignment.TopStart),
            enter = enterTransition,
            exit = exitTransition
        ) {
            // The non-null assertion holds because ScreenshareElementContent returns early when
            // createdBy is null.
            Controls(user, element.createdBy!!, webRtcState, Modifier.fillMaxWidth().align(Alignment.TopStart))
        }
    }
    // Runs again on every surface change: a new texture starts rendering into it, and null
    // releases it. checkNotNull is needed because delegated state cannot be smart-cast.
    LaunchedEffect(surfaceTexture) {
        if (surfaceTexture != null) {
            webRtcState.startScreenshare(element, checkNotNull(surfaceTexture))
        } else {
            webRtcState.releaseSurface(element)
        }
    }
}

@Composable
private fun Controls(
    user: UserSummary?,
    userId: UserId,
    webRtcState: RoomWebRtcState,
    modifier: Modifier = Modifier
) {
    // The starting volume is read once and kept by remember; a null result leaves the slider
    // disabled.
    var audioVolume: Float? by remember { mutableStateOf(webRtcState.audioVolumeFor(MediaStream.AudioStream.ScreenAudioStream(userId))) }
    // snapshotFlow emits the current value and each later change, so the first non-null emission
    // writes back the value just read. Collection is bound to this effect and stops when Controls
    // leaves composition.
    LaunchedEffect(Unit) {
        snapshotFlow { audioVolume }
            .filterNotNull()
            .onEach { webRtcState.setAudioVolume(MediaStream.AudioStream.ScreenAudioStream(userId), it) }
            .launchIn(this)
    }
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // 0f is only a display value while the volume is null, since enabled is false then.
        VolumeControl(
            audioVolume ?: 0f, { audioVolume = it },
            Modifier.sizeIn(maxWidth = 150.dp, maxHeight = 48.dp),
            collapsedColor = ColorPalette.herePurple,
            collapsedBackgroundColor = ColorPalette.white,
            enabled = audioVolume != null
        )
        if (user != null) {
            // The weighted spacer pushes the avatar to the far end while keeping at least a 16dp
            // gap.
            Spacer(Modifier.weight(1f).widthIn(min = 16.dp))
            // matchHeightConstraintsFirst sizes the square from the height limit, so the avatar is
            // at most 48dp on each side.
            UserAvatar(user, Modifier.heightIn(max = 48.dp).aspectRatio(1f, matchHeightConstraintsFirst = true), 2.dp, ColorPalette.white)
        }
    }
}

@Composable
private fun OwnScreenshareElement(modifier: Modifier = Modifier) {
    // The padding applies inside the area matched to the parent box, and the content is centred
    // there.
    Column(
        modifier.padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.sparkles, null)
        Spacer(Modifier.height(12.dp))
        Text(
            stringResource(R.string.room_screenshare_own_message),
            fontSize = 18.sp, fontWeight = FontWeight.W700, textAlign = TextAlign.Center
        )
    }
}
