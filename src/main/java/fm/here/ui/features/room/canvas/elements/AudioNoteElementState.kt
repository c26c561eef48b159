package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import fm.here.core.features.board.data.BoardElement
import fm.here.media.mediaplayer.AudioPlayer
import fm.here.uicore.util.LifecycleEventEffect

@Composable
fun rememberAudioNoteElementState(element: BoardElement.AudioNote): AudioNoteElementState {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val audioPlayer = remember { AudioPlayer(context) }
    // Keyed on element id: a different note gets fresh state, while recompositions of the same
    // note keep it.
    val state = remember(element.id) {
        AudioNoteElementState(audioPlayer, coroutineScope)
    }
    // Runs on every recomposition, so the state tracks the latest audio note.
    state.update(element.audioNote)

    // Releases the player when this leaves composition.
    DisposableEffect(audioPlayer) {
        onDispose {
            audioPlayer.close()
        }
    }

    val onEvent = remember(state) {
        { event: Lifecycle.Event ->
            when (event) {
                // Only ON_STOP is handled.
                Lifecycle.Event.ON_STOP -> state.onLifecycleStop()
                else -> Unit
            }
        }
    }
    LifecycleEventEffect(onEvent = onEvent)

    return state
}
