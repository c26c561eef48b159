/*
 * Passes a value on to the downstream collector only when it is an Int above zero, so page 0 and
 * negative pages are dropped.
 */
package fm.here.ui.features.profile

import kotlinx.coroutines.flow.FlowCollector

internal class PositivePageCollector<T>(
  private val downstream: FlowCollector<T>
) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    @Suppress("UNCHECKED_CAST")
    val page = value as Int

    if (page > 0) {
      downstream.emit(value)
    }
  }
}
