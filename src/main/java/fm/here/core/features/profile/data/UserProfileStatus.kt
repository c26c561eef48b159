/*
 * Three profile states: absent, present but incomplete, or present and complete.
 */
package fm.here.core.features.profile.data

enum class UserProfileStatus {
    DOES_NOT_EXIST,
    EXISTS_INCOMPLETE,
    EXISTS_COMPLETE
}
