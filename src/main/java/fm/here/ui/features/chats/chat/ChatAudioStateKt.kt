/*
 * Builds one ChatAudioState and its AudioPlayer per composition and closes the player when the
 * composable leaves.
 */
@file:JvmName("ChatAudioStateKt")

package fm.here.ui.features.chats.chat

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import fm.here.media.mediaplayer.AudioPlayer

@Composable
fun rememberChatAudioState(
  audioUri: Uri,
): ChatAudioState {
  val coroutineScope = rememberCoroutineScope()
  val context = LocalContext.current
  val audioPlayer = remember {
    AudioPlayer(context)
  }

  // remember has no key, so a later audioUri change keeps the state built for the first URI.
  val chatAudioState = remember {
    ChatAudioState(
      coroutineScope = coroutineScope,
      audioPlayer = audioPlayer,
      audioUri = audioUri,
    )
  }

  // Keyed on the key-less remembered player, so disposal runs only when this composable leaves
  // composition.
  DisposableEffect(audioPlayer) {
    onDispose {
      chatAudioState.onDispose()
    }
  }
  return chatAudioState
}
