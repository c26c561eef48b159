package fm.here.api.features.profile.service

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// Fields left null are never written, so the patch only carries the changed values.
@OptIn(ExperimentalSerializationApi::class)
@Serializable
class LocalProfilePatch(
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val displayName: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val bio: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val username: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val avatar: LocalProfileImage? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val mood: JsonElement? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val profileTheme: JsonElement? = null,
)
