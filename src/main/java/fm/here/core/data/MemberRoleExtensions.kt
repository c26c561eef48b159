/*
 * Maps member roles between the API enum and the core enum.
 */
package fm.here.core.data

import fm.here.api.data.MemberRole as ApiMemberRole

fun ApiMemberRole?.toCore() =
    when (this) {
        ApiMemberRole.MEMBER -> MemberRole.MEMBER
        ApiMemberRole.HOST -> MemberRole.HOST
        ApiMemberRole.OWNER -> MemberRole.OWNER
        ApiMemberRole.VIEWER -> MemberRole.VIEWER
        ApiMemberRole.UNKNOWN -> MemberRole.UNKNOWN
        else -> MemberRole.UNKNOWN
    }

fun MemberRole.toApi() =
    when (this) {
        MemberRole.MEMBER -> ApiMemberRole.MEMBER
        MemberRole.HOST -> ApiMemberRole.HOST
        MemberRole.OWNER -> ApiMemberRole.OWNER
        MemberRole.VIEWER -> ApiMemberRole.VIEWER
        // UNKNOWN has no API value, so API UNKNOWN goes to core UNKNOWN and then back to null.
        MemberRole.UNKNOWN -> null
    }
