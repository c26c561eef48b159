/*
 * Holds the new-DM icon slot and two ChatsTopBar previews that differ only in showNewChatButton.
 */
package fm.here.ui.features.chats

import androidx.compose.runtime.Composable
import fm.here.design.components.Icon
import fm.here.design.theme.Icons

object `ComposableSingletonsChatsTopBarKt` {
    internal val newDmIcon: @Composable () -> Unit = {
                Icon(
                        painter = Icons.newDm,
                        contentDescription = null,
                    )
    }

    /**
     * rememberChatsTopBarState keeps this preview's state across its own recompositions. The
     * preview without the button remembers a separate instance.
     */
    internal val withNewChatButtonPreview: @Composable () -> Unit = {
                val state = rememberChatsTopBarState()
                ChatsTopBar(
                        state,
                        showNewChatButton = true,
                    )
    }

    internal val withoutNewChatButtonPreview: @Composable () -> Unit = {
                val state = rememberChatsTopBarState()
                ChatsTopBar(
                        state,
                        showNewChatButton = false,
                    )
    }
}
