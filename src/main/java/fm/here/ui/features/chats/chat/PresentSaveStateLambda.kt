/*
 * Watches the current message's downloadable item and records whether its download finished
 * successfully in the save state, switching to a new item whenever the message data changes.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.transformLatest

private class PresentSaveStateLambda(
  private val messageData: State<AbstractMessageOptionsPresenter.MessageDataState>,
  private val presenter: AbstractMessageOptionsPresenter,
  private val saveState: MutableState<ChatMessageOptions.SaveState?>,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    // Null items are skipped, and transformLatest cancels the watch on the previous item when a
    // new one arrives, so only the latest item's result is written. Emissions without an entry for
    // the item produce nothing.
    snapshotFlow { messageData.value.downloadable }
      .filterNotNull()
      .transformLatest { downloadable ->
        emitAll(presenter.mediaDownloader.observeCompletedDownloads().mapNotNull { completedDownloads -> completedDownloads[downloadable] })
      }
      .collect { result ->
        saveState.value = if (result.isSuccess) ChatMessageOptions.SaveState.Success else ChatMessageOptions.SaveState.Failure
      }
  }
}
