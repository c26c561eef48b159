/*
 * Holds user traits for kotlinx.serialization; firstAppVersion is encoded under the key
 * androidFirstAppVersion.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * userId is Transient, so it is never encoded and decoding gives it its default.
 */
@Serializable
data class SegmentUserTraits(
    @Transient
    val userId: String = "",
    val email: String?,
    val firstName: String?,
    val displayName: String?,
    @SerialName("androidFirstAppVersion")
    val firstAppVersion: String?,
    val friendCount: Int?,
    val isInternalTester: Boolean?,
)
