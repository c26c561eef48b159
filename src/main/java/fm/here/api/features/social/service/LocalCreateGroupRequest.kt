package fm.here.api.features.social.service

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Only name is pinned to be left out at its default; the other defaults follow the serializer's
 * configuration.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
class LocalCreateGroupRequest(
    val userIds: List<String>,
    // Left out of the payload entirely when no name is given.
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val name: String? = null,
    val skipRoomCreation: Boolean = true,
    val theme: LocalGroupTheme = LocalGroupTheme(),
)
