/*
 * Serializable body with one required, non-null name string.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalRenameGroupRequest(
    val name: String
)
