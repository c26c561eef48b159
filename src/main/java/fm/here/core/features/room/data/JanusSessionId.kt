/*
 * Wraps an unsigned 64-bit session token as a distinct type.
 */
package fm.here.core.features.room.data

@JvmInline
value class JanusSessionId(val token: ULong)
