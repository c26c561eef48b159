/*
 * Serializable request carrying one required order string, taken as is without validation.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalElementOrderRequest(
    val order: String
)
