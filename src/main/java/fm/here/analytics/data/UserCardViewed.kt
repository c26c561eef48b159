/*
 * Serializable payload for a card view: a target string plus two card counts.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The counts are encoded under the keys numCards and cardCount, not under the property names.
 */
@Serializable
@SerialName("Card - View")
data class UserCardViewed(
    val target: String,
    @SerialName("numCards")
    val total: Int,
    @SerialName("cardCount")
    val card: Int,
)
