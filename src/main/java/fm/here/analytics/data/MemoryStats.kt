/*
 * Serializable analytics event holding device memory figures, a low-RAM flag, a reason string and
 * a room id that may be null.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The memory properties are written under shorter keys such as availableMB and usedMB, so renaming
 * a property leaves the serialized form unchanged.
 */
@Serializable
@SerialName("Memory Stats")
data class MemoryStats(
    val isLowRamDevice: Boolean,
    @SerialName("availableMB") val memoryAvailableMB: Int,
    @SerialName("freeMB") val memoryFreeMB: Int,
    @SerialName("largeExtraMB") val memoryLargeExtraMB: Int,
    @SerialName("maxMB") val memoryMaxMB: Int,
    @SerialName("totalMB") val memoryTotalMB: Int,
    @SerialName("usedMB") val memoryUsedMB: Int,
    val reason: String,
    val roomId: String?,
)
