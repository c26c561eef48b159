/*
 * Returns the RoomMembersSheet singleton, typed as a plain Destination.
 */
package fm.here.ui.features.room.members

import fm.here.uicore.navigation.Destination

public fun RoomMembersSheet(): Destination = RoomMembersSheet
