/*
 * Suspending extension that passes the group id and member ids unchanged to the client's
 * addMembers.
 */
package fm.here.api.features.social.service

internal suspend fun LocalSocialClient.addMembersToGroup(groupId: String, memberIds: List<String>) {
    addMembers(groupId, memberIds)
}
