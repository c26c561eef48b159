/*
 * Serializable data class that carries a single clip URL as its only field.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
data class LocalElementClip(val url: String)
