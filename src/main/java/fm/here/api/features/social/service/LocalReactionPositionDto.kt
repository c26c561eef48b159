/*
 * Serializable reaction position in which x and y are required, while a missing angle decodes as 0
 * and a missing scale as 1.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalReactionPositionDto(
    val x: Float,
    val y: Float,
    val angle: Float = 0f,
    val scale: Float = 1f
)
