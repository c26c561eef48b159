package fm.here.api.features.profile.service

import kotlinx.serialization.Serializable

/**
 * Reply of the avatar upload: the stored image's URL.
 */
@Serializable
class LocalAvatarUploadResponse(
    val success: Boolean = false,
    val url: String = "",
)
