/*
 * Remembers one VideoPlayer and one VideoElementState per element id, feeds each recomposition's
 * element into the state, closes the player when it leaves composition, and forwards lifecycle
 * start and stop events.
 */
@file:JvmName("VideoElementStateKt")

package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import fm.here.core.features.board.data.BoardElement
import fm.here.media.mediaplayer.VideoPlayer
import fm.here.uicore.util.LifecycleEventEffect

@Composable
internal fun rememberVideoElementState(element: BoardElement.Video): VideoElementState {
    val coroutineScope = rememberCoroutineScope()

    val context = LocalContext.current

    val videoPlayer = remember { VideoPlayer(context) }

    // Only the state is keyed on element.id; the player is remembered without a key, so a new id
    // gets a fresh state around the same player.
    val state = remember(element.id) { VideoElementState(videoPlayer, coroutineScope) }

    // Runs on every recomposition; repeated identical URLs cause no restart.
    state.update(element)

    DisposableEffect(videoPlayer) {
        onDispose {
            videoPlayer.close()
        }
    }

    LifecycleEventEffect {
        when (it) {
            Lifecycle.Event.ON_START -> state.onLifecycleStart()
            Lifecycle.Event.ON_STOP -> state.onLifecycleStop()
            else -> Unit
        }
    }

    return state
}
