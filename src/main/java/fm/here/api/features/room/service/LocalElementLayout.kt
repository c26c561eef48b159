package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

/**
 * Where an element sits on the board, in board units; rotation in degrees, 0 until 360.
 */
@Serializable
data class LocalElementLayout(
    val x: Double = 0.0,
    val y: Double = 0.0,
    val width: Double = 0.0,
    val height: Double = 0.0,
    val rotation: Double = 0.0,
    val zIndex: Double = 0.0,
    val mirrored: Boolean = false,
)
