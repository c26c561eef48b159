/*
 * Presents a Boolean flow whose collectors receive only the true values of the wrapped source
 * flow.
 */
package fm.here.ui.features.share

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShareManagerFilterFlow(private val flow: Flow<Boolean>) : Flow<Boolean> {

	override suspend fun collect(collector: FlowCollector<Boolean>) =
		flow.collect(ShareManagerFilterCollector(collector))
}
