/*
 * Suspending extension that passes the requester id and accept flag straight to answerRequest on
 * the same client.
 */
package fm.here.api.features.social.service

internal suspend fun LocalSocialClient.answerFriendRequest(requesterId: String, accept: Boolean) {
    answerRequest(requesterId, accept)
}
