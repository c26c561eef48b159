/*
 * Serializable body holding only a required success flag, which decoding cannot omit.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalSuccessResponse(
    val success: Boolean,
)
