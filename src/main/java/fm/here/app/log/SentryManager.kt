/*
 * Keeps Sentry's user in step with the current account. It does this only if Sentry was already
 * initialised when this class was built, so it depends on that setup running first. It follows the
 * auth user's id token and skips repeated values. For each change it sets a Sentry user with that
 * id, or null when there is no user.
 */
package fm.here.app.log

import fm.here.core.features.auth.AuthManager
import io.sentry.Sentry
import io.sentry.protocol.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class SentryManager(
    private val authManager: AuthManager,
    private val coroutineScope: CoroutineScope,
) {

    init {
        if (Sentry.isEnabled()) {
            // UNDISPATCHED runs the collection on the constructing thread until it first suspends,
            // so an already available user can be applied before the constructor returns.
            coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
                authManager.user
                    .map { it?.id?.token }
                    .distinctUntilChanged()
                    .collect { userId ->
                        Sentry.setUser(
                            userId?.let {
                                User().apply {
                                    id = it
                                }
                            },
                        )
                    }
            }
        }
    }
}
