/*
 * Serializable "Screenshot Taken" payload whose pageTitle is encoded under the key "title" and may
 * be null.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "Screenshot Taken")
data class ScreenshotTaken(
    @SerialName(value = "title")
    val pageTitle: String?,
)
