/*
 * Applies live room updates from a flow to the manager's shared state, one update per emit. Each
 * update is dropped unless the manager's isRetryRoomUpdatesCurrent still holds for this
 * collector's owner scope, account, generation and room. That way a collector left over from an
 * earlier retry or a previous room cannot overwrite newer state.
 */
package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.core.features.auth.RevivedAccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class RetryRoomUpdatesCollector(
    private val manager: RevivedRoomsManager,
    private val owner: CoroutineScope,
    private val account: RevivedAccountManager.Account,
    private val generation: Long,
    private val room: LocalRoomSummary,
) : FlowCollector<fm.here.api.features.room.service.LocalRoomUpdate> {
    override suspend fun emit(value: fm.here.api.features.room.service.LocalRoomUpdate) {
        if (
            !retryRoomUpdatesCurrent(
                manager = manager,
                owner = owner,
                account = account,
                generation = generation,
                room = room,
            )
        ) {
            // Returning here ignores the stale update without throwing, so collection of the
            // upstream flow goes on.
            return
        }
        when (value) {
            fm.here.api.features.room.service.LocalRoomUpdate.Connecting -> {
                manager.mutableState.value = manager.state.value.copy(
                    liveStatus = RevivedRoomsManager.LiveStatus.Connecting,
                )
            }
            fm.here.api.features.room.service.LocalRoomUpdate.Ready -> {
                manager.mutableState.value = manager.state.value.copy(
                    liveStatus = RevivedRoomsManager.LiveStatus.Live,
                )
                // The status is set to Live before the reload starts.
                manager.refreshRoom()
            }
            fm.here.api.features.room.service.LocalRoomUpdate.Changed -> manager.refreshRoom()
            fm.here.api.features.room.service.LocalRoomUpdate.Offline -> {
                // Content is cleared before the Offline status is published, not after it.
                manager.clearContent()
                manager.mutableState.value = manager.state.value.copy(
                    liveStatus = RevivedRoomsManager.LiveStatus.Offline,
                )
            }
        }
    }
}

/**
 * All four keys go to the manager's check; unlike changeBoardCurrent here, the generation
 * comparison happens inside the manager.
 */
private fun retryRoomUpdatesCurrent(
    manager: RevivedRoomsManager,
    owner: CoroutineScope,
    account: RevivedAccountManager.Account,
    generation: Long,
    room: LocalRoomSummary,
): Boolean = manager.isRetryRoomUpdatesCurrent(owner, account, generation, room)
