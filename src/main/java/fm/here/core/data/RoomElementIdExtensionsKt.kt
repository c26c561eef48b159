/*
 * Converts board element ids among nullable strings, core and API types by token; a null string
 * becomes BoardElementId.EMPTY.
 */
package fm.here.core.data

fun String?.toCore() = this?.let(::BoardElementId) ?: BoardElementId.EMPTY

fun BoardElementId.toApi() = fm.here.api.data.BoardElementId(token)

fun fm.here.api.data.BoardElementId.toCore() = BoardElementId(token)
