package fm.here.api.features.auth.service

import kotlinx.serialization.Serializable

/**
 * Error body of the local-auth calls, e.g. {"code":"auth/invalid-credentials"}.
 */
@Serializable
class LocalAuthErrorResponse(
    val code: String? = null
)
