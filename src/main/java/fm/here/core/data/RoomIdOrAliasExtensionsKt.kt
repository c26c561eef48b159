/*
 * Maps a core room id or alias to its API counterpart by token.
 */
package fm.here.core.data

fun RoomIdOrAlias.toApi() = fm.here.api.data.RoomIdOrAlias(token)
