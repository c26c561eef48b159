/*
 * Serializable record, named "Loaded a Page" when serialized, holding a required page title and
 * three optional fields that default to null when omitted.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Loaded a Page")
@Serializable
data class PageLoaded(
    val title: String,
    val orientation: String? = null,
    val fontScale: Float? = null,
    val multiWindowMode: Boolean? = null,
)
