package fm.here.api.features.groups.data

import fm.here.api.serializer.InstantSerializer
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/** Mural last access information returned from the API when a mural is marked as read. */
@Serializable
internal data class MuralReadResponse(
    @Serializable(InstantSerializer::class) val lastAccess: Instant
)
