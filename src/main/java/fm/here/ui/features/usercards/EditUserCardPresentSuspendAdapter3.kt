package fm.here.ui.features.usercards

import com.slack.circuit.runtime.screen.PopResult
import kotlinx.coroutines.CoroutineScope

/**
 * Adapter that lets a non-suspending result callback be used where a suspending one is expected.
 */
class EditUserCardPresentSuspendAdapter3(private val receiver: Any) {

	/**
	 * Calls the wrapped non-suspending function from a suspending context.
	 */
	@Suppress("UNCHECKED_CAST")
	suspend operator fun invoke(scope: CoroutineScope, result: PopResult?): Any? {
		(receiver as (CoroutineScope, PopResult?) -> Unit).invoke(scope, result)
		// Reached only after the call; a receiver that is not a two-argument function throws
		// ClassCastException at the cast above.
		return Unit
	}
}
