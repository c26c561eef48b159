/*
 * Serializable request with position, size and rotation as doubles; all five fields are required
 * and have no defaults.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalElementPlacementRequest(
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
    val rotation: Double,
)
