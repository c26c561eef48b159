/*
 * Builds the Compose screens for revived chats: the chat list tab, the new-group form, and a
 * single conversation with its group settings, message options, edit dialog, GIF picker and
 * sticker maker. Each screen reads a state object from RevivedChatsManager and sends every user
 * action back through a manager method. Local UI state is limited to which overlay is open and any
 * photo or sticker result still waiting to be sent. The conversation screen puts a top bar, a
 * composer and a reversed message list inside one Scaffold, then places dialogs and sheets after
 * it. Shared helpers turn people, group titles, system messages and RevivedSocialError values into
 * display strings.
 */
package fm.here.ui.features.welcome

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import fm.here.api.features.room.service.LocalGif
import fm.here.api.features.social.service.LocalChatMessage
import fm.here.api.features.social.service.LocalChatSummary
import fm.here.api.features.social.service.LocalPerson
import fm.here.core.features.chat.data.MessageId
import fm.here.core.features.social.RevivedChatsManager
import fm.here.core.features.social.RevivedSocialError
import fm.here.design.components.Button
import fm.here.design.components.Scaffold
import fm.here.design.components.SwitchRow
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.components.TopBar
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R
import fm.here.ui.features.chats.ChatSummary
import fm.here.ui.features.chats.chat.ChatsRow
import fm.here.ui.features.chats.skin.chatBackground
import fm.here.ui.features.stickermaker.RevivedStickerMaker
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import fm.here.api.features.room.service.LocalStickerImage
import fm.here.api.features.room.service.LocalBoardImage

/**
 * Reaction toggled by a double tap on a message in RevivedConversationBody. It goes through the
 * same manager.toggleReaction path as a reaction picked from the options sheet, but with no custom
 * reaction id.
 */
const val DOUBLE_TAP_REACTION = "\uD83D\uDC9C"

/**
 * Chat list tab: a scaffold with refresh and new-group actions over a lazy list. The list shows,
 * in order, an error row, a loading row or an empty row, then one row per chat. Refresh is
 * disabled while state.loading is true, so this screen cannot start a second refresh. Each row
 * opens its chat through manager.open.
 */
@Composable
fun RevivedChatsTab(
    state: RevivedChatsManager.State,
    manager: RevivedChatsManager,
    enabled: Boolean,
    bottomBar: @Composable (PaddingValues) -> Unit,
    online: Set<String> = emptySet(),
) {
    // The list state is keyed by the error, the loaded flag and the ordered chat ids, so a change
    // in any of them reaches the helper that owns the scroll position.
    val listState = rememberTopKeepingListState(state.error, state.loaded, state.chats.map { it.id })
    RevivedTabScaffold(
        title = stringResource(R.string.revived_tab_chats),
        bottomBar = bottomBar,
        actions = {
            RevivedIconAction(Icons.replay, stringResource(R.string.revived_messages_refresh), manager::refresh, enabled && !state.loading)
            RevivedIconAction(Icons.newDm, stringResource(R.string.revived_group_new), manager::startGroup, enabled)
        },
    ) { paddingValues ->
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState, contentPadding = paddingValues) {
            // The error row does not replace the chat rows. Chats that are already loaded still
            // show beneath an error.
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
            // The loading row shows only before the first load and only when there is no error. A
            // failed first load therefore shows just the error row with its retry action.
            if (!state.loaded && state.error == null) {
                item(key = "loading") {
                    RevivedStateMessage(stringResource(R.string.revived_messages_loading), loading = true)
                }
            }
            // The empty row needs loaded to be true. Before the first load, an empty list shows
            // the loading row instead.
            if (state.loaded && state.chats.isEmpty()) {
                item(key = "empty") {
                    RevivedStateMessage(stringResource(R.string.revived_messages_empty))
                }
            }
            // Chat ids are the LazyColumn keys, so they must be unique and must not equal the
            // fixed keys "error", "loading" or "empty". LazyColumn throws on a duplicate key.
            items(state.chats, key = { it.id }) { chat ->
                ChatRow(
                    chat = chat,
                    enabled = enabled,
                    online = online,
                    onClick = { manager.open(chat) },
                )
            }
        }
    }
}

/**
 * Wraps the shared ChatsRow, feeding it a remembered summary and making it fill the width.
 */
@Composable
private fun ChatRow(
    chat: LocalChatSummary,
    enabled: Boolean,
    online: Set<String>,
    onClick: () -> Unit,
) {
    ChatsRow(
        summary = rememberRevivedChatSummary(chat, online),
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
    )
}

/**
 * The title and preview are recomputed on every call because displayName and systemText read
 * string resources. Only the final ChatSummary is remembered; it is rebuilt when the chat, either
 * string or the online set changes. Example: an untitled group with members Ann, Bo, Cy and Di is
 * titled "Ann, Bo, Cy", the first three names.
 */
@Composable
fun rememberRevivedChatSummary(chat: LocalChatSummary, online: Set<String> = emptySet()): ChatSummary {
    // Direct chats are titled by the friend's name, group chats by their title or members.
    val title = chat.friend?.let { displayName(it) } ?: groupTitle(chat.title, chat.members)
    // The preview goes through systemText, so a lowercase system message gets its actor's name as
    // a prefix. The member lookup map is built from chat.members by id. A null lastMessage leaves
    // the preview null.
    val previewText = chat.lastMessage?.let { last ->
        systemText(last, chat.members.associateBy { it.id }, chat.friend)
    }
    return remember(chat, title, previewText, online) {
        revivedChatSummary(chat, title, previewText, online)
    }
}

// New-group screen: back handling, a scaffold with a top bar, the action button and the friend list.
@Composable
fun RevivedNewGroup(
    draft: RevivedChatsManager.GroupDraft,
    friends: List<LocalPerson>,
    enabled: Boolean,
    manager: RevivedChatsManager,
) {
    // Back cancels the draft only while no save is running. During a save this handler is
    // disabled, so the screen does not consume back; the top bar's back button likewise does
    // nothing.
    BackHandler(enabled = !draft.saving) { manager.cancelGroup() }
    Scaffold(
        topBar = topBar@{ padding ->
            TopBar(
                title = stringResource(R.string.revived_group_new),
                onBackClick = { if (!draft.saving) manager.cancelGroup() },
                modifier = Modifier.padding(padding),
            )
        },
        bottomBar = bottomBar@{ padding ->
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(padding)
                        .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // An error from a failed createGroup shows here, above the button.
                draft.error?.let { error ->
                    Text(socialErrorText(error), fontSize = 14.sp)
                }
                // Creating the group needs at least one selected friend; the name is labelled
                // optional and may stay empty. While saving, the button shows progress and is
                // disabled.
                Button(
                    onClick = manager::createGroup,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled && !draft.saving && draft.memberIds.isNotEmpty(),
                    progressIndicator = draft.saving,
                ) {
                    Text(stringResource(R.string.revived_group_new))
                }
            }
        },
        content = contentPaddingValues@{ padding ->
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = padding,
            ) { revivedNewGroupItems(friends, draft, manager, enabled) }
        },
    )
}

// List content of the new-group screen: the name field, a header and one toggle per friend.
private fun LazyListScope.revivedNewGroupItems(
    friends: List<LocalPerson>,
    draft: RevivedChatsManager.GroupDraft,
    manager: RevivedChatsManager,
    enabled: Boolean,
) {
    // The change callback is remembered per manager so its identity stays stable across
    // recompositions. The field locks while saving and passes a limit of 100.
    item(key = "name") {
        TextField(
            value = draft.name,
            onValueChange = remember(manager) { { manager.editGroupName(it) } },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            enabled = enabled && !draft.saving,
            label = stringResource(R.string.revived_group_name_optional),
            limit = 100,
        )
    }
    // With no friends, the header slot shows a message instead of the pick prompt, and the items
    // call below adds no rows.
    item(key = "header") {
        if (friends.isEmpty()) {
            RevivedStateMessage(text = stringResource(R.string.revived_group_no_friends))
        } else {
            RevivedSectionHeader(title = stringResource(R.string.revived_group_pick_friends))
        }
    }
    // Each row is keyed by friend id and shows as checked when that id is in draft.memberIds. The
    // toggle only asks the manager to flip that id, so the selection lives in the draft, not in
    // the row.
    items(
        items = friends,
        key = { it.id },
    ) { friend ->
        FriendToggle(
            friend = friend,
            checked = friend.id in draft.memberIds,
            enabled = enabled && !draft.saving,
            onToggle = remember(manager, friend) { { manager.toggleGroupMember(friend.id) } },
        )
    }
}

/**
 * The SwitchRow's own callback is empty. Instead, the whole row is made toggleable with the switch
 * role, so a tap anywhere on it calls onToggle. The Boolean that toggleable passes is ignored
 * because the manager flips membership itself.
 */
@Composable
private fun FriendToggle(
    friend: LocalPerson,
    checked: Boolean,
    enabled: Boolean,
    onToggle: () -> Unit,
) {
    SwitchRow(
        text = displayName(friend),
        checked = checked,
        onCheckedChange = {},
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(
                value = checked,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = remember(onToggle) { { _: Boolean -> onToggle() } },
            )
            .padding(horizontal = 16.dp),
        enabled = enabled,
    )
}

/**
 * Shows one of three modes for a group. It edits the title when titleDraft is set, adds members
 * when addDraft is set, and otherwise shows the buttons that enter those modes plus a leave
 * button. Title editing wins if both drafts are set. Nothing renders for a chat without a groupId.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RevivedGroupControls(
    conversation: RevivedChatsManager.Conversation,
    friends: List<LocalPerson>,
    enabled: Boolean,
    manager: RevivedChatsManager,
) {
    if (conversation.groupId == null) return
    val busy = conversation.groupBusy
    val titleDraft = conversation.titleDraft
    val addDraft = conversation.addDraft
    // The leave confirmation flag is local and resets when the chat id changes, so it never
    // carries over to another chat.
    var confirmLeave by remember(conversation.chatId) { mutableStateOf(false) }

    when {
        titleDraft != null -> {
            TextField(
                value = titleDraft,
                onValueChange = remember(manager) { { manager.editTitle(it) } },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled && !busy,
                label = stringResource(R.string.revived_group_name),
                limit = 100,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Cancel checks only busy, not enabled, so a title draft can be dropped even when
                // the screen is otherwise disabled.
                TextButton(
                    onClick = remember(manager) { { manager.cancelTitle() } },
                    enabled = !busy,
                ) { Text(stringResource(R.string.revived_action_cancel)) }
                Button(
                    onClick = remember(manager) { manager::saveTitle },
                    enabled = enabled && !busy,
                ) { Text(stringResource(R.string.action_save)) }
            }
        }
        addDraft != null -> {
            // The candidates are friends not already in the group. conversation.members is keyed
            // by person id, and addDraft holds the chosen ids.
            val candidates = friends.filter { it.id !in conversation.members }
            // The no-more-friends message replaces the toggles, but the cancel and add buttons
            // below still render.
            if (candidates.isEmpty()) {
                Text(stringResource(R.string.revived_group_no_more_friends))
            }
            candidates.forEach { friend ->
                FriendToggle(
                    friend = friend,
                    checked = friend.id in addDraft,
                    enabled = enabled && !busy,
                    onToggle = remember(manager, friend) { { manager.toggleAddMember(friend.id) } },
                )
            }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                TextButton(
                    onClick = remember(manager) { { manager.cancelAddMembers() } },
                    enabled = !busy,
                ) { Text(stringResource(R.string.revived_action_cancel)) }
                // Adding needs at least one chosen friend and no group action in flight.
                Button(
                    onClick = remember(manager) { manager::saveAddMembers },
                    enabled = enabled && addDraft.isNotEmpty() && !busy,
                ) { Text(stringResource(R.string.revived_group_add_members)) }
            }
        }
        else -> {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Editing starts from the current title, or from an empty string for an untitled
                // group.
                RevivedSecondaryButton(
                    label = stringResource(R.string.revived_group_edit_name),
                    onClick = remember(manager, conversation) { { manager.editTitle(conversation.title.orEmpty()) } },
                    enabled = enabled && !busy,
                )
                RevivedSecondaryButton(
                    label = stringResource(R.string.revived_group_add_members),
                    onClick = remember(manager) { { manager.startAddMembers() } },
                    enabled = enabled && !busy,
                )
                // Only non-owners get the leave button. It opens a confirmation and does not leave
                // at once.
                if (!conversation.isOwner) RevivedSecondaryButton(
                    label = stringResource(R.string.revived_group_leave),
                    onClick = { confirmLeave = true },
                    enabled = enabled && !busy,
                )
                // Dismissing the dialog only clears the flag. leaveGroup runs only from the
                // dialog's button, which closes the dialog first.
                if (confirmLeave) {
                    RevivedDialog(
                        title = stringResource(R.string.revived_group_leave),
                        text = { Text(stringResource(R.string.revived_group_leave_confirm)) },
                        buttons = {
                            Button(onClick = {
                                confirmLeave = false
                                manager.leaveGroup()
                            }) { Text(stringResource(R.string.revived_group_leave)) }
                        },
                        onDismiss = { confirmLeave = false },
                    )
                }
            }
        }
    }
}

/**
 * Keeps the overlay flags for one chat (group settings, GIF picker, options sheet, sticker maker)
 * in saveable state keyed by chatId. They survive configuration changes and reset when another
 * chat opens. Photos and stickers arrive asynchronously and wait in state until an effect can send
 * them. Dialogs and sheets are emitted after the Scaffold so they draw over it.
 */
@Composable
fun RevivedConversation(
    conversation: RevivedChatsManager.Conversation,
    enabled: Boolean,
    manager: RevivedChatsManager,
    friends: List<LocalPerson> = emptyList(),
    onOpenProfile: ((LocalPerson) -> Unit)? = null,
    ownId: String? = null,
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val chatId = conversation.chatId
    val editing = conversation.editing
    // Leaving is blocked while a send, a group action or an edit save is in flight.
    val canLeave = !conversation.sending && !conversation.groupBusy &&
        (editing == null || !editing.saving)
    var groupSettings by rememberSaveable(chatId) { mutableStateOf(false) }
    // GIF picker state: null when closed, otherwise whether it opens on stickers.
    var gifPicker by rememberSaveable(chatId) { mutableStateOf<Boolean?>(null) }
    // The id of the message whose options sheet is open.
    var optionsFor by rememberSaveable(chatId) { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    // The picked Uri is saveable, so a result that comes back after the activity is recreated is
    // not lost.
    val chosenPhoto = rememberSaveable(chatId) { mutableStateOf<Uri?>(null) }
    // A picked photo is kept pending and sent by the effect below once the
    // conversation is open, enabled and not already sending.
    val photoPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri -> if (uri != null) chosenPhoto.value = uri }
    // The effect is keyed on the pending value and on each gating input, so it reruns whenever any
    // of them changes. Example: a photo picked during a send waits here and is sent once sending
    // turns false.
    LaunchedEffect(chosenPhoto.value, chatId, enabled, conversation.sending) {
        val picked = chosenPhoto.value ?: return@LaunchedEffect
        if (chatId == null || !enabled || conversation.sending) return@LaunchedEffect
        // The pending value is cleared before sending. When sending flips and restarts this
        // effect, the same photo is not sent twice.
        chosenPhoto.value = null
        // The lambda handed to sendPhoto prepares the image on Dispatchers.IO because it reads the
        // picked content through the content resolver.
        manager.sendPhoto {
            withContext(Dispatchers.IO) { LocalBoardImage.prepare(context.contentResolver, picked) }
        }
    }
    // The finished sticker from the maker, sent under the same conditions as a
    // picked photo.
    var stickerMaker by rememberSaveable(chatId) { mutableStateOf(false) }
    // The Bitmap is held with plain remember rather than rememberSaveable, so a pending sticker
    // does not survive recreation, unlike a pending photo Uri.
    val cutSticker = remember(chatId) { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(cutSticker.value, chatId, enabled, conversation.sending) {
        val cutOut = cutSticker.value ?: return@LaunchedEffect
        if (chatId == null || !enabled || conversation.sending) return@LaunchedEffect
        cutSticker.value = null
        manager.sendPhoto {
            // Sticker preparation works on an in-memory bitmap, so it runs on the Default
            // dispatcher rather than IO.
            withContext(Dispatchers.Default) { LocalStickerImage.prepare(cutOut) }
        }
    }
    // Back cancels an open edit first, otherwise closes the conversation.
    BackHandler(enabled = canLeave) {
        // The handler reads conversation.editing when back is pressed, not when it was composed.
        if (conversation.editing != null) manager.cancelEditing() else manager.close()
    }
    // Runs only while the lifecycle is at least STARTED.
    LaunchedEffect(chatId, lifecycle) {
        if (chatId == null) return@LaunchedEffect
        // repeatOnLifecycle cancels followConversation when the screen drops below STARTED and
        // starts it again on return. The whole effect restarts when the chat id changes.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            manager.followConversation()
        }
    }
    // The sticker maker replaces the conversation screen while it is open.
    if (stickerMaker) {
        // onDone stores the bitmap for the sticker effect above and closes the maker. onClose only
        // closes it, leaving nothing pending.
        RevivedStickerMaker(
            saveLabel = stringResource(fm.here.ui.R.string.revived_sticker_send),
            onDone = { bitmap ->
                cutSticker.value = bitmap
                stickerMaker = false
            },
            onClose = { stickerMaker = false },
        )
        // Returning here skips the Scaffold and every overlay below, so none of them show while
        // the maker is open.
        return
    }
    val friend = conversation.friend
    // A direct chat is titled by the friend's display name. A group uses its title or up to three
    // member names.
    val title = friend?.let { displayName(it) }
        ?: groupTitle(conversation.title, conversation.members.values)

    Scaffold(
        modifier = Modifier
            .chatBackground(
                conversation.backgroundUrl?.let {
                    // A background URL is wrapped as a remote chat asset for the background
                    // modifier. A null URL passes null, and the top bar then stays transparent.
                    val asset = MediaSource.AssetType.ChatAsset
                    MediaSource.Remote(it.toUri(), asset)
                },
            ),
        topBar = {
            RevivedConversationTopBar(
                it,
                conversation,
                friend,
                chatId,
                title,
                onOpenProfile,
                manager,
                canLeave,
                enabled,
                onOpenGroupSettings = { groupSettings = true },
            )
        },
        bottomBar = {
            RevivedConversationBottomBar(
                it,
                conversation,
                chatId,
                manager,
                enabled,
                photoPicker,
                friend,
                ownId,
                onOpenGifPicker = { sticker -> gifPicker = sticker },
            )
        },
    ) {
        RevivedConversationBody(
            it,
            conversation,
            chatId,
            enabled,
            ownId,
            friend,
            manager,
            title,
            onOpenOptions = { messageId -> optionsFor = messageId },
        )
    }

    // The options sheet looks up its message by id on each recomposition. If that message leaves
    // the loaded list, selected becomes null and the sheet stops showing, while optionsFor keeps
    // its id.
    val selected = optionsFor?.let { messageId -> conversation.messages.firstOrNull { it.id == messageId } }
    // Without ownId no sheet is shown. This matches the body, which wires long press only when
    // ownId is known.
    if (selected != null && ownId != null) {
        // The friend is added to the member map so a direct chat's partner resolves by id. On a
        // key clash the friend entry wins, because the right-hand map overrides in Map plus.
        val members = conversation.members + listOfNotNull(friend).associateBy { it.id }
        // busy covers a reaction already in flight and a disabled screen. onEdit is null unless
        // manager.canEditMessage allows the edit, and onReply is always offered.
        RevivedMessageOptionsSheet(
            reactions = selected.reactions,
            ownId = ownId,
            people = members,
            busy = conversation.reacting != null || !enabled,
            onToggle = { emoji, reactionId -> manager.toggleReaction(selected.id, emoji, reactionId) },
            onOpenProfile = onOpenProfile,
            onDismiss = { optionsFor = null },
            onCopy = selected.text?.takeIf { selected.type == "text" }?.let { text ->
                {
                    // Copy is offered only for messages of type "text" with non-null text;
                    // otherwise onCopy is null. If the clipboard service lookup returns null,
                    // nothing is copied.
                    context.getSystemService(ClipboardManager::class.java)
                        ?.setPrimaryClip(ClipData.newPlainText("", text))
                }
            },
            onEdit = { manager.startEditing(selected.id) }.takeIf { manager.canEditMessage(selected.id) },
            onReply = { manager.replyTo(selected.id) },
        )
    }

    // A fetched original of a message overlays the screen until closeOriginal runs. Retry reloads
    // it by the same id.
    val original = conversation.original
    if (original != null) {
        val members = conversation.members + listOfNotNull(friend).associateBy { it.id }
        RevivedOriginalMessage(
            view = original,
            people = members,
            ownId = ownId,
            onClose = manager::closeOriginal,
            onRetry = { manager.viewOriginal(original.id) },
        )
    }

    // Save needs an enabled screen, no save running, an open edit window and non-blank text.
    // Example: while windowEnded is true, save stays disabled and the expired note replaces any
    // error text.
    if (editing != null) {
        RevivedDialog(
            onDismiss = manager::cancelEditing,
            title = stringResource(fm.here.ui.R.string.revived_message_edit),
            buttons = {
                val allowed = enabled && !editing.saving && !editing.windowEnded &&
                    editing.text.isNotBlank()
                Button(
                    onClick = manager::saveMessageEdit,
                    enabled = allowed,
                    progressIndicator = editing.saving,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(fm.here.ui.R.string.revived_message_edit))
                }
                // Cancel stays disabled while a save is in flight.
                RevivedSecondaryButton(
                    label = stringResource(fm.here.ui.R.string.revived_call_cancel),
                    onClick = manager::cancelEditing,
                    enabled = !editing.saving,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
            text = {
                Text(stringResource(fm.here.ui.R.string.revived_message_edit_hint), fontSize = 14.sp)
                TextField(
                    value = editing.text,
                    onValueChange = manager::editMessageText,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled && !editing.saving,
                    label = stringResource(fm.here.ui.R.string.revived_message_draft),
                    maxLines = 8,
                    limit = 4000,
                )
                if (editing.windowEnded) {
                    Text(
                        stringResource(fm.here.ui.R.string.revived_message_edit_expired),
                        fontSize = 14.sp,
                    )
                } else {
                    // Save errors show only while the edit window is still open.
                    editing.error?.let { error ->
                        Text(socialErrorText(error), fontSize = 14.sp)
                    }
                }
            },
        )
    }

    // The picker's Boolean selects the opening tab: false for GIFs, true for stickers. Picking a
    // GIF sends it and closes the picker; the second pick argument is ignored.
    gifPicker?.let { sticker ->
        RevivedGifPicker(
            stickers = sticker,
            gifs = manager::gifs,
            onPick = { gif, _ ->
                manager.sendGif(gif)
                gifPicker = null
            },
            onDismiss = { gifPicker = null },
            stickersAvailable = true,
            onCreate = {
                // Opens the sticker maker in place of the picker.
                gifPicker = null
                stickerMaker = true
            },
        )
    }

    // The dialog also needs a groupId, so a true flag does nothing for a direct chat.
    if (groupSettings && conversation.groupId != null) {
        // Dismiss is ignored while a group action is in flight.
        RevivedDialog(
            onDismiss = { if (!conversation.groupBusy) groupSettings = false },
            title = stringResource(fm.here.ui.R.string.revived_group_settings),
            buttons = {
                RevivedGroupSettingsActions(conversation, onClose = { groupSettings = false })
            },
            text = {
                RevivedGroupSettings(conversation, friends, enabled, manager)
            },
        )
    }
}

// ---------------------------------------------------------------------------
// Conversation screen
// ---------------------------------------------------------------------------

/**
 * Header of one revived chat: title, back, refresh and (for groups) settings actions.
 */
@Composable
private fun RevivedConversationTopBar(
    padding: PaddingValues,
    conversation: RevivedChatsManager.Conversation,
    friend: LocalPerson?,
    chatId: String?,
    title: String,
    onOpenProfile: ((LocalPerson) -> Unit)?,
    manager: RevivedChatsManager,
    canLeave: Boolean,
    enabled: Boolean,
    onOpenGroupSettings: () -> Unit,
) {
    // Header, padded by the insets its host passes in. A chat with a custom background gets a
    // solid bar so the title stays readable.
    run {
        // Only group chats (no friend) get a subtitle. The member count is passed as both the
        // plural selector and the format argument, e.g. 3 gives the plural form for three with "3"
        // filled in.
        TopBar(
            title = {
                val members = conversation.members.values
                val subtitle = if (friend == null) {
                    pluralStringResource(
                        R.plurals.revived_group_members,
                        conversation.memberCount,
                        conversation.memberCount,
                    )
                } else null
                // Tapping a 1:1 chat's title opens the friend's profile.
                val titleModifier = if (friend != null && onOpenProfile != null) {
                    Modifier.clickable(role = Role.Button) { onOpenProfile(friend) }
                } else Modifier
                RevivedChatTitle(friend, members, chatId, title, subtitle, titleModifier)
            },
            modifier = Modifier.padding(padding),
            navigationIcon = {
                RevivedIconAction(
                    Icons.arrowBack,
                    stringResource(R.string.revived_messages_back),
                    manager::close,
                    canLeave,
                )
            },
            actions = {
                RevivedIconAction(
                    Icons.replay,
                    stringResource(R.string.revived_messages_refresh),
                    manager::refreshConversation,
                    enabled && chatId != null && !conversation.loading,
                )
                if (friend == null && conversation.groupId != null) {
                    // The settings action appears only for a group chat. Refresh needs a chat id
                    // and no load in progress, and back is enabled only when canLeave is true.
                    RevivedIconAction(
                        Icons.settings,
                        stringResource(R.string.revived_group_settings),
                        onOpenGroupSettings,
                        enabled,
                    )
                }
            },
            backgroundColor = if (conversation.backgroundUrl != null) ColorPalette.mostlyPurple
            else Color.Transparent,
        )
    }
}

// Bottom of the conversation screen inside the scaffold: error text, attachment row,
// reply preview and composer.
@Composable
private fun RevivedConversationBottomBar(
    padding: PaddingValues,
    conversation: RevivedChatsManager.Conversation,
    chatId: String?,
    manager: RevivedChatsManager,
    enabled: Boolean,
    photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    friend: LocalPerson?,
    ownId: String?,
    onOpenGifPicker: (Boolean) -> Unit,
) {
    // Stacks, top to bottom, the error, the attachment row (only for an existing chat), the reply
    // preview and the composer. Only the composer receives the scaffold padding.
    Column {
        // While a reply is open, any error shows as the reply-failed message rather than the
        // mapped error text.
        conversation.error?.let {
            Text(
                if (conversation.replying != null) {
                    stringResource(R.string.revived_reply_failed)
                } else {
                    socialErrorText(it)
                },
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                fontSize = 14.sp,
            )
        }
        if (chatId != null) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Attachments are blocked while sending and when the message being replied to is
                // deleted. A null replying counts as allowed because null != true.
                val canAttach = enabled && !conversation.sending && conversation.replying?.deleted != true
                RevivedSecondaryButton(
                    stringResource(R.string.revived_board_add_photo),
                    remember(photoPicker) {
                        {
                            // Opens the system photo picker limited to images. The result lands in
                            // chosenPhoto in RevivedConversation, which sends it.
                            photoPicker.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                            )
                        }
                    },
                    Modifier.weight(1f),
                    canAttach,
                )
                // false opens the GIF picker, true the sticker picker
                RevivedSecondaryButton(
                    stringResource(R.string.revived_board_add_gif),
                    remember(onOpenGifPicker) { { onOpenGifPicker(false) } },
                    Modifier.weight(1f),
                    canAttach,
                )
                RevivedSecondaryButton(
                    stringResource(R.string.revived_board_add_sticker),
                    remember(onOpenGifPicker) { { onOpenGifPicker(true) } },
                    Modifier.weight(1f),
                    canAttach,
                )
            }
        }
        // The reply preview's author is resolved from the members plus the friend, with ownId
        // passed along. Cancelling is disabled while a send is running.
        conversation.replying?.let { reply ->
            RevivedReplyComposer(
                reply,
                replyAuthor(
                    reply.senderId,
                    conversation.members + listOfNotNull(friend).associateBy { it.id },
                    ownId,
                ),
                enabled && !conversation.sending,
                remember(manager) { manager::cancelReply },
            )
        }
        // Sending needs a non-blank draft and a reply target that is not deleted. The composer
        // itself is gated by enabled and shows the sending state.
        RevivedComposer(
            conversation.draft,
            remember(manager) { manager::editDraft },
            remember(manager) { manager::send },
            enabled,
            conversation.draft.isNotBlank() && conversation.replying?.deleted != true,
            conversation.sending,
            2000,
            padding = padding,
        )
    }
}

/**
 * Builds display items newest first by reversing messages, which are held oldest first
 * (messages.first() is used as the oldest id). The reversed layout puts index 0, the newest, at
 * the bottom. A message counts as mine only when its senderId is non-null and equals ownId, so a
 * message with no sender is never mine.
 */
@Composable
private fun RevivedConversationBody(
    padding: PaddingValues,
    conversation: RevivedChatsManager.Conversation,
    chatId: String?,
    enabled: Boolean,
    ownId: String?,
    friend: LocalPerson?,
    manager: RevivedChatsManager,
    title: String?,
    onOpenOptions: (String) -> Unit,
) {
    val messages = conversation.messages
    val fallbacks = messageFallbacks()
    val items = messages.asReversed().map { message ->
        // A direct chat's friend may be missing from the member map.
        val sender = message.senderId?.let { id ->
            friend?.takeIf { it.id == id } ?: conversation.members[id]
        }
        // A sender id that matches neither the friend nor a member still gets a summary from the id.
        RevivedChatItem(
            message = revivedChatMessage(
                message,
                revivedChatContent(
                    message,
                    systemText(message, conversation.members, friend),
                    fallbacks.forType(message.type),
                ),
            ),
            user = message.senderId?.let { revivedUserSummary(it, sender) },
            mine = message.senderId != null && message.senderId == ownId,
            reactions = revivedReactions(message.reactions),
            edited = message.editedAtMs != null,
            reply = message.reply,
            replyAuthor = replyAuthor(
                message.reply?.senderId,
                conversation.members + listOfNotNull(friend).associateBy(LocalPerson::id),
                ownId,
            ),
        )
    }
    // When the newest message id changes, e.g. after a send or an incoming message, the list
    // animates back to index 0 at the bottom. Loading older messages only extends the tail, so it
    // does not scroll.
    val listState = rememberLazyListState()
    val newest = items.firstOrNull()
    val newestId = newest?.message?.id
    LaunchedEffect(newestId) {
        if (newest != null) listState.animateScrollToItem(0)
    }
    // Long press and double tap are wired only when the screen is enabled, ownId is known and the
    // chat exists; otherwise null handlers are passed. Avatars show only in group chats.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        state = listState,
        reverseLayout = true,
        content = {
            if (chatId == null) {
                // At most one hint shows: new chat when there is no id, loading when a load runs
                // with no messages, or empty. A refresh that runs while messages exist shows no
                // hint.
                item(key = "new") { NewChatHint() }
            } else if (conversation.loading && messages.isEmpty()) {
                item(key = "loading") { LoadingHint() }
            } else if (messages.isEmpty()) {
                item(key = "none") { EmptyHint() }
            }
            val canReact = enabled && ownId != null && chatId != null
            revivedChatItems(
                items = items,
                showAvatars = friend == null,
                onLongClick = if (canReact) { id -> onOpenOptions(id.token) } else null,
                onDoubleClick = if (canReact) { id -> manager.toggleReaction(id.token, DOUBLE_TAP_REACTION) } else null,
                onOriginal = manager::viewOriginal,
            )
            if (messages.isNotEmpty()) {
                // The top row, which in reversed layout sits above the oldest message, is added
                // only when messages exist. It gets the oldest id and hasMore for paging, and a
                // group title only for groups.
                revivedChatTop(
                    hasMore = conversation.hasMore,
                    loadingOlder = conversation.loadingOlder,
                    oldestId = messages.first().id,
                    enabled = enabled,
                    groupTitle = title.takeIf { friend == null },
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

private fun gifSelectAction(
    manager: RevivedChatsManager,
    gifPicker: MutableState<Boolean?>,
): (LocalGif) -> Unit = { gif ->
    gifPicker.value = null
    manager.sendGif(gif)
}

/**
 * Gives the settings dialog body the same group controls, with no extra logic.
 */
@Composable
private fun RevivedGroupSettings(
    conversation: RevivedChatsManager.Conversation,
    friends: List<LocalPerson>,
    enabled: Boolean,
    manager: RevivedChatsManager,
) {
    RevivedGroupControls(conversation, friends, enabled, manager)
}

/**
 * Close is disabled while a group action runs, matching the dialog's dismiss guard.
 */
@Composable
private fun RevivedGroupSettingsActions(
    conversation: RevivedChatsManager.Conversation,
    onClose: () -> Unit,
) {
    RevivedSecondaryButton(
        stringResource(R.string.revived_close),
        onClose,
        Modifier.fillMaxWidth(),
        !conversation.groupBusy,
    )
}

@Composable
@ReadOnlyComposable
fun displayName(person: LocalPerson): String =
    person.name ?: person.username?.let { "@$it" } ?: stringResource(R.string.revived_call_participant)

/**
 * An explicit title wins even if it is blank. Otherwise up to three member names are joined in the
 * collection's iteration order, or the untitled label is used when there are no members.
 */
@Composable
private fun groupTitle(title: String?, members: Collection<LocalPerson>): String {
    if (title != null) return title
    val names = members.take(3).map { member -> displayName(member) }
    return if (names.isEmpty()) {
        stringResource(R.string.revived_group_untitled)
    } else {
        names.joinToString()
    }
}

/**
 * Returns the text unchanged unless the message is a system message with a sender and a lowercase
 * first character. Example: sender Ann with text "joined the group" becomes "Ann joined the
 * group". A sender found neither as the friend nor as a member gets the revived_messages_you label
 * instead. Null text returns null.
 */
@Composable
private fun systemText(
    message: LocalChatMessage,
    members: Map<String, LocalPerson>,
    friend: LocalPerson?,
): String? {
    val text = message.text ?: return null
    val senderId = message.senderId
    if (message.type != "system" || senderId == null) return text
    if (text.firstOrNull()?.isLowerCase() != true) return text
    // System texts start lowercase and are prefixed with the acting person's name.
    val sender = friend?.takeIf { it.id == senderId } ?: members[senderId]
    val author = sender?.let { displayName(it) }
        ?: stringResource(R.string.revived_messages_you)
    return "$author $text"
}

/**
 * The three labels are resolved together so the body can pick a fallback for each message type.
 */
@Composable
private fun messageFallbacks(): MessageFallbacks = MessageFallbacks(
    media = stringResource(R.string.revived_messages_media),
    invite = stringResource(R.string.revived_messages_invite),
    unsupported = stringResource(R.string.revived_messages_unsupported)
)

/**
 * Unauthorized and NotFound share the denied text, and rate limit, network and unavailable reuse
 * the rooms strings. The when has no else branch and is used as an expression, so an error case
 * added later will not compile until it is mapped here.
 */
@Composable
fun socialErrorText(error: RevivedSocialError): String = stringResource(
    when (error) {
        RevivedSocialError.Invalid -> R.string.revived_social_invalid
        RevivedSocialError.Rejected -> R.string.revived_social_rejected
        RevivedSocialError.Unauthorized -> R.string.revived_social_denied
        RevivedSocialError.NotFound -> R.string.revived_social_denied
        RevivedSocialError.RateLimited -> R.string.revived_rooms_rate_limited
        RevivedSocialError.Network -> R.string.revived_rooms_network_error
        RevivedSocialError.UnreadablePhoto -> R.string.revived_board_photo_unreadable
        RevivedSocialError.Unavailable -> R.string.revived_rooms_error
    }
)

/** A direct chat that has no messages yet. */
@Composable
private fun NewChatHint() = RevivedStateMessage(stringResource(R.string.revived_messages_new_chat))

/**
 * Shown while a chat's messages are loading and none exist yet; loading = true adds a progress
 * indicator.
 */
@Composable
private fun LoadingHint() = RevivedStateMessage(stringResource(R.string.revived_messages_loading), loading = true)

/**
 * Shown when an existing chat has no messages and is not loading.
 */
@Composable
private fun EmptyHint() = RevivedStateMessage(stringResource(R.string.revived_messages_none))
