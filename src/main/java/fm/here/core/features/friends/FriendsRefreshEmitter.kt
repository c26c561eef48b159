/*
 * Pushes one Unit refresh trigger into a shared flow, suspending as its emit does.
 */
package fm.here.core.features.friends

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

internal class FriendsRefreshEmitter(
    private val flow: MutableSharedFlow<Unit>,
) {

    suspend operator fun invoke(scope: CoroutineScope) = flow.emit(Unit)
}
