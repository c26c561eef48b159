/*
 * Adapts the rooms manager's retryInvitation call into a plain no-argument function value.
 */
package fm.here.ui.features.welcome

import fm.here.core.features.lobby.RevivedRoomsManager

private class RetryInvitationAction(val receiver: RevivedRoomsManager) : () -> Unit {
    override fun invoke() = receiver.retryInvitation()
}
