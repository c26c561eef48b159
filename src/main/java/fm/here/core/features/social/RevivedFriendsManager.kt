package fm.here.core.features.social

import fm.here.api.features.social.service.LocalSocialHttpException
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Unknown HTTP status codes and unlisted exception types both map to Unavailable.
 */
fun Throwable.toSocialError(): RevivedSocialError {
  // Cancellation is rethrown, never mapped, so the calling coroutine still stops.
  if (this is CancellationException) throw this
  return when (this) {
    is LocalSocialHttpException ->
      when (statusCode) {
        400, 409 -> RevivedSocialError.Rejected
        401, 403 -> RevivedSocialError.Unauthorized
        404 -> RevivedSocialError.NotFound
        429 -> RevivedSocialError.RateLimited
        else -> RevivedSocialError.Unavailable
      }
    is UnreadablePhotoException -> RevivedSocialError.UnreadablePhoto
    is IllegalArgumentException -> RevivedSocialError.Invalid
    is IOException -> RevivedSocialError.Network
    else -> RevivedSocialError.Unavailable
  }
}
