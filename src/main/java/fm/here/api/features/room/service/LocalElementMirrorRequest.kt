/*
 * Request body that sets whether an element is drawn mirrored.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

/**
 * mirrored has no default, so it is always encoded.
 */
@Serializable
class LocalElementMirrorRequest(
    val mirrored: Boolean
)
