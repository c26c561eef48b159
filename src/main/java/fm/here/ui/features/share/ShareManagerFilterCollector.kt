/*
 * Decorates a downstream Boolean collector; each emit either forwards the value to it or returns
 * early without calling it.
 */
package fm.here.ui.features.share

import kotlinx.coroutines.flow.FlowCollector

// Passes on only true values.
class ShareManagerFilterCollector(
	private val collector: FlowCollector<Boolean>
) : FlowCollector<Boolean> {

	override suspend fun emit(value: Boolean) {
		if (!value) return
		collector.emit(value)
	}
}
