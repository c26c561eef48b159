/*
 * Wraps a room token string as an inline value, with a shared EMPTY instance.
 */
package fm.here.api.data

@JvmInline
public value class RoomIdOrAlias(public val token: String) {
    public companion object {
        public val EMPTY: RoomIdOrAlias = RoomIdOrAlias("")
    }
}
