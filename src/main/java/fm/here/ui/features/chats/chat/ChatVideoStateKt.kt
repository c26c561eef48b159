/*
 * Creates and remembers a ChatVideoState with its own VideoPlayer for this composition, closing
 * the player when the composable leaves.
 */
@file:JvmName("ChatVideoStateKt")

package fm.here.ui.features.chats.chat

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import fm.here.media.mediaplayer.VideoPlayer

@Composable
internal fun rememberChatVideoState(videoUri: Uri): ChatVideoState {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val videoPlayer = remember { VideoPlayer(context) }
    // Unkeyed remember keeps the first state, so a later different videoUri is ignored.
    val state = remember { ChatVideoState(coroutineScope, videoPlayer, videoUri) }

    DisposableEffect(videoPlayer) {
        onDispose {
            state.onDispose()
        }
    }

    return state
}
