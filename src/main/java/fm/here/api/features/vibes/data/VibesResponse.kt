/*
 * Serializable wrapper that maps a payload's top-level vibes field to a list.
 */
package fm.here.api.features.vibes.data

import kotlinx.serialization.Serializable

@Serializable
data class VibesResponse(
    val vibes: List<Vibe>,
)
