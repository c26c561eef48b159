/*
 * Exception for a failed social request, holding the HTTP status and an optional reason; its
 * message shows only the status.
 */
package fm.here.api.features.social.service

class LocalSocialHttpException(
    val statusCode: Int,
    val reason: String? = null,
) : Exception("Social request failed (HTTP $statusCode)")
