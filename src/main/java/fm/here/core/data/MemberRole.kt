/*
 * Roles a member can hold, with a fallback.
 */
package fm.here.core.data

enum class MemberRole {
    MEMBER,
    HOST,
    OWNER,
    VIEWER,
    UNKNOWN,
}
