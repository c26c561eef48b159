/*
 * Serializable reply body carrying only whether leaving a local call succeeded.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalCallLeaveResponse(val success: Boolean)
