/*
 * Enumerates two session issue kinds, Expired and CleanupRequired, with no extra data.
 */
package fm.here.api.features.auth.service

enum class LocalSessionIssue {
    Expired,
    CleanupRequired
}
