/*
 * Reply body reporting only whether the call succeeded.
 */
package fm.here.api.features.auth.service

import kotlinx.serialization.Serializable

/**
 * A reply without success decodes as false.
 */
@Serializable
class LocalMessageResponse(
    val success: Boolean = false
)
