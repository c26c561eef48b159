/*
 * Turns an incoming share intent into shareable text plus an optional image, then renders a screen
 * that sends it to a chat. The intent extension picks out the content, and the screen waits on
 * account state: it starts the account manager and binds the share manager to the signed-in
 * account before showing the chat picker. The content composable maps share-manager state into a
 * landing state and routes each landing event back to a share-manager call. onSent fires once the
 * state reports the message as sent.
 */
package fm.here.ui.features.share

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.content.IntentCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toImmutableList
import fm.here.core.features.auth.RevivedAccountManager
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.social.RevivedShareManager
import fm.here.design.components.Scaffold
import fm.here.design.components.TopBar
import fm.here.design.components.chat.ChatInputBarDraft
import fm.here.ui.R
import fm.here.ui.features.welcome.RevivedFullScreenLoading
import fm.here.ui.features.welcome.RevivedStateMessage
import fm.here.ui.features.welcome.rememberRevivedChatSummary
import fm.here.ui.features.welcome.socialErrorText

/**
 * Returns null when the intent has no MIME type, when an image share has no stream URI, when a
 * text/plain share is blank, or for any other type. A missing text extra becomes an empty string,
 * and image shares keep it even when blank.
 */
fun Intent.revivedSharedContent(): RevivedSharedContent? {
    val type = type ?: return null
    val text = getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString().orEmpty()
    return when {
        type.startsWith("image/") -> {
            val photo = IntentCompat.getParcelableExtra(this, Intent.EXTRA_STREAM, Uri::class.java)
            photo?.let { RevivedSharedContent(text, it) }
        }
        // Example: type "text/plain" with text " " yields null, while "hi" yields content with no
        // photo.
        type == "text/plain" -> text.takeIf(String::isNotBlank)?.let {
            RevivedSharedContent(text, null)
        }
        else -> null
    }
}

@Composable
internal fun RevivedShareScreen(
    accounts: RevivedAccountManager,
    share: RevivedShareManager,
    photo: Uri?,
    onOpenApp: () -> Unit,
    onClose: () -> Unit,
    onSent: () -> Unit,
) {
    val accountState by accounts.state.collectAsStateWithLifecycle()
    // Any screen other than Account gives a null account, even if the state holds one.
    val account = accountState.account.takeIf { accountState.screen == RevivedAccountManager.Screen.Account }
    LaunchedEffect(accounts) { accounts.start() }
    // Keyed on the account value, so bind reruns whenever it changes, including to null.
    LaunchedEffect(account) { share.bind(account) }
    when {
        account != null -> RevivedShareContent(share, photo, onClose, onSent)
        // Also covers the Account screen with a null account, which shows loading rather than the
        // sign-in prompt.
        accountState.busy || accountState.screen == RevivedAccountManager.Screen.Account -> RevivedFullScreenLoading()
        else -> Scaffold(
            topBar = { padding ->
                TopBar(title = "Share", onBackClick = onClose, modifier = Modifier.padding(padding))
            },
        ) { padding ->
            RevivedStateMessage(
                text = stringResource(R.string.revived_share_sign_in),
                modifier = Modifier.padding(padding),
                actionLabel = stringResource(R.string.revived_share_open_app),
                onAction = onOpenApp,
            )
        }
    }
}

@Composable
fun RevivedShareContent(
    share: RevivedShareManager,
    photo: Uri?,
    onClose: () -> Unit,
    onSent: () -> Unit,
) {
    val state by share.state.collectAsStateWithLifecycle()
    // Keyed on sent, so onSent runs once when sent turns true rather than on every recomposition.
    LaunchedEffect(state.sent) { if (state.sent) onSent() }
    // key(chat.id) ties each remembered summary to its chat, so the remembered state follows the
    // chat when the list reorders.
    val chatRows = state.chats.map { chat ->
        key(chat.id) { rememberRevivedChatSummary(chat) }
    }.toImmutableList()
    val message = state.error?.let { socialErrorText(it) }
    val error = message.takeIf { state.loaded }
    // Before the chats have loaded, the social error is shown in place of the chat list.
    val empty = when {
        !state.loaded -> message
        state.chats.isEmpty() -> stringResource(R.string.revived_share_no_chats)
        else -> null
    }
    ShareLandingContent(
        state = ShareLanding.State(
            true,
            draft = ChatInputBarDraft(
                message = state.text,
                attachments = listOfNotNull(photo.takeIf { state.photo }?.let(ChatInputBarDraft.Attachment::Image)),
            ),
            selectedChat = state.selected?.let(::ChatId),
            chats = chatRows,
            pendingMessages = emptyImmutableList(),
            sending = state.sending,
            error = error,
            loadingChats = state.loading,
            notice = empty,
            canReload = true,
            send = { event ->
                when (event) {
                    ShareLanding.Event.Dismiss -> onClose()
                    is ShareLanding.Event.SelectChat -> share.select(event.chatId.token)
                    is ShareLanding.Event.SetDraft -> {
                        share.editText(event.draft.message)
                        // An empty attachment list while state.photo is true means the user
                        // removed the image, so the manager's photo flag is cleared after the text
                        // is stored.
                        if (event.draft.attachments.isEmpty() && state.photo) share.removePhoto()
                    }
                    ShareLanding.Event.Send -> share.send()
                    ShareLanding.Event.Reload -> share.loadChats()
                }
            },
        ),
    )
}
