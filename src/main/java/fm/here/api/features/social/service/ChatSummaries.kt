/*
 * Suspending extension that returns the client's chats() list as-is, with no filtering or sorting.
 */
package fm.here.api.features.social.service

internal suspend fun LocalSocialClient.chatSummaries(): List<LocalChatSummary> = chats()
