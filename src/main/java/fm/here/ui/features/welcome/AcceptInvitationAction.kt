/*
 * Adapts the rooms manager's acceptInvitation call into a plain no-argument function value.
 */
package fm.here.ui.features.welcome

import fm.here.core.features.lobby.RevivedRoomsManager

private class AcceptInvitationAction(val receiver: RevivedRoomsManager) : () -> Unit {
    override fun invoke() = receiver.acceptInvitation()
}
