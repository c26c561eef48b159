/*
 * Adapts the rooms manager's dismissInvitation call into a plain no-argument function value.
 */
package fm.here.ui.features.welcome

import fm.here.core.features.lobby.RevivedRoomsManager

private class DismissInvitationAction(val receiver: RevivedRoomsManager) : () -> Unit {
    override fun invoke() = receiver.dismissInvitation()
}
