/*
 * Wraps an Int flow so that each collection sends upstream values through PositivePageCollector,
 * and only pages above zero reach the collector.
 */
package fm.here.ui.features.profile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PositivePageFlow(
  private val upstream: Flow<Int>
) : Flow<Int> {
  override suspend fun collect(collector: FlowCollector<Int>) {
    upstream.collect(PositivePageCollector(collector))
  }
}
