/*
 * Kinds of lobby failure, each tied to a user. Only Unexpected allows that user to be null, and
 * only it carries a room.
 */
package fm.here.core.features.lobby.data

import fm.here.base.data.UserId
import fm.here.core.data.BoardId

sealed class LobbyError {

    abstract val userId: UserId?

    data class DoesNotExist(override val userId: UserId) : LobbyError()

    data class NoPermission(override val userId: UserId) : LobbyError()

    data class Unexpected(override val userId: UserId?, val roomId: BoardId?) : LobbyError()

}
