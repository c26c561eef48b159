/*
 * Suspending extension that forwards userId unchanged to the client's requestFriend.
 */
package fm.here.api.features.social.service

public suspend fun LocalSocialClient.requestFriendBlock(userId: String) {
    requestFriend(userId)
}
