/*
 * Suspending extension that calls leaveGroup with the given group id and returns nothing to the
 * caller.
 */
package fm.here.api.features.social.service

internal suspend fun LocalSocialClient.leaveChatGroup(groupId: String) {
    leaveGroup(groupId)
}
