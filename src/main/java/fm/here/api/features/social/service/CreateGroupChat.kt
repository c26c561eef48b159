/*
 * Suspending extension that returns the String produced by createGroup for the given name and
 * member ids.
 */
package fm.here.api.features.social.service

internal suspend fun LocalSocialClient.createGroupChat(name: String, memberIds: List<String>): String = createGroup(name, memberIds)
