/*
 * Serializable reply to group creation; group stays null when the payload omits it.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalCreateGroupResponse(
    val success: Boolean,
    val group: LocalCreatedGroup? = null,
)
