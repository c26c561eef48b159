/*
 * Emits true only when the first two combined values are both true.
 */
package fm.here.core.features.auth

import kotlinx.coroutines.flow.FlowCollector

internal class CombineStatesCollector : suspend (FlowCollector<Boolean>, Array<Boolean>) -> Unit {

    /**
     * Values after the second are ignored, and fewer than two values throw on destructuring.
     */
    override suspend fun invoke(collector: FlowCollector<Boolean>, values: Array<Boolean>) =
        values.let { (adminIsVerified, signedInViaEmail) ->
            collector.emit(adminIsVerified && signedInViaEmail)
        }

}
