/*
 * Bridges FirebaseAuth's listener callbacks into a producer, sending the current user on each auth
 * state change until the producer closes.
 */
package fm.here.api.features.auth.service

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

private class AuthStateChangedCollector(
    private val auth: FirebaseAuth,
) {
    suspend operator fun invoke(scope: ProducerScope<FirebaseUser?>): Unit {
        val listener = FirebaseAuth.AuthStateListener {
            scope.trySend(auth.currentUser)
        }
        auth.addAuthStateListener(listener)
        // Suspends until the producer is closed or cancelled, then unregisters the listener.
        scope.awaitClose { auth.removeAuthStateListener(listener) }
    }
}
