/*
 * A kotlinx.serialization data class holding a single Boolean field, isAllowed, for encoding and
 * decoding.
 */
package fm.here.api.features.room.data

import kotlinx.serialization.Serializable

@Serializable
data class CanJoinResponse(val isAllowed: Boolean)
