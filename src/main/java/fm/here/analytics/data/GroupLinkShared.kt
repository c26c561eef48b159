/*
 * Serializable record "Copy Hub Link" with group id, member count and source string.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Copy Hub Link")
data class GroupLinkShared(
    val groupId: String,
    val memberCount: Int,
    val source: String,
)
