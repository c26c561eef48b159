/*
 * Failure kinds that social operations report to the share draft.
 */
package fm.here.core.features.social

enum class RevivedSocialError {
    Network, Invalid, Rejected, Unauthorized, NotFound, RateLimited, Unavailable, UnreadablePhoto,
}
