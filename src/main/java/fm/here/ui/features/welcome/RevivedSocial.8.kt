package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fm.here.api.features.room.service.LocalGif
import fm.here.api.features.social.service.LocalChatMessage
import fm.here.api.features.social.service.LocalPerson
import fm.here.core.features.chat.data.MessageId
import fm.here.core.features.social.RevivedChatsManager
import fm.here.ui.R

@Composable
private fun RevivedConversationContent(
    conversation: RevivedChatsManager.Conversation,
    chatId: String?,
    enabled: Boolean,
    ownId: String?,
    friend: LocalPerson?,
    optionsFor: MutableState<MessageId?>,
    manager: RevivedChatsManager,
    title: String?,
    padding: PaddingValues,
) {
    val messages = conversation.messages
    val fallbacks = messageFallbacks()
    // Messages are held oldest first (the top row uses messages.first() as the oldest id), so
    // reversing puts the newest at index 0, which reverseLayout draws at the bottom.
    val items = messages.asReversed().map { message ->
        // A direct chat's friend may be missing from the member map.
        val sender = message.senderId?.let { id ->
            friend?.takeIf { it.id == id } ?: conversation.members[id]
        }
        // fallbackUser is true only when a sender id exists but matches neither the friend nor a
        // member.
        RevivedChatItem(
            message = revivedChatMessage(
                message,
                revivedChatContent(
                    message,
                    systemText(message, conversation.members, friend),
                    fallbacks.forType(message.type),
                ),
            ),
            user = sender?.let { revivedUserSummary(it.id, it) },
            fallbackUser = message.senderId != null && sender == null,
            reactions = revivedReactions(message.reactions),
            edited = message.editedAtMs != null,
            replyContext = message.reply,
            replyAuthor = replyAuthor(
                message.reply?.senderId,
                conversation.members + listOfNotNull(friend).associateBy(LocalPerson::id),
                ownId,
            ),
        )
    }
    val listState = rememberLazyListState()
    // Keyed on the newest id, so loading older messages leaves the scroll alone and only a new
    // newest message scrolls to the bottom.
    val newest = items.firstOrNull()
    val newestId = newest?.message?.id
    LaunchedEffect(newestId) {
        if (newest != null) listState.animateScrollToItem(0)
    }
    // With reverseLayout, the hint emitted first appears at the bottom, below any messages.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        state = listState,
        reverseLayout = true,
        content = {
            if (chatId == null) {
                item(key = "new") { NewChatHint() }
            } else if (conversation.loading && messages.isEmpty()) {
                item(key = "loading") { LoadingHint() }
            } else if (messages.isEmpty()) {
                item(key = "none") { EmptyHint() }
            }
            val canReact = enabled && ownId != null && chatId != null
            revivedChatItems(
                items = items,
                userVisible = friend == null,
                onOptions = if (canReact) { { id -> optionsFor.value = id } } else null,
                onReply = if (canReact) manager::replyTo else null,
                onViewOriginal = manager::viewOriginal,
            )
            if (messages.isNotEmpty()) {
                // Emitted last, so with reverseLayout it sits visually above the oldest message.
                revivedChatTop(
                    hasMore = conversation.hasMore,
                    loadingOlder = conversation.loadingOlder,
                    oldestId = messages.first().id,
                    enabled = enabled,
                    startTitle = title.takeIf { friend == null },
                    onLoadOlder = {
                        manager.loadOlder()
                    },
                )
            }
        },
    )
}

private fun reactAction(
    manager: RevivedChatsManager,
    optionsMessage: LocalChatMessage,
): (String?, String?) -> Unit = { emoji, custom ->
    manager.toggleReaction(optionsMessage.id, emoji, custom)
}

private fun editAction(manager: RevivedChatsManager, optionsMessage: LocalChatMessage): () -> Unit = {
    manager.startEditing(optionsMessage.id)
}

private fun replyAction(manager: RevivedChatsManager, optionsMessage: LocalChatMessage): () -> Unit = {
    manager.replyTo(optionsMessage.id)
}

private fun viewOriginalAction(
    manager: RevivedChatsManager,
    view: RevivedChatsManager.OriginalMessage,
): () -> Unit = {
    manager.viewOriginal(view.id)
}

/**
 * The picker state is cleared before sending, so it closes even if sending fails.
 */
private fun gifSelectAction(
    manager: RevivedChatsManager,
    gifPicker: MutableState<Boolean?>,
): (LocalGif) -> Unit = { gif ->
    gifPicker.value = null
    manager.sendGif(gif)
}

@Composable
private fun RevivedGroupControlsContent(
    conversation: RevivedChatsManager.Conversation,
    friends: List<LocalPerson>,
    enabled: Boolean,
    manager: RevivedChatsManager,
) {
    RevivedGroupControls(conversation, friends, enabled, manager)
}

@Composable
private fun RevivedGroupCloseButton(
    groupSettings: MutableState<Boolean>,
    conversation: RevivedChatsManager.Conversation,
) {
    // Disabled while a group change is in progress.
    RevivedSecondaryButton(
        stringResource(R.string.revived_close),
        { groupSettings.value = false },
        Modifier.fillMaxWidth(),
        !conversation.groupBusy,
    )
}

@Composable
@ReadOnlyComposable
fun displayName(person: LocalPerson): String =
    person.name ?: person.username?.let { "@$it" } ?: stringResource(R.string.revived_call_participant)

@Composable
private fun groupTitle(title: String?, members: Collection<LocalPerson>): String {
    if (title != null) return title
    // At most three names are used; with no members the untitled string is returned.
    val names = members.take(3).map { member -> displayName(member) }
    return if (names.isEmpty()) {
        stringResource(R.string.revived_group_untitled)
    } else {
        names.joinToString()
    }
}

@Composable
private fun systemText(
    message: LocalChatMessage,
    members: Map<String, LocalPerson>,
    friend: LocalPerson?,
): String? {
    val text = message.text ?: return null
    val senderId = message.senderId
    if (message.type != "system" || senderId == null) return text
    // Only system texts that start lowercase get the name prefix; others are returned unchanged.
    if (text.firstOrNull()?.isLowerCase() != true) return text
    // System texts start lowercase and are prefixed with the acting person's name.
    val sender = friend?.takeIf { it.id == senderId } ?: members[senderId]
    // A sender who is neither the friend nor a known member is shown with the "you" string.
    val author = sender?.let { displayName(it) }
        ?: stringResource(R.string.revived_messages_you)
    return "$author $text"
}
