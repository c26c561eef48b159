/*
 * Serialized user record that carries only a uid.
 */
package fm.here.api.features.auth.service

import kotlinx.serialization.Serializable

/**
 * A reply without uid decodes to a blank uid.
 */
@Serializable
class LocalAuthUser(
    val uid: String = ""
)
