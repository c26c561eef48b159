package fm.here.ui.features.welcome

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import fm.here.api.features.social.service.LocalPerson
import fm.here.core.features.social.RevivedChatsManager
import fm.here.design.components.Button
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.media.MediaSource
import fm.here.ui.features.chats.skin.chatBackground
import fm.here.ui.features.stickermaker.RevivedStickerMaker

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
    // These dialogs and sheets are keyed on chatId, so switching chats resets them.
    var groupSettings by rememberSaveable(chatId) { mutableStateOf(false) }
    // GIF picker state: null when closed, otherwise whether it opens on stickers.
    var gifPicker by rememberSaveable(chatId) { mutableStateOf<Boolean?>(null) }
    // The id of the message whose options sheet is open.
    var optionsFor by rememberSaveable(chatId) { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    // The Uri survives recreation. Because the key is chatId, a pending photo is discarded when
    // another chat opens.
    val chosenPhoto = rememberSaveable(chatId) { mutableStateOf<Uri?>(null) }
    // A picked photo is kept pending and sent by the effect below once the
    // conversation is open, enabled and not already sending.
    val photoPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri -> if (uri != null) chosenPhoto.value = uri }
    // Keyed on the sending flag and enabled so that a photo picked while a send is in flight or
    // while disabled waits, then goes out once these clear. The pending value is cleared before
    // sendPhoto so a restart of this effect cannot send the same photo twice.
    LaunchedEffect(chosenPhoto.value, chatId, enabled, conversation.sending) {
        val picked = chosenPhoto.value ?: return@LaunchedEffect
        if (chatId == null || !enabled || conversation.sending) return@LaunchedEffect
        chosenPhoto.value = null
        manager.sendPhoto {
            RevivedConversationPhotoAction(context, picked)
        }
    }
    // The finished sticker from the maker, sent under the same conditions as a
    // picked photo.
    var stickerMaker by rememberSaveable(chatId) { mutableStateOf(false) }
    val cutSticker = remember(chatId) { mutableStateOf<Bitmap?>(null) }
    // Same hand-off as the photo. The bitmap is held with remember rather than rememberSaveable,
    // so an unsent sticker is dropped when state is recreated.
    LaunchedEffect(cutSticker.value, chatId, enabled, conversation.sending) {
        val cutOut = cutSticker.value ?: return@LaunchedEffect
        if (chatId == null || !enabled || conversation.sending) return@LaunchedEffect
        cutSticker.value = null
        manager.sendPhoto {
            RevivedConversationStickerAction(cutOut)
        }
    }
    // Back cancels an open edit first, otherwise closes the conversation.
    BackHandler(enabled = canLeave) {
        // Reads the current editing state at the moment back is pressed.
        if (conversation.editing != null) manager.cancelEditing() else manager.close()
    }
    // Runs only while the lifecycle is at least STARTED.
    LaunchedEffect(chatId, lifecycle) {
        if (chatId == null) return@LaunchedEffect
        // The block is cancelled on STOP and runs again from the start on each return to STARTED.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            RevivedConversationLifecycle(manager)
        }
    }
    // The sticker maker replaces the conversation screen while it is open.
    if (stickerMaker) {
        RevivedStickerMaker(
            sendLabel = stringResource(fm.here.ui.R.string.revived_sticker_send),
            onAccept = { bitmap ->
                cutSticker.value = bitmap
                stickerMaker = false
            },
            onCancel = { stickerMaker = false },
        )
        // Returning here keeps the scaffold, sheets and dialogs out of composition while the maker
        // is shown.
        return
    }
    val friend = conversation.friend
    // A friend's display name takes precedence. Otherwise the title comes from the conversation
    // title and members.
    val title = friend?.let { displayName(it) }
        ?: groupTitle(conversation.title, conversation.members.values)

    Scaffold(
        modifier = Modifier
            .chatBackground(
                conversation.backgroundUrl?.let {
                    val asset = MediaSource.AssetType.ChatAsset
                    MediaSource.Remote(it.toUri(), asset)
                },
            ),
        topBar = {
            RevivedConversationTopBar(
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

    // If the message is no longer in the list, nothing is selected and the sheet hides, even
    // though optionsFor stays set. The sheet also needs ownId to show.
    val selected = optionsFor?.let { messageId -> conversation.messages.firstOrNull { it.id == messageId } }
    if (selected != null && ownId != null) {
        // Map plus lets the right side win, so the friend replaces a member entry with the same
        // id.
        val members = conversation.members + listOfNotNull(friend).associateBy { it.id }
        RevivedMessageOptionsSheet(
            reactions = selected.reactions,
            ownId = ownId,
            people = members,
            reacting = conversation.reacting != null || !enabled,
            onReact = { messageId, emoji -> manager.react(selected, emoji) },
            onOpenProfile = onOpenProfile,
            onDismiss = { optionsFor = null },
            onCopy = selected.text?.takeIf { selected.type == "text" }?.let { text ->
                {
                    context.getSystemService(ClipboardManager::class.java)
                        .setPrimaryClip(ClipData.newPlainText("", text))
                }
            },
            onEdit = { manager.beginEditing(selected) }.takeIf { manager.canEditMessage(selected.id) },
            onDelete = { manager.deleteMessage(selected) }.takeIf {
                !conversation.sending && selected.type != "system"
            },
        )
    }

    val original = conversation.original
    if (original != null) {
        val members = conversation.members + listOfNotNull(friend).associateBy { it.id }
        RevivedOriginalMessage(
            message = original,
            people = members,
            ownId = ownId,
            onDismiss = manager::closeOriginal,
            onJump = { manager.jumpTo(original) },
        )
    }

    if (editing != null) {
        RevivedDialog(
            onDismiss = manager::cancelEditing,
            title = stringResource(fm.here.ui.R.string.revived_message_edit),
            buttons = {
                val allowed = enabled && !editing.saving && !editing.windowEnded &&
                    editing.text.isNotBlank()
                Button(
                    onClick = manager::saveEdit,
                    enabled = allowed,
                    loading = editing.saving,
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
                    onValueChange = manager::setEditText,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled && !editing.saving,
                    label = stringResource(fm.here.ui.R.string.revived_message_draft),
                    maxLines = 8,
                    maxLength = 4000,
                )
                if (editing.windowEnded) {
                    // Once the edit window has ended, this notice replaces any save error.
                    Text(
                        stringResource(fm.here.ui.R.string.revived_message_edit_expired),
                        fontSize = 14.sp,
                    )
                } else {
                    editing.error?.let { error ->
                        Text(socialErrorText(error), fontSize = 14.sp)
                    }
                }
            },
        )
    }

    gifPicker?.let { sticker ->
        RevivedGifPicker(
            stickers = sticker,
            gifs = manager::gifs,
            onPick = { gif ->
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

    // The settings dialog shows only for group chats, even if the flag is set.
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
