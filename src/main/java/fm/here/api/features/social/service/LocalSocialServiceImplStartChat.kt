/*
 * Passes friendId and text to startChat and returns its String result unchanged.
 */
package fm.here.api.features.social.service

public suspend fun LocalSocialClient.startChatBlock(friendId: String, text: String): String {
    return startChat(friendId, text)
}
