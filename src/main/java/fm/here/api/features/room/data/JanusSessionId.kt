/*
 * Wraps an unsigned 64-bit session token as an inline, serializable value.
 */
package fm.here.api.features.room.data

import kotlin.ULong
import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@Serializable @JvmInline value class JanusSessionId(val token: ULong)
