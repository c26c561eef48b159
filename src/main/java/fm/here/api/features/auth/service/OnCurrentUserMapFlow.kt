/*
 * Wraps a flow of Firebase users so that collecting it yields Result<User?> values, each element
 * mapped by OnCurrentUserMapCollector.
 */
package fm.here.api.features.auth.service

import com.google.firebase.auth.FirebaseUser
import fm.here.api.features.auth.data.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class OnCurrentUserMapFlow(
    private val upstream: Flow<FirebaseUser?>,
) : Flow<Result<User?>> {
    override suspend fun collect(collector: FlowCollector<Result<User?>>): Unit =
        upstream.collect(OnCurrentUserMapCollector(collector))
}
