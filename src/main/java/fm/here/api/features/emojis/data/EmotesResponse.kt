/*
 * Holds the default emotes, the emotes read from the "emotes" key, and the reaction options read
 * from the "recents" key.
 */
package fm.here.api.features.emojis.data

import fm.here.api.data.ReactionOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmotesResponse(
    val defaults: List<Emote>,
    @SerialName("emotes") val myEmotes: List<Emote>,
    @SerialName("recents") val myRecents: List<ReactionOption>
)
