package fm.here.ui.features.chats

import androidx.compose.runtime.Composable
import fm.here.design.components.Icon
import fm.here.design.theme.Icons

object `ComposableSingletonsChatsTopBarKt` {
    /**
     * Icon for starting a new DM, with no accessibility label.
     */
    internal val `lambda$_408458929`: @Composable () -> Unit = {
                Icon(
                        painter = Icons.newDm,
                        contentDescription = null,
                    )
    }

    /**
     * Preview with search enabled, using state from rememberChatsTopBarState.
     */
    internal val `lambda$_971922937`: @Composable () -> Unit = {
                val state = rememberChatsTopBarState()
                ChatsTopBar(
                        state,
                        showNewChatButton = true,
                    )
    }

    /**
     * Same preview as above, but with search disabled.
     */
    internal val `lambda$_545949121`: @Composable () -> Unit = {
                val state = rememberChatsTopBarState()
                ChatsTopBar(
                        state,
                        showNewChatButton = false,
                    )
    }
}
