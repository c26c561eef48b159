package fm.here.ui.features.welcome

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.api.features.social.service.LocalPerson
import fm.here.core.features.social.RevivedChatsManager
import fm.here.design.components.Text
import fm.here.ui.R

// Body of the conversation screen inside the scaffold: error text, attachment row,
// reply preview and composer.
@Composable
private fun RevivedConversationContent(
    conversation: RevivedChatsManager.Conversation,
    chatId: String?,
    manager: RevivedChatsManager,
    enabled: Boolean,
    photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    gifPicker: MutableState<Boolean?>,
    friend: LocalPerson?,
    ownId: String,
    padding: PaddingValues,
) {
    Column {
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
        // The attachment row is only shown once a chat id exists.
        if (chatId != null) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Attachments stay blocked while a send is in flight or the message being replied
                // to is deleted; `!= true` lets a null reply pass.
                val canAttach = enabled && !conversation.sending && conversation.replying?.deleted != true
                RevivedSecondaryButton(
                    stringResource(R.string.revived_board_add_photo),
                    remember(photoPicker) {
                        {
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
                    remember(gifPicker) { { gifPicker.value = false } },
                    Modifier.weight(1f),
                    canAttach,
                )
                RevivedSecondaryButton(
                    stringResource(R.string.revived_board_add_sticker),
                    remember(gifPicker) { { gifPicker.value = true } },
                    Modifier.weight(1f),
                    canAttach,
                )
            }
        }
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
        RevivedComposer(
            conversation.draft,
            remember(manager) { manager::updateDraft },
            remember(manager) { manager::sendDraft },
            enabled,
            conversation.draft.isNotBlank() && conversation.replying?.deleted != true,
            conversation.sending,
            2000,
            padding = padding,
        )
    }
}
