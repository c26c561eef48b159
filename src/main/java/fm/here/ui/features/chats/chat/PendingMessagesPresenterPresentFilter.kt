/*
 * Wraps a string flow so that every collection passes through a collector that drops empty
 * strings.
 */
package fm.here.ui.features.chats.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PendingMessagesPresenterPresentFilter(
  private val source: Flow<String>,
) : Flow<String> {
  override suspend fun collect(collector: FlowCollector<String>) {
    source.collect(PendingMessagesPresenterPresentFilter2(collector))
  }
}
