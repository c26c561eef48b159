/*
 * Wraps a board change for a room as a suspend block: it sends the request with the room's id,
 * records a failure as the manager's room error, then clears the saving flag and reloads the room.
 * Every state write is guarded by changeBoardCurrent, so a result that arrives after the owner
 * scope, account, board generation or selected room has changed leaves the shared state alone.
 */
package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.core.features.auth.RevivedAccountManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

private class ChangeBoardBlock(
    private val request: suspend (String) -> Result<Unit>,
    private val room: LocalRoomSummary,
    private val manager: RevivedRoomsManager,
    private val owner: CoroutineScope,
    private val account: RevivedAccountManager.Account,
    private val generation: Long,
) : suspend () -> Unit {
    override suspend fun invoke() {
        try {
            request(room.id).getOrThrow()
        } catch (error: CancellationException) {
            // Cancellation is rethrown so it is never reported as a room error, while the finally
            // block still runs.
            throw error
        } catch (error: Exception) {
            if (changeBoardCurrent(manager, owner, account, generation, room)) {
                manager.mutableState.value = manager.state.value.copy(
                    error = manager.toRoomError(error),
                )
            }
        } finally {
            // Runs after success, failure and cancellation alike.
            if (
                changeBoardCurrent(
                    manager = manager,
                    owner = owner,
                    account = account,
                    generation = generation,
                    room = room,
                )
            ) {
                // A newer board change has a higher generation, so this older one fails the check
                // and leaves the newer change's saving flag alone.
                manager.mutableState.value = manager.state.value.copy(
                    boardSaving = false,
                )
                manager.refreshRoom()
            }
        }
    }
}

/** The board change still applies: same account, no newer board change, same room. */
private fun changeBoardCurrent(
    manager: RevivedRoomsManager,
    owner: CoroutineScope,
    account: RevivedAccountManager.Account,
    generation: Long,
    room: LocalRoomSummary,
): Boolean = manager.isCurrent(owner, account) && manager.boardGeneration == generation &&
    manager.state.value.selectedRoom?.id == room.id
