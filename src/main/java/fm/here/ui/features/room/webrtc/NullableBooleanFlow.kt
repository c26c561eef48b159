package fm.here.ui.features.room.webrtc

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a flow of nullable Boolean values to non-null ones, treating null as false.
 */
private class NullableBooleanFlow(
  private val source: Flow<Boolean?>,
) : Flow<Boolean> {
  /**
   * Each collect subscribes to source again, wrapping the given collector so null arrives as
   * false.
   */
  override suspend fun collect(collector: FlowCollector<Boolean>) =
    source.collect(NonNullBooleanCollector(collector))
}
