/*
 * Suspending extension that returns whatever friends() yields on the same client, without changing
 * it.
 */
package fm.here.api.features.social.service

internal suspend fun LocalSocialClient.friendList(): LocalFriends = friends()
