/*
 * Serializable person entry with optional profile fields and an online flag.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

/**
 * Missing fields decode as null, and a missing online decodes as false.
 */
@Serializable
class LocalPersonDto(
    val id: String,
    val name: String? = null,
    val username: String? = null,
    val avatar: String? = null,
    val online: Boolean = false
)
