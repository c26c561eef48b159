package fm.here.api.features.auth.service

/**
 * A non-2xx reply; authCode is the server's error code, null when the body carried none.
 */
class LocalAuthHttpException(
    val statusCode: Int,
    val authCode: String? = null,
) : Exception("Account request failed (HTTP $statusCode)")
