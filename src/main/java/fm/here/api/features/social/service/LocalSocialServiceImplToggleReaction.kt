/*
 * Forwards messageId, emoji and customReaction to the client's toggleReaction in the same order.
 */
package fm.here.api.features.social.service

public suspend fun LocalSocialClient.toggleReactionBlock(
    messageId: String,
    emoji: String,
    customReaction: String
) {
    toggleReaction(messageId, emoji, customReaction)
}
