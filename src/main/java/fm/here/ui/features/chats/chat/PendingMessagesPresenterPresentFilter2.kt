package fm.here.ui.features.chats.chat

import kotlinx.coroutines.flow.FlowCollector

// Forwards only non-empty strings to the downstream collector.
internal class PendingMessagesPresenterPresentFilter2<T>(
  private val collector: FlowCollector<T>,
) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    // Values must be Strings at runtime, otherwise this cast throws ClassCastException.
    if ((value as String).length > 0)
      collector.emit(value)
  }
}
