package fm.here.core.features.auth

import fm.here.api.features.profile.service.LocalProfileHttpException

/**
 * Status codes not listed here, and any other exception type, become Unavailable. 401 and 403 both
 * map to Unauthorized.
 */
private fun Throwable.toProfileError(): RevivedProfileManager.Error {
    return when (this) {
        is LocalProfileHttpException -> when (statusCode) {
            400 -> RevivedProfileManager.Error.Invalid
            401, 403 -> RevivedProfileManager.Error.Unauthorized
            404 -> RevivedProfileManager.Error.NotFound
            413 -> RevivedProfileManager.Error.TooLarge
            415 -> RevivedProfileManager.Error.Unsupported
            429 -> RevivedProfileManager.Error.RateLimited
            else -> RevivedProfileManager.Error.Unavailable
        }

        is IllegalArgumentException -> RevivedProfileManager.Error.Invalid
        else -> RevivedProfileManager.Error.Unavailable
    }
}
