package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fm.here.api.features.social.service.LocalChatSummary
import fm.here.core.features.social.RevivedChatsManager
import fm.here.design.theme.Icons
import fm.here.ui.R
import fm.here.ui.features.chats.ChatSummary
import fm.here.ui.features.chats.chat.ChatsRow

const val DOUBLE_TAP_REACTION = "\uD83D\uDC9C"

@Composable
fun RevivedChatsTab(
    state: RevivedChatsManager.State,
    manager: RevivedChatsManager,
    enabled: Boolean,
    bottomBar: @Composable (PaddingValues) -> Unit,
    online: Set<String> = emptySet(),
) {
    RevivedTabScaffold(
        title = stringResource(R.string.revived_tab_chats),
        bottomBar = bottomBar,
        actions = {
            RevivedIconAction(Icons.replay, stringResource(R.string.revived_messages_refresh), manager::refresh, enabled && !state.loading)
            RevivedIconAction(Icons.newDm, stringResource(R.string.revived_group_new), manager::showNewGroupDialog, enabled)
        },
    ) { paddingValues ->
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = paddingValues) {
            state.error?.let { error ->
                item(key = "error") {
                    RevivedStateMessage(
                        text = socialErrorText(error),
                        actionLabel = stringResource(R.string.revived_messages_refresh),
                        actionEnabled = enabled && !state.loading,
                        loading = state.loading,
                        onAction = manager::refresh,
                    )
                }
            }
            // The spinner shows only before the first load and while no error is set, so it never
            // appears together with the error message.
            if (!state.loaded && state.error == null) {
                item(key = "loading") {
                    RevivedStateMessage(stringResource(R.string.revived_messages_loading), loading = true)
                }
            }
            // The empty message waits for the first load, so an unloaded list never shows it.
            if (state.loaded && state.chats.isEmpty()) {
                item(key = "empty") {
                    RevivedStateMessage(stringResource(R.string.revived_messages_empty))
                }
            }
            // Compose requires item keys to be unique within the list, so two chats with the same
            // id would fail here.
            items(state.chats, key = { it.id }) { chat ->
                ChatRow(
                    chat = chat,
                    enabled = enabled,
                    online = online,
                    onClick = { manager.openChat(chat) },
                )
            }
        }
    }
}

@Composable
private fun ChatRow(
    chat: LocalChatSummary,
    enabled: Boolean,
    online: Set<String>,
    onClick: () -> Unit,
) {
    ChatsRow(
        chat = rememberRevivedChatSummary(chat, online),
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
    )
}

@Composable
fun rememberRevivedChatSummary(chat: LocalChatSummary, online: Set<String> = emptySet()): ChatSummary {
    // Direct chats are titled by the friend's name, group chats by their title or members.
    val title = chat.friend?.let { displayName(it) } ?: groupTitle(chat.title, chat.members)
    // Stays null when the chat has no last message.
    val previewText = chat.lastMessage?.let { last ->
        systemText(last, chat.members.associateBy { it.id }, chat.friend)
    }
    // Because the online set is part of the key, any presence change rebuilds the summary for
    // every visible row.
    return remember(chat, title, previewText, online) {
        revivedChatSummary(chat, title, previewText, online)
    }
}
