/*
 * Adapts a Result<User?> collector to take raw Firebase users, mapping each to the API user with
 * its sign-in method and emitting it as success.
 */
package fm.here.api.features.auth.service

import com.google.firebase.auth.FirebaseUser
import fm.here.api.features.auth.data.User
import fm.here.api.features.auth.data.toApi
import kotlinx.coroutines.flow.FlowCollector

internal class OnCurrentUserMapCollector(
    private val collector: FlowCollector<Result<User?>>,
) : FlowCollector<FirebaseUser?> {
    override suspend fun emit(value: FirebaseUser?) {
        // A null Firebase user passes through as a successful null.
        val user = value?.let {
            it.toApi(FirebaseAuthService.getSignInMethod(it))
        }
        collector.emit(Result.success(user))
    }
}
