/*
 * Maps API waitlist users and their states to core types, one state to its same-named core state.
 */
package fm.here.core.features.room.data

import fm.here.api.features.room.data.WaitlistState as ApiWaitlistState
import fm.here.api.features.room.data.WaitlistUser as ApiWaitlistUser

fun ApiWaitlistUser.toCore() =
    WaitlistUser(
        userId = id,
        state = state?.toCore() ?: WaitlistState.Unknown
    )

private fun ApiWaitlistState.toCore() = when (this) {
    ApiWaitlistState.Allowed -> WaitlistState.Allowed
    ApiWaitlistState.Waiting -> WaitlistState.Waiting
    ApiWaitlistState.Unknown -> WaitlistState.Unknown
}
