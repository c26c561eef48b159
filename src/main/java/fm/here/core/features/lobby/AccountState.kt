/*
 * Ties room state to an account session: for a non-null account it refreshes, shows pending
 * invitations and stays suspended until cancelled, then clears all room state.
 */
package fm.here.core.features.lobby

import fm.here.core.features.auth.RevivedAccountManager
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun RevivedRoomsManager.updateAccountState(account: RevivedAccountManager.Account?) {
    mutableState.value = RevivedRoomsManager.State(account)
    // A null account only publishes a state built from null and returns at once.
    if (account != null) {
        coroutineScope {
            accountScope = this
            currentAccount = account
            try {
                refresh()
                invitations?.let { invitations ->
                    launch {
                        invitations.pending.collect { showInvitation(it) }
                    }
                }
                // Suspends until the caller cancels; only then does the finally block reset state.
                awaitCancellation()
            } finally {
                // The account session ended: drop all room state.
                stopRoomWork()
                accountScope = null
                currentAccount = null
                mutableState.value = RevivedRoomsManager.State()
            }
        }
    }
}
