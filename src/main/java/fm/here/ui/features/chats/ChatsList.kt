package fm.here.ui.features.chats

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fm.here.core.features.chat.data.ChatId
import fm.here.ui.features.chats.chat.ChatsRow
import kotlinx.collections.immutable.PersistentList

/**
 * The chats tab's list: one row per chat, in the order given, each opening its chat when tapped.
 */
@Composable
fun ChatsList(
    chats: PersistentList<ChatSummary>,
    onChatClick: (ChatId) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
) {
    LazyColumn(modifier = modifier, contentPadding = contentPadding) {
        // Chat ids are unique, so they serve as lazy keys.
        items(chats, key = { it.id.token }) { chat ->
            ChatsRow(
                summary = chat,
                onClick = { onChatClick(chat.id) },
                modifier = Modifier.fillParentMaxWidth(),
            )
        }
    }
}
