/*
 * Reads the state flows' current values at once, with no collecting.
 */
package fm.here.core.features.auth

import kotlinx.coroutines.flow.StateFlow

internal class CombinedStatesSnapshot(private val flows: List<StateFlow<Boolean>>) : () -> Boolean {
    /**
     * Gives the same true-only-if-both-true result as the flow version; needs at least two flows.
     */
    override fun invoke(): Boolean = flows.map { it.value }.toTypedArray().let { (adminIsVerified, signedInViaEmail) ->
        adminIsVerified && signedInViaEmail
    }

}
