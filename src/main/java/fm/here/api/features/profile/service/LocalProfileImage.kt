/*
 * Serializable image record; each field defaults to null, so JSON may omit it.
 */
package fm.here.api.features.profile.service

import kotlinx.serialization.Serializable

@Serializable
class LocalProfileImage (
    val original: String? = null,
    val thumbnail: String? = null,
    val isDefault: Boolean? = null,
)
