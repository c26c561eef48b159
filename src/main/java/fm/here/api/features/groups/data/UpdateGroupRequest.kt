/*
 * Serializable request body for updating a group, where every field defaults to null and the
 * background URL goes through UrlSerializer.
 */
package fm.here.api.features.groups.data

import fm.here.api.data.Url
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.Serializable

@Serializable
data class UpdateGroupRequest(
    val name: String? = null,
    @Serializable(UrlSerializer::class)
    val background: Url? = null,
    val theme: UpdatableGroupTheme? = null
)
