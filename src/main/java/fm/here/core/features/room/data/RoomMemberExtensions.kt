/*
 * Copies an API-layer room member into the core RoomMember, leaving kick and ban null when they
 * are absent.
 */
package fm.here.core.features.room.data

import fm.here.core.data.toCore

public fun fm.here.api.features.room.data.RoomMember.toCore(): RoomMember {
    return fm.here.core.features.room.data.RoomMember(
        id = this.id,
        name = this.name,
        role = this.role.toCore(),
        kick = this.kick?.toCore(),
        ban = this.ban?.toCore()
    )
}
