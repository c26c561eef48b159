/*
 * Serializable result: path is always required, while url becomes null when absent.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalUploadResponse(
    val path: String,
    val url: String? = null,
)
