/*
 * Keeps the Firebase Messaging token in step with the signed-in state. Creating an Authed fetches
 * the current token and hands it to the authed notification manager, and later tokens reach it
 * through setToken. Closing an Authed deletes the token through the outer updater. The deletion
 * runs on the outer updater's own coroutine scope, so it is not tied to the scope that owned the
 * Authed.
 */
package fm.here.app.notification

import com.google.firebase.messaging.FirebaseMessaging
import fm.here.core.notification.NotificationManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import timber.log.Timber

class NotificationTokenUpdater(
    private val coroutineScope: CoroutineScope,
    private val firebaseMessaging: FirebaseMessaging,
) {
    inner class Authed(
        private val coroutineScope: CoroutineScope,
        private val notificationManager: NotificationManager.Authed,
    ) {
        /**
         * Runs once per Authed instance, on the scope passed to Authed, which shadows the outer
         * updater's scope.
         */
        init {
            coroutineScope.launch {
                // Timeouts count as failures; any other cancellation is propagated.
                val result =
                    try {
                        Result.success(firebaseMessaging.token.await())
                    } catch (e: TimeoutCancellationException) {
                        Result.failure(e)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        Result.failure(e)
                    }
                result
                    .onSuccess {
                        log.i("Obtained token.")
                        setToken(it)
                    }
                    .onFailure { log.e("Failed to get token: ${it.message}") }
            }
        }

        fun setToken(token: String) {
            notificationManager.setToken(token)
        }

        fun close() {
            clearToken()
        }
    }

    fun clearToken() {
        // This launches on the outer updater's scope, not on an Authed's scope, so the deletion is
        // started even while that Authed's scope is being torn down.
        coroutineScope.launch {
            // Timeouts count as failures; any other cancellation is propagated.
            val result =
                try {
                    Result.success(firebaseMessaging.deleteToken().await())
                } catch (e: TimeoutCancellationException) {
                    Result.failure(e)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
            result
                .onSuccess { log.i("Deleted token.") }
                .onFailure { log.e("Failed to delete token: ${it.message}") }
        }
    }

    private companion object {
        /**
         * This is a getter, so the tag is applied again on every log call.
         */
        val log get() = Timber.tag("NotificationTokenUpdater")
    }
}
