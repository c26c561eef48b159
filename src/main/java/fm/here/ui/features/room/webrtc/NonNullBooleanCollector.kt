package fm.here.ui.features.room.webrtc

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards nullable Boolean values downstream, treating null as false.
 */
internal class NonNullBooleanCollector(
  private val downstream: FlowCollector<Boolean>
) : FlowCollector<Boolean?> {
  /**
   * Null becomes false, so downstream cannot tell null from an explicit false.
   */
  override suspend fun emit(value: Boolean?) = downstream.emit(value ?: false)
}
