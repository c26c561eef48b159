/*
 * Decodes a JSON object's bandwidth, cpu, none and other keys into nullable Float seconds fields,
 * accepting JSON null for any of them.
 */
package fm.here.api.features.room.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QualityLimitationDurations(
    @SerialName("bandwidth")
    val bandwidthSeconds: Float?,
    @SerialName("cpu")
    val cpuSeconds: Float?,
    @SerialName("none")
    val noneSeconds: Float?,
    @SerialName("other")
    val otherSeconds: Float?
)
