/*
 * Runs a share-to-chat draft and publishes it as a StateFlow: the chosen chat, text capped at 2000
 * characters and an optional photo. begin starts a share and bind switches account, and both
 * cancel running jobs. When an account is set, they reload the chat list. Results from loadChats
 * and send are dropped if the account changed meanwhile, compared by identity. send uploads the
 * photo first and then the text, and stops at the first failure.
 */
package fm.here.core.features.social

import fm.here.api.features.room.service.LocalBoardPhoto
import fm.here.api.features.social.service.LocalChatSummary
import fm.here.api.features.social.service.LocalSocialService
import fm.here.core.features.auth.RevivedAccountManager
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RevivedShareManager(
    private val service: LocalSocialService,
    private val scope: CoroutineScope,
) {
    /**
     * While null, loadChats and send do nothing.
     */
    private var account: RevivedAccountManager.Account? = null
    private val mutableState = MutableStateFlow(State())
    private var shareId: String? = null
    /**
     * Kept after a failed send, so a retry of unchanged text passes the same id to service.send.
     * It is cleared by an edit, a new share or success.
     */
    private var textMessageId: String? = null
    /**
     * The photo is built only when sent, and this is nulled once the photo is removed or uploaded.
     */
    private var prepare: (suspend () -> LocalBoardPhoto)? = null
    private var listJob: Job? = null
    private var sendJob: Job? = null
    val state: StateFlow<State> = mutableState.asStateFlow()

    data class State(
        val chats: List<LocalChatSummary> = emptyList(),
        val loaded: Boolean = false,
        val loading: Boolean = false,
        val selected: String? = null,
        val text: String = "",
        val photo: Boolean = false,
        val sending: Boolean = false,
        val sent: Boolean = false,
        val error: RevivedSocialError? = null,
    ) {
        // With a chat selected and no photo, text "  " gives false, but with a photo it gives
        // true.
        val canSend get() = !sending && !sent && selected != null && (photo || text.isNotBlank())
    }

    fun begin(id: String, text: String, prepare: (suspend () -> LocalBoardPhoto)?) {
        // A repeated begin keeps the draft and updates prepare only if the photo is still
        // attached, so a removed photo is not restored.
        if (id == shareId) {
            if (state.value.photo) this.prepare = prepare
            return
        }
        shareId = id; this.prepare = prepare; textMessageId = null
        listJob?.cancel(); sendJob?.cancel()
        mutableState.value = State(text = text.take(2000), photo = prepare != null)
        if (account != null) loadChats()
    }

    fun bind(account: RevivedAccountManager.Account?) {
        // Compared by reference, so rebinding the same account object leaves the draft and jobs
        // alone.
        if (this.account === account) return
        this.account = account; listJob?.cancel(); sendJob?.cancel()
        // Chat list, selection and errors reset; text and photo carry over.
        mutableState.value = state.value.copy(
            chats = emptyList(),
            loaded = false,
            loading = false,
            sending = false,
            selected = null,
            error = null,
        )
        if (account != null) loadChats()
    }

    fun loadChats() {
        val owner = account ?: return
        listJob?.cancel()
        mutableState.value = state.value.copy(loading = true)
        listJob = scope.launch {
            service.chats().fold({ chats ->
                if (account !== owner) return@launch
                mutableState.value = state.value.copy(
                    chats = chats, loading = false, loaded = true, error = null,
                    selected = state.value.selected.takeIf { id -> chats.any { it.id == id } },
                )
            }, {
                if (account !== owner) return@launch
                mutableState.value = state.value.copy(loading = false, error = it.toSocialError())
            })
        }
    }

    fun select(chatId: String) {
        // Ignores ids that are not in the loaded list, and any change while sending.
        if (state.value.sending || chatId !in state.value.chats.mapTo(hashSetOf()) { it.id }) return
        mutableState.value = state.value.copy(selected = chatId)
    }

    fun editText(text: String) {
        if (state.value.sending) return
        val next = text.take(2000)
        // Changed text needs a fresh message id, while identical text keeps the retry id.
        if (next != state.value.text) textMessageId = null
        mutableState.value = state.value.copy(text = next)
    }

    fun removePhoto() {
        if (state.value.sending) return
        prepare = null; mutableState.value = state.value.copy(photo = false)
    }

    fun send() {
        val owner = account ?: return
        val draft = state.value; val chat = draft.selected ?: return
        if (!draft.canSend) return
        val text = draft.text.trim(); val messageId = textMessageId ?: UUID.randomUUID().toString()
        // The id is stored only when text will be sent; a photo-only send leaves it unset.
        if (text.isNotEmpty()) textMessageId = messageId
        mutableState.value = draft.copy(sending = true)
        sendJob = scope.launch {
            val photo = if (draft.photo) prepare else null
            if (photo != null) {
                // Any failure while preparing or uploading the photo is reported as unreadable.
                val result = try {
                    service.sendPhoto(chat, photo())
                } catch (e: CancellationException) {
                    // Rethrown, so a cancelled job is not shown as an unreadable photo.
                    throw e
                } catch (e: Exception) {
                    Result.failure(UnreadablePhotoException(e))
                }
                if (account !== owner) return@launch
                result.onFailure {
                    mutableState.value = state.value.copy(sending = false, error = it.toSocialError()); return@launch
                }
                // Clears the photo after upload, so a retry after a text failure resends only the
                // text.
                prepare = null; mutableState.value = state.value.copy(photo = false)
            }
            if (text.isNotEmpty()) {
                val result = service.send(chat, text, messageId)
                if (account !== owner) return@launch
                result.onFailure {
                    mutableState.value = state.value.copy(sending = false, error = it.toSocialError()); return@launch
                }
            }
            // On success the id is dropped, and sent=true makes canSend false from then on.
            textMessageId = null
            mutableState.value = state.value.copy(sending = false, sent = true)
        }
    }
}
