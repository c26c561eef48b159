/*
 * Admission states for a waitlisted user, with Unknown as the fallback.
 */
package fm.here.core.features.room.data

enum class WaitlistState {
    Allowed,
    Waiting,
    Unknown
}
