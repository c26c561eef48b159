/*
 * Suspending extension that forwards userId unchanged to the client's removeFriend.
 */
package fm.here.api.features.social.service

public suspend fun LocalSocialClient.removeFriendBlock(userId: String) {
    removeFriend(userId)
}
