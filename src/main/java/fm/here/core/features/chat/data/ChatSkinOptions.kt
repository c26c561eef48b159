/*
 * Bundles five lists of chat appearance options, grouped by kind, into one immutable value.
 */
package fm.here.core.features.chat.data

data class ChatSkinOptions(
    val skins: List<ChatSkin>,
    val frames: List<ChatFrame>,
    val backgrounds: List<ChatBackground>,
    val particles: List<ChatParticles>,
    val decorators: List<MessageDecorator>
) {

    companion object {
        /**
         * Shared instance whose five lists are all empty.
         */
        val EMPTY = ChatSkinOptions(
            emptyList(),
            emptyList(),
            emptyList(),
            emptyList(),
            emptyList()
        )
    }
}
