package fm.here.ui.features.mediaviewer.video

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import fm.here.media.mediaplayer.VideoPlayer

@Composable
fun rememberVideoState(videoUri: Uri): VideoState {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val videoPlayer = remember { VideoPlayer(context) }

    // Built once per composition; a later videoUri does not rebuild it.
    val videoState = remember {
        VideoState(
            videoPlayer,
            videoUri,
            scope,
        )
    }

    LifecycleEventEffect(Lifecycle.Event.ON_START) { videoState.onLifecycleStart() }
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { videoState.onLifecycleStop() }

    // The player closes only when this call leaves composition; ON_STOP does not close it, so
    // ON_START resumes the same player.
    DisposableEffect(Unit) {
        onDispose {
            videoPlayer.close()
        }
    }

    return videoState
}
