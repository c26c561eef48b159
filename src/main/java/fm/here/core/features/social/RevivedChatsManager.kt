/*
 * Keeps one bound account's chat list and at most one open conversation as a single immutable
 * State, published through a read-only StateFlow. Every server call goes through the social
 * service from a coroutine launched on the given scope. Most actions follow the same path: read
 * the current state, apply guards, write a busy or optimistic flag, launch a job, and then fold
 * the Result back into state. Before folding, the job checks that the bound account is unchanged,
 * and usually (through update) that the same chat is still open. bind resets everything, and show
 * replaces the open conversation and starts refreshConversation. followChats and
 * followConversation keep the list and the open chat fresh from update streams, falling back to
 * polling. Each concern keeps its own Job field, and closeJobs cancels all of them except the list
 * job whenever the open conversation changes.
 */
package fm.here.core.features.social

import fm.here.api.features.room.service.LocalBoardPhoto
import fm.here.api.features.room.service.LocalGif
import fm.here.api.features.social.service.LocalChatGroup
import fm.here.api.features.social.service.LocalChatMessage
import fm.here.api.features.social.service.LocalChatReaction
import fm.here.api.features.social.service.LocalChatReply
import fm.here.api.features.social.service.LocalChatSummary
import fm.here.api.features.social.service.LocalChatUpdate
import fm.here.api.features.social.service.LocalPerson
import fm.here.api.features.social.service.LocalSocialHttpException
import fm.here.api.features.social.service.LocalSocialService
import fm.here.core.features.auth.RevivedAccountManager.Account
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch

/**
 * Takes the service for every network call and the scope on which every job is launched. nowMs is
 * read only when checking the five-minute message edit window, so it can be replaced with a fixed
 * clock.
 */
class RevivedChatsManager(
    internal val service: LocalSocialService,
    private val scope: CoroutineScope,
    private val nowMs: () -> Long = System::currentTimeMillis,
    // Optional GIF search; without it [gifs] fails.
    private val gifSearch: (suspend (query: String, sticker: Boolean, offset: Int) -> Result<List<LocalGif>>)? = null,
) {
    /**
     * loaded becomes true after the first successful list load and is never reset except by bind.
     * loading and error describe only the chat list; per-conversation errors live on Conversation.
     * newGroup is non-null only while the group-creation form is open.
     */
    data class State(
        val owner: Account? = null,
        val chats: List<LocalChatSummary> = emptyList(),
        val loaded: Boolean = false,
        val loading: Boolean = false,
        val error: RevivedSocialError? = null,
        val open: Conversation? = null,
        val newGroup: GroupDraft? = null,
    )

    /**
     * A chatId of null means a direct chat with friend that has not been started yet; a friend of
     * null marks a group. A non-null titleDraft or addDraft means that group editor is open.
     * pendingMessageId is the id kept for retrying a text send. reacting holds the id of the
     * message whose reaction toggle is in flight.
     */
    data class Conversation(
        val chatId: String?,
        val friend: LocalPerson?,
        val title: String? = null,
        val members: Map<String, LocalPerson> = emptyMap(),
        val memberCount: Int = 2,
        val groupId: String? = null,
        val role: String? = null,
        val titleDraft: String? = null,
        val addDraft: Set<String>? = null,
        val groupBusy: Boolean = false,
        val messages: List<LocalChatMessage> = emptyList(),
        val hasMore: Boolean = false,
        val loading: Boolean = false,
        val loadingOlder: Boolean = false,
        val draft: String = "",
        val sending: Boolean = false,
        val error: RevivedSocialError? = null,
        val pendingMessageId: String? = null,
        val reacting: String? = null,
        val backgroundUrl: String? = null,
        val editing: MessageEdit? = null,
        // The message the composer quotes; null for a plain message.
        val replying: LocalChatReply? = null,
        // The original a quote refers to, fetched on demand.
        val original: OriginalMessage? = null,
    ) {
        /**
         * Groupness comes only from the missing friend, so a summary without a friend always opens
         * as a group.
         */
        val isGroup: Boolean get() = friend == null
        /**
         * Any role other than the exact string "owner", including null, counts as non-owner, which
         * is what lets leaveGroup proceed.
         */
        val isOwner: Boolean get() = role == "owner"

        /**
         * Direct chats compare by friend id, so a chat opened with chatId null still matches after
         * withSummary fills the id in. For example, after sending to friend F with no chat, the
         * list refresh sets chatId "c1", and the send job still recognises the conversation.
         * Groups compare by chatId.
         */
        fun isSameAs(other: Conversation): Boolean =
            if (friend != null) friend.id == other.friend?.id else chatId == other.chatId
    }

    /**
     * Once windowEnded is true, saveMessageEdit refuses to run. It is set either by the local time
     * check or by the server reason "edit-window-ended".
     */
    data class MessageEdit(
        val messageId: String,
        val text: String,
        val saving: Boolean = false,
        val error: RevivedSocialError? = null,
        val windowEnded: Boolean = false,
    )

    /**
     * While saving is true, updateDraft and cancelGroup ignore changes, so the draft shown matches
     * what was sent.
     */
    data class GroupDraft(
        val name: String = "",
        val memberIds: Set<String> = emptySet(),
        val saving: Boolean = false,
        val error: RevivedSocialError? = null,
    )

    /**
     * viewOriginal creates this with loading true. The id lets a late result be dropped if another
     * original replaced it meanwhile.
     */
    data class OriginalMessage(
        val id: String,
        val loading: Boolean = true,
        val message: LocalChatMessage? = null,
        val error: RevivedSocialError? = null,
    )

    /**
     * Every write below is a plain read-copy-set of this value, not an atomic update.
     */
    internal val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * The bound account. Each launched job captures it as owner and compares it by equality after
     * its call, so results for a previous account are discarded.
     */
    internal var account: Account? = null
    /**
     * The current chat-list load. refresh cancels it, while invalidateChatList only asks it for
     * another pass.
     */
    private var listJob: Job? = null
    /**
     * Set while listJob runs to request one more fetch inside the same job.
     */
    private var refreshListAgain = false
    private var conversationJob: Job? = null
    private var sendJob: Job? = null
    internal var groupJob: Job? = null
    private var reactionJob: Job? = null
    private var editJob: Job? = null
    private var originalJob: Job? = null
    /**
     * The same one-more-pass flag as refreshListAgain, but for conversationJob.
     */
    private var refreshAgain = false
    /**
     * The newest message id already sent to markRead, so repeated refreshes of the same page make
     * no repeat call. bind clears it.
     */
    private var lastMarkedRead: String? = null

    /**
     * Binding the same account again is a no-op, so repeated calls do not reload. Otherwise all
     * jobs are cancelled and the whole state is replaced. A null account leaves an empty state,
     * while a non-null one loads its list.
     */
    fun bind(account: Account?) {
        if (this.account == account) return
        this.account = account
        lastMarkedRead = null
        listJob?.cancel()
        closeJobs()
        mutableState.value = State(owner = account)
        if (account != null) refresh()
    }

    /**
     * Cancelling first makes the latest call win and drops any pending extra pass of the old job.
     */
    fun refresh() {
        listJob?.cancel()
        loadList()
    }

    /**
     * Does nothing when signed out. Existing chats stay visible while loading is true and the
     * previous error is cleared.
     */
    private fun loadList() {
        val owner = account ?: return
        mutableState.value = state.value.copy(loading = true, error = null)
        listJob = scope.launch {
            // Reset at the start so requests made before this fetch began are covered by it.
            refreshListAgain = false
            var result = service.chats()
            while (true) {
                // Checked on every pass, so a rebind during a fetch stops the loop without writing
                // the old account's list.
                if (account != owner) break
                // Success replaces the list and merges the matching summary into the open
                // conversation. Failure keeps the old chats and only sets the error.
                mutableState.value = result.fold(
                    onSuccess = { chats ->
                        state.value.copy(
                            chats = chats,
                            loaded = true,
                            loading = false,
                            open = state.value.open?.let { it.withSummary(chats) },
                        )
                    },
                    onFailure = { error ->
                        state.value.copy(loading = false, error = error.toSocialError())
                    },
                )
                // If invalidateChatList fired during the fetch, fetch again in this job. For
                // example, a Changed event arriving mid-fetch causes a second fetch right after
                // the first result is written.
                if (!refreshListAgain) break
                refreshListAgain = false
                result = service.chats()
            }
        }
    }

    /**
     * With no chatId, the summary is found by friend id and lends its id and background, which is
     * how a direct chat started by a first send gets its id. With a chatId, title, count and
     * background are taken from the summary and members are merged. groupId and role keep their
     * old values when the summary lacks them. If no summary matches, the conversation is returned
     * unchanged.
     */
    private fun Conversation.withSummary(chats: List<LocalChatSummary>): Conversation =
        if (chatId == null) {
            val summary = chats.firstOrNull { it.friend?.id == friend?.id } ?: return this
            copy(chatId = summary.id, backgroundUrl = summary.backgroundUrl)
        } else {
            val summary = chats.firstOrNull { it.id == chatId } ?: return this
            copy(
                title = summary.title,
                members = members + summary.members.associateBy { it.id },
                memberCount = summary.memberCount,
                groupId = summary.groupId ?: groupId,
                role = summary.role ?: role,
                backgroundUrl = summary.backgroundUrl,
            )
        }

    /**
     * show cancels the previous conversation's jobs and starts loading this chat's messages.
     */
    fun open(chat: LocalChatSummary) {
        show(
            Conversation(
                chatId = chat.id,
                friend = chat.friend,
                title = chat.title,
                members = chat.members.associateBy { it.id },
                memberCount = chat.memberCount,
                groupId = chat.groupId,
                role = chat.role,
                backgroundUrl = chat.backgroundUrl,
            ),
        )
    }

    /**
     * Ignored when signed out or when a draft already exists, so an in-progress draft is never
     * reset.
     */
    fun startGroup() {
        if (account == null || state.value.newGroup != null) return
        mutableState.value = state.value.copy(newGroup = GroupDraft())
    }

    /**
     * The name is capped at 100 characters. updateDraft ignores the edit while the group is being
     * created.
     */
    fun editGroupName(name: String) {
        updateDraft { it.copy(name = name.take(100)) }
    }

    /**
     * Removes the id if present, otherwise adds it. The take(50) keeps the first 50 in insertion
     * order, so with 50 already chosen the 51st, newest id is dropped.
     */
    fun toggleGroupMember(friendId: String) {
        updateDraft { draft ->
            val memberIds = (
                if (friendId in draft.memberIds) {
                    draft.memberIds - friendId
                } else {
                    draft.memberIds + friendId
                }
                ).take(50).toSet()
            draft.copy(memberIds = memberIds)
        }
    }

    /**
     * Refused while a create is in flight.
     */
    fun cancelGroup() {
        if (state.value.newGroup?.saving == true) return
        mutableState.value = state.value.copy(newGroup = null)
    }

    /**
     * At least one member is required. A name that is blank after trimming becomes null locally
     * and is sent as an empty string.
     */
    fun createGroup() {
        val owner = account ?: return
        val draft = state.value.newGroup ?: return
        if (draft.saving || draft.memberIds.isEmpty()) return
        val name = draft.name.trim().takeIf { it.isNotEmpty() }
        // saving locks the draft against edits and cancellation until the result arrives.
        mutableState.value = state.value.copy(newGroup = draft.copy(saving = true, error = null))
        groupJob = scope.launch {
            val result = service.createGroup(name.orEmpty(), draft.memberIds.toList())
            // After an account change the result is dropped and the field is left for closeJobs or
            // bind to handle.
            if (account != owner) return@launch
            groupJob = null
            // Success closes the form, opens the new chat with the chosen members plus the creator
            // (three chosen gives a memberCount of 4), and reloads the list so withSummary can
            // fill in members. Failure reads the draft from current state, so it only records the
            // error if the form still exists.
            result.fold(
                onSuccess = { chatId ->
                    mutableState.value = state.value.copy(newGroup = null)
                    show(
                        Conversation(
                            chatId = chatId,
                            friend = null,
                            title = name,
                            memberCount = draft.memberIds.size + 1,
                        ),
                    )
                    refresh()
                },
                onFailure = { error ->
                    mutableState.value = state.value.copy(
                        newGroup = state.value.newGroup?.copy(
                            saving = false,
                            error = error.toSocialError(),
                        ),
                    )
                },
            )
        }
    }

    /**
     * Only groups can be retitled, and not while a group action runs; the text is capped at 100
     * characters. Ownership is not checked here.
     */
    fun editTitle(text: String) {
        val open = state.value.open ?: return
        if (!open.isGroup || open.groupBusy) return
        mutableState.value = state.value.copy(
            open = open.copy(titleDraft = text.take(100)),
        )
    }

    /**
     * Closes the title editor and clears any error, under the same group-and-not-busy guard.
     */
    fun cancelTitle() = updateOpenGroup { it.copy(titleDraft = null, error = null) }

    /**
     * A draft that is missing or blank after trimming makes no call. On success, the trimmed title
     * is applied locally and the editor closes.
     */
    fun saveTitle() {
        val open = state.value.open ?: return
        val title = open.titleDraft?.trim()?.takeIf { it.isNotEmpty() } ?: return
        runGroupAction(
            open = open,
            action = { groupId -> service.renameGroup(groupId, title) },
            applied = { current -> current.copy(title = title, titleDraft = null) },
        )
    }

    /**
     * Opens the add-members picker with nothing selected.
     */
    fun startAddMembers() = updateOpenGroup { it.copy(addDraft = emptySet(), error = null) }

    /**
     * Ignored when the picker is closed. Adds are capped at 50 in the same way as
     * toggleGroupMember, so the 51st new id is dropped.
     */
    fun toggleAddMember(friendId: String) {
        updateOpenGroup { current ->
            val draft = current.addDraft ?: return@updateOpenGroup current
            val ids = if (friendId in draft) draft - friendId else (draft + friendId).take(50).toSet()
            current.copy(addDraft = ids)
        }
    }

    fun cancelAddMembers() = updateOpenGroup { it.copy(addDraft = null, error = null) }

    /**
     * A picker that is missing or empty makes no call.
     */
    fun saveAddMembers() {
        val open = state.value.open ?: return
        val ids = open.addDraft?.takeIf(Set<String>::isNotEmpty)?.toList() ?: return
        runGroupAction(
            open = open,
            action = { groupId -> service.addMembers(groupId, ids) },
            applied = { current -> current.copy(addDraft = null) },
        )
    }

    /**
     * An owner cannot leave. On success, applied returns null, which closes the conversation.
     */
    fun leaveGroup() {
        val open = state.value.open ?: return
        if (open.isOwner) return
        runGroupAction(
            open = open,
            action = { groupId -> service.leaveGroup(groupId) },
            applied = { null },
        )
    }

    /**
     * Shared guard for the group editors: there must be an open group with no action running.
     */
    private fun updateOpenGroup(change: (Conversation) -> Conversation) {
        val open = state.value.open ?: return
        if (!open.isGroup || open.groupBusy) return
        mutableState.value = state.value.copy(open = change(open))
    }

    /**
     * Shared guard for the creation form: it must be open and not saving.
     */
    private fun updateDraft(change: (GroupDraft) -> GroupDraft) {
        val draft = state.value.newGroup ?: return
        if (draft.saving) return
        mutableState.value = state.value.copy(newGroup = change(draft))
    }

    /**
     * A group without a groupId silently does nothing. groupBusy blocks the editors and any
     * further action until the result arrives.
     */
    private fun runGroupAction(
        open: Conversation,
        action: suspend (String) -> Result<Unit>,
        applied: (Conversation) -> Conversation?,
    ) {
        val owner = account ?: return
        val groupId = open.groupId ?: return
        if (!open.isGroup || open.groupBusy) return
        mutableState.value = state.value.copy(open = open.copy(groupBusy = true, error = null))
        groupJob = scope.launch {
            val result = action(groupId)
            if (account != owner) return@launch
            groupJob = null
            // applied receives the conversation as captured before the call with busy cleared, and
            // its return, possibly null, becomes the open conversation. The list refresh then
            // picks up the server-side change. Failure restores the captured conversation with the
            // error set.
            result.fold(
                onSuccess = {
                    mutableState.value = state.value.copy(open = applied(open.copy(groupBusy = false)))
                    refresh()
                },
                onFailure = { error ->
                    mutableState.value = state.value.copy(
                        open = open.copy(groupBusy = false, error = error.toSocialError()),
                    )
                },
            )
        }
    }

    /**
     * Reuses the chat id if the list already has a direct chat with this friend. Otherwise chatId
     * stays null, refreshConversation loads nothing, and the first send starts the chat.
     */
    fun openWith(friend: LocalPerson) {
        val existing = state.value.chats.firstOrNull { it.friend?.id == friend.id }
        show(
            Conversation(
                chatId = existing?.id,
                friend = existing?.friend ?: friend,
                backgroundUrl = existing?.backgroundUrl,
            ),
        )
    }

    // Follows the chat list: reloads it on realtime updates, and once those end or fail,
    // polls every [pollMs] while the same account stays bound.
    suspend fun followChats(pollMs: Long = 30_000L) {
        // Returns at once when signed out, and the account captured here is the one the loops
        // compare against.
        val owner = account ?: return
        try {
            // takeWhile ends the stream once the bound account changes. Only Ready and Changed
            // events trigger a reload; other events are ignored.
            service.listUpdates()
                .takeWhile { isFollowingChats(owner) }
                .collect { event -> if (event == LocalChatUpdate.Ready || event == LocalChatUpdate.Changed) invalidateChatList() }
        } catch (error: CancellationException) {
            // Rethrown so that cancelling the caller stops this function instead of dropping it
            // into the polling loop.
            throw error
        } catch (e: Exception) {
            // Updates unavailable: fall back to polling.
        }
        // Reached when the stream ends for any reason. After a rebind the condition is already
        // false, so the function returns without polling.
        while (isFollowingChats(owner)) {
            delay(pollMs)
            // Re-check after the sleep: a bind mid-sleep must not fire a stale invalidation.
            if (isFollowingChats(owner)) invalidateChatList()
        }
    }

    /**
     * Any bind to a different account, or to null, ends both following loops.
     */
    private fun isFollowingChats(owner: Account?): Boolean = account == owner

    // A refresh already in flight takes one more pass instead of spawning a second job
    // that would race it onto the screen.
    private fun invalidateChatList() {
        // When no job is running, loadList starts a fresh one without cancelling anything.
        val job = listJob
        if (job != null && job.isActive) refreshListAgain = true else loadList()
    }

    /**
     * Cancels the conversation's jobs, clears it, and reloads the list, cancelling any list load
     * already running.
     */
    fun close() {
        closeJobs()
        mutableState.value = state.value.copy(open = null)
        refresh()
    }

    /**
     * Ignored while sending, so the text in flight is not changed under the send. The draft is
     * capped at 2000 characters. For example, retyping the identical text "hi" keeps the pending
     * id.
     */
    fun editDraft(text: String) {
        val open = state.value.open ?: return
        if (open.sending) return
        val draft = text.take(2000)
        // A changed draft drops the pending message id, so the next send gets a fresh one.
        val pendingMessageId = if (draft == open.draft) {
            open.pendingMessageId
        } else {
            null
        }
        mutableState.value = state.value.copy(open = open.copy(draft = draft, pendingMessageId = pendingMessageId))
    }

    /**
     * Needs a started chat and no send in flight. The quote copies the sender, type and at most
     * 200 characters of text, and clears the conversation error.
     */
    fun replyTo(messageId: String) {
        val open = state.value.open ?: return
        if (open.chatId == null || open.sending) return
        // A system line has no sender and cannot be replied to.
        val message = open.messages.firstOrNull { it.id == messageId && it.senderId != null && it.type != "system" } ?: return
        val reply = LocalChatReply(
            id = message.id,
            senderId = message.senderId,
            type = message.type,
            text = message.text?.take(200),
        )
        // Picking a different quote changes the target, so it drops the stale in-flight
        // send id; the same quote keeps it.
        val pendingMessageId = if (open.replying?.id == messageId) open.pendingMessageId else null
        mutableState.value = state.value.copy(
            open = open.copy(replying = reply, pendingMessageId = pendingMessageId, error = null),
        )
    }

    /**
     * Dropping the quote also drops the pending id, just as choosing a different quote does.
     */
    fun cancelReply() {
        val open = state.value.open ?: return
        if (open.sending || open.replying == null) return
        mutableState.value = state.value.copy(
            open = open.copy(replying = null, pendingMessageId = null, error = null),
        )
    }

    /**
     * Cancels any earlier fetch and shows a loading entry at once. Needs a started chat.
     */
    fun viewOriginal(messageId: String) {
        val owner = account ?: return
        val open = state.value.open ?: return
        val chatId = open.chatId ?: return
        originalJob?.cancel()
        update(chatId) { it.copy(original = OriginalMessage(messageId)) }
        originalJob = scope.launch {
            val result = service.message(chatId, messageId)
            // Results for a previous account are dropped, and update also drops them if another
            // chat is now open.
            if (account != owner) return@launch
            update(chatId) { current ->
                if (current.original?.id != messageId) return@update current
                result.fold(
                    onSuccess = { page ->
                        current.copy(
                            original = OriginalMessage(id = messageId, loading = false, message = page?.messages?.single()),
                            members = current.members + page?.members.orEmpty().associateBy { it.id },
                        )
                    },
                    onFailure = { error ->
                        val unavailable = (error as? LocalSocialHttpException)?.statusCode == 404
                        current.copy(
                            original = OriginalMessage(id = messageId, loading = false, error = error.toSocialError()),
                            messages = current.messages
                                .filterNot { unavailable && it.id == messageId }
                                .map { message ->
                                    val reply = message.reply
                                    if (unavailable && reply != null && reply.id == messageId) {
                                        message.copy(reply = reply.copy(text = null, deleted = true))
                                    } else {
                                        message
                                    }
                                },
                            replying = current.replying?.let { reply ->
                                if (unavailable && reply.id == messageId) reply.copy(text = null, deleted = true) else reply
                            },
                        )
                    },
                )
            }
        }
    }

    /**
     * The fetch is cancelled even when no conversation is open.
     */
    fun closeOriginal() {
        originalJob?.cancel()
        val open = state.value.open ?: return
        mutableState.value = state.value.copy(open = open.copy(original = null))
    }

    // A standard text message of your own, within five minutes of sending.
    fun canEditMessage(messageId: String): Boolean {
        // Without a uid, nothing counts as one's own, so nothing is editable.
        val ownerId = account?.uid ?: return false
        val open = state.value.open ?: return false
        val message = open.messages.firstOrNull { it.id == messageId } ?: return false
        // A message without a timestamp is never editable.
        val createdAtMs = message.createdAtMs ?: return false
        // The age must lie in the range 0 until 300000 ms. For example, a message created at 1000
        // is still editable at 300999 but not at 301000, and a negative age from clock skew also
        // fails.
        return message.senderId == ownerId &&
            message.type == "text" &&
            message.text != null &&
            (nowMs() - createdAtMs) in 0 until 300_000L
    }

    /**
     * Blocked while another edit is saving. canEditMessage has already found this id among the
     * open messages, and the editor starts with the message's current text.
     */
    fun startEditing(messageId: String) {
        val open = state.value.open ?: return
        if (open.editing?.saving == true || !canEditMessage(messageId)) return
        val message = open.messages.first { it.id == messageId }
        mutableState.value = state.value.copy(
            open = open.copy(editing = MessageEdit(messageId = messageId, text = message.text.orEmpty())),
        )
    }

    /**
     * Ignored when not editing or while saving. The edit text is capped at 4000 characters, unlike
     * the 2000 of a new draft.
     */
    fun editMessageText(text: String) {
        val open = state.value.open ?: return
        val edit = open.editing?.takeUnless(MessageEdit::saving) ?: return
        mutableState.value = state.value.copy(
            open = open.copy(editing = edit.copy(text = text.take(4000))),
        )
    }

    /**
     * Blocked while saving, so a pending result always finds its editor.
     */
    fun cancelEditing() {
        val open = state.value.open ?: return
        if (open.editing?.saving == true) return
        mutableState.value = state.value.copy(open = open.copy(editing = null))
    }

    /**
     * Blank text, a save already in flight, or an ended window makes no call.
     */
    fun saveMessageEdit() {
        val owner = account ?: return
        val open = state.value.open ?: return
        val chatId = open.chatId ?: return
        val edit = open.editing ?: return
        if (edit.saving || edit.text.isBlank() || edit.windowEnded) return
        // Already outside the edit window locally: mark it ended without calling the server.
        if (!canEditMessage(edit.messageId)) {
            update(chatId) { it.copy(editing = edit.copy(windowEnded = true)) }
            return
        }
        // Goes through update so the flag is only set on this chat.
        update(chatId) { it.copy(editing = edit.copy(saving = true, error = null)) }
        editJob = scope.launch {
            // Only the account is checked here, and update drops the result if another chat is now
            // open.
            val result = service.editMessage(chatId, edit.messageId, edit.text)
            if (account != owner) return@launch
            update(chatId) { current ->
                result.fold(
                    onSuccess = { saved ->
                        current.copy(
                            messages = current.messages.map { message ->
                                if (message.id == edit.messageId) {
                                    // Only the server's text and edit time are copied, and the
                                    // rest of the loaded message is kept.
                                    message.copy(text = saved.text, editedAtMs = saved.editedAtMs)
                                } else {
                                    message
                                }
                            },
                            editing = null,
                        )
                    },
                    onFailure = { error ->
                        current.copy(
                            editing = edit.copy(
                                saving = false,
                                error = error.toSocialError(),
                                windowEnded = (error as? LocalSocialHttpException)?.reason == "edit-window-ended",
                            ),
                        )
                    },
                )
            }
            // A successful edit reloads both the conversation and the list.
            if (result.isSuccess) {
                refreshConversation()
                refresh()
            }
        }
    }

    /**
     * Does nothing for a direct chat not started yet, because there is no chatId to load.
     */
    fun refreshConversation() {
        val owner = account ?: return
        val open = state.value.open ?: return
        val chatId = open.chatId ?: return
        // A running load takes one more pass instead of a second job racing it into state.
        if (conversationJob?.isActive == true) {
            refreshAgain = true
            return
        }
        // Existing messages stay visible while loading is true.
        update(chatId) { it.copy(loading = true, error = null) }
        conversationJob = scope.launch {
            // Reset at job start so requests made before this fetch are covered by it.
            refreshAgain = false
            var result = service.messages(chatId)
            while (true) {
                // A rebind stops the loop before the old account's page is written.
                if (account != owner) break
                // Merges the page into what is held. loadedReplies keys the page's quote previews
                // by quoted id, and deletedIds lists quoted ids the server marks deleted. When the
                // page is the full history (hasMore false), nothing else is kept. Otherwise,
                // earlier messages that are not in the page, not deleted, and not newer than the
                // page's first message are kept. For example, with the page's first message at
                // t=500, a held message at t=400 is kept but one at t=600 missing from the page is
                // dropped. The result is sorted by time, with untimestamped messages last.
                update(chatId) { current ->
                    result.fold(
                        onSuccess = { page ->
                            val loadedIds = page.messages.mapTo(mutableSetOf(), LocalChatMessage::id)
                            val loadedReplies = page.messages.mapNotNull(LocalChatMessage::reply).associateBy(LocalChatReply::id)
                            val deletedIds = loadedReplies.values.filter(LocalChatReply::deleted).mapTo(mutableSetOf(), LocalChatReply::id)
                            val windowStart = page.messages.firstOrNull()?.createdAtMs
                            val olderThanLoaded = if (!page.hasMore) {
                                emptyList()
                            } else {
                                current.messages.filter { old ->
                                    old.id !in loadedIds &&
                                        old.id !in deletedIds &&
                                        (windowStart == null || old.createdAtMs == null || old.createdAtMs!! <= windowStart)
                                }
                            }
                            current.copy(
                                messages = (olderThanLoaded + page.messages)
                                    .filterNot { it.id in deletedIds }
                                    .map { message ->
                                        val loadedReply = message.reply
                                        message.copy(reply = loadedReply?.let { loadedReplies[it.id] ?: it })
                                    }
                                    .sortedBy { it.createdAtMs ?: Long.MAX_VALUE },
                                members = current.members + page.members.associateBy { it.id },
                                hasMore = if (olderThanLoaded.isEmpty()) page.hasMore else current.hasMore,
                                loading = false,
                                backgroundUrl = page.backgroundUrl,
                                replying = current.replying?.let { reply ->
                                    when {
                                        // A quote is deleted when the server says so, or when a
                                        // full-history page lacks it. Otherwise it takes the
                                        // page's fresher preview, or builds one from the quoted
                                        // message if that message is in the page.
                                        reply.id in deletedIds || (!page.hasMore && reply.id !in loadedIds) ->
                                            reply.copy(text = null, deleted = true)
                                        reply.id in loadedReplies -> loadedReplies.getValue(reply.id)
                                        else -> page.messages.firstOrNull { it.id == reply.id }
                                            ?.let { message ->
                                                LocalChatReply(
                                                    id = message.id,
                                                    senderId = message.senderId,
                                                    type = message.type,
                                                    text = message.text?.take(200),
                                                )
                                            }
                                            ?: reply
                                    }
                                },
                                original = current.original?.let { original ->
                                    if (original.id in deletedIds || (!page.hasMore && original.id !in loadedIds)) {
                                        // The same rule as for the composer's quote marks an open
                                        // original as not found.
                                        original.copy(loading = false, message = null, error = RevivedSocialError.NotFound)
                                    } else {
                                        original
                                    }
                                },
                            ).withGroup(page.group)
                        },
                        onFailure = { error ->
                            current.copy(loading = false, error = error.toSocialError())
                        },
                    )
                }
                // Marks the newest loaded message as read.
                result.getOrNull()?.messages?.lastOrNull()?.let { markRead(chatId, it.id) }
                // Another pass runs only if one was requested and the same chat is still open.
                if (!refreshAgain) break
                if (state.value.open?.chatId != chatId) break
                refreshAgain = false
                result = service.messages(chatId)
            }
        }
    }

    // Follows the open chat: refreshes it on realtime updates, and once those end or fail,
    // polls every [pollMs] while the same account and chat stay open.
    suspend fun followConversation(pollMs: Long = 10_000L) {
        // Account and chat are captured once, so switching chats ends this call rather than
        // retargeting it.
        val owner = account ?: return
        val chatId = state.value.open?.chatId ?: return
        try {
            // Only Ready and Changed events refresh, and the stream ends once the account or open
            // chat changes.
            service.updates(chatId)
                .takeWhile { isFollowingConversation(owner, chatId) }
                .collect { event -> if (event == LocalChatUpdate.Ready || event == LocalChatUpdate.Changed) refreshConversation() }
        } catch (error: CancellationException) {
            // Rethrown so cancelling the caller does not fall through into polling.
            throw error
        } catch (e: Exception) {
            // Updates unavailable: fall back to polling.
        }
        // Stops after closing or switching the chat. The check after the delay prevents a stale
        // refresh.
        while (isFollowingConversation(owner, chatId)) {
            delay(pollMs)
            if (isFollowingConversation(owner, chatId)) refreshConversation()
        }
    }

    private fun isFollowingConversation(owner: Account?, chatId: String): Boolean =
        account == owner && state.value.open?.chatId == chatId

    // Marks a message read once per id while its chat is open; a success clears the chat's
    // unread count in the list, a failure lets the same id be retried.
    private suspend fun markRead(chatId: String, newestId: String) {
        // The same id is never sent twice in a row.
        if (lastMarkedRead == newestId) return
        // Skipped when another chat is open by the time the page arrives.
        if (state.value.open?.chatId != chatId) return
        // Recorded before the call so a pass that overlaps this call does not repeat it.
        lastMarkedRead = newestId
        val owner = account
        val result = service.markRead(chatId, newestId)
        // The list's unread count is cleared only when the call succeeded and the account is
        // unchanged. Otherwise the id is released for a retry.
        if (result.isSuccess && account == owner) {
            mutableState.value = state.value.copy(
                chats = state.value.chats.map { chat ->
                    if (chat.id == chatId) chat.copy(unreadCount = 0) else chat
                },
            )
        } else if (lastMarkedRead == newestId) {
            // Unless a newer id replaced it meanwhile, the failed id stays retryable.
            lastMarkedRead = null
        }
    }

    /**
     * Uses the first held message's timestamp as the cursor. Does nothing without a chat, a
     * timestamp, more history, or while an older load is running. This job is not stored, so
     * closeJobs does not cancel it, and update drops its result if another chat is now open.
     */
    fun loadOlder() {
        val owner = account ?: return
        val open = state.value.open ?: return
        val chatId = open.chatId ?: return
        val before = open.messages.firstOrNull()?.createdAtMs ?: return
        if (!open.hasMore || open.loadingOlder) return
        update(chatId) { it.copy(loadingOlder = true, error = null) }
        scope.launch {
            val result = service.messages(chatId, before)
            if (account != owner) return@launch
            update(chatId) { current ->
                result.fold(
                    onSuccess = { page ->
                        val older = page.messages.filter { incoming ->
                            current.messages.none { existing -> existing.id == incoming.id }
                        }
                        current.copy(
                            messages = older + current.messages,
                            members = current.members + page.members.associateBy { it.id },
                            hasMore = page.hasMore,
                            loadingOlder = false,
                        )
                    },
                    onFailure = { error ->
                        current.copy(loadingOlder = false, error = error.toSocialError())
                    },
                )
            }
        }
    }

    /**
     * The trimmed draft is sent. Nothing happens while a send runs, for empty text, or when the
     * quote points to a deleted message.
     */
    fun send() {
        val owner = account ?: return
        val open = state.value.open ?: return
        val text = open.draft.trim()
        if (open.sending) return
        if (text.isEmpty()) return
        // A quote whose original was deleted cannot be sent.
        if (open.replying?.deleted == true) return
        // A retry after a failure reuses the id stored on the first attempt, while a changed draft
        // or quote clears it and gets a fresh UUID.
        val messageId = open.pendingMessageId ?: UUID.randomUUID().toString()
        val friendId = open.friend?.id
        val chatId = open.chatId
        // There must be either a chat to post to or a friend to start one with.
        if (chatId == null && friendId == null) return
        mutableState.value = state.value.copy(
            open = open.copy(sending = true, error = null, pendingMessageId = messageId),
        )
        sendJob = scope.launch {
            // The quote comes from the snapshot taken at send time, not from later state.
            val replyToId = open.replying?.id
            // An existing chat gets the message id and quote. Without a chat, startChat is called
            // with the friend and the text only.
            val result = chatId?.let { service.send(it, text, messageId, replyToId = replyToId) }
                ?: service.startChat(checkNotNull(friendId), text)
            if (account != owner) return@launch
            val current = state.value.open
            // The result is dropped if the conversation was closed or replaced; isSameAs still
            // matches a direct chat whose id was filled in meanwhile.
            if (current == null || !current.isSameAs(open)) return@launch
            result.fold(
                onSuccess = {
                    mutableState.value = state.value.copy(
                        open = current.copy(draft = "", sending = false, pendingMessageId = null, replying = null),
                    )
                    refreshConversation()
                    refresh()
                },
                onFailure = { error ->
                    mutableState.value = state.value.copy(
                        open = current.copy(sending = false, error = error.toSocialError()),
                    )
                },
            )
        }
    }

    /**
     * Goes through sendMedia, so it needs a started chat and refuses a deleted quote. prepare is
     * only passed on and runs inside the send job.
     */
    fun sendPhoto(prepare: suspend () -> LocalBoardPhoto?) {
        sendMedia { chatId, replyToId -> sendPhoto(chatId, replyToId) { checkNotNull(prepare()) } }
    }

    /**
     * Same path and guards as sendPhoto, with the current quote's id passed along.
     */
    fun sendGif(gif: LocalGif) {
        sendMedia { chatId, replyToId -> service.sendGif(chatId, gif, replyToId = replyToId) }
    }

    // One tap toggles one reaction: the local patch lands first, and a failure reloads the
    // conversation from the server.
    fun toggleReaction(messageId: String, emoji: String? = null, customReaction: String? = null) {
        // Needs a bound account and a started chat.
        val owner = account ?: return
        val open = state.value.open ?: return
        val chatId = open.chatId ?: return
        // Exactly one of emoji and customReaction names the reaction.
        if ((emoji == null) == (customReaction == null) || open.reacting != null) return
        val reactingKey = messageId
        // The message must be loaded, since the local patch starts from it.
        val current = open.messages.firstOrNull { it.id == messageId } ?: return
        val ownerUid = owner.uid
        // Without a uid, skip the local patch but still send the toggle.
        val optimistic = ownerUid?.let { uid ->
            current.copy(reactions = current.reactions.toggled(uid, owner, emoji, customReaction))
        }
        // One update sets the in-flight marker and swaps in the patched message; without a patch
        // the messages are unchanged.
        update(chatId) { open ->
            open.copy(
                reacting = reactingKey,
                error = null,
                messages = optimistic?.let { patched ->
                    open.messages.map { message -> if (message.id == messageId) patched else message }
                } ?: open.messages,
            )
        }
        reactionJob = scope.launch {
            // The server call identifies the message only by its id.
            val result = service.toggleReaction(messageId, emoji, customReaction)
            if (account != owner) return@launch
            // The marker is cleared even if another chat is now open, because update then ignores
            // it.
            update(chatId) { it.copy(reacting = null) }
            // A reload undoes the local patch after a failure, and shows the server's result when
            // no patch was made.
            if (result.isFailure || optimistic == null) refreshConversation()
            // The error is written after the reload was requested, so it reaches state before that
            // reload clears it.
            result.exceptionOrNull()?.let { error -> update(chatId) { it.copy(error = error.toSocialError()) } }
        }
    }

    // Removes the first own row of the tapped variant, or adds one.
    private fun List<LocalChatReaction>.toggled(
        uid: String,
        owner: Account,
        emoji: String?,
        customReaction: String?,
    ): List<LocalChatReaction> {
        // Matches only a row with no position whose creator, emoji and custom reaction all equal
        // this tap's.
        val mine = indexOfFirst { reaction ->
            reaction.creatorId == uid &&
                reaction.position == null &&
                reaction.emoji == emoji &&
                reaction.customReaction == customReaction
        }
        // Removes exactly that one row, keeping any other duplicates.
        if (mine >= 0) return filterIndexed { index, _ -> index != mine }
        // The name falls back to the username. For a custom reaction, the image URL is copied from
        // any existing row with the same value; if no row has it, the URL is null.
        return this + LocalChatReaction(
            creatorId = uid,
            creatorName = owner.displayName ?: owner.username,
            emoji = emoji,
            customReaction = customReaction,
            imageUrl = customReaction?.let { url -> firstOrNull { it.customReaction == url }?.imageUrl },
        )
    }

    // GIF search for the open chat; a result arriving after the chat changed is dropped.
    suspend fun gifs(query: String, sticker: Boolean, offset: Int = 0): Result<List<LocalGif>> {
        // Each precondition fails with its own IllegalStateException instead of searching.
        val owner = account ?: return Result.failure(IllegalStateException("Signed out"))
        val chatId = state.value.open?.chatId ?: return Result.failure(IllegalStateException("No chat"))
        val search = gifSearch ?: return Result.failure(IllegalStateException("No GIF search"))
        val result = search(query, sticker, offset)
        // Checked after the search, since the account or open chat may have changed while it ran.
        if (account != owner || state.value.open?.chatId != chatId) {
            return Result.failure(IllegalStateException("Chat changed"))
        }
        return result
    }

    // Sends a media message in the open chat, quoting the current reply if any.
    private fun sendMedia(action: suspend (chatId: String, replyToId: String?) -> Result<Unit>) {
        val owner = account ?: return
        val open = state.value.open ?: return
        val chatId = open.chatId ?: return
        // Shares the sending flag with text sends, so only one send of either kind runs at a time.
        if (open.sending) return
        if (open.replying?.deleted == true) return
        // Unlike send, this sets no pendingMessageId.
        mutableState.value = state.value.copy(open = open.copy(sending = true, error = null))
        sendJob = scope.launch {
            // The quote comes from the snapshot taken when the send started.
            val result = action(chatId, open.replying?.id)
            if (account != owner) return@launch
            update(chatId) { current ->
                result.fold(
                    // The quote is used up; a failed text's id stays unless this send quoted.
                    onSuccess = {
                        current.copy(
                            sending = false, replying = null,
                            pendingMessageId = current.pendingMessageId.takeIf { open.replying == null },
                        )
                    },
                    onFailure = { error -> current.copy(sending = false, error = error.toSocialError()) },
                )
            }
            // Only a successful send reloads the conversation and the list.
            if (result.isSuccess) {
                refreshConversation()
                refresh()
            }
        }
    }

    /**
     * Does nothing when signed out. The previous conversation's jobs are cancelled before it is
     * replaced, and loading then starts, which does nothing for a chat not started yet.
     */
    private fun show(conversation: Conversation) {
        if (account == null) return
        closeJobs()
        mutableState.value = state.value.copy(open = conversation)
        refreshConversation()
    }

    /**
     * The list job is left running. Clearing the fields makes refreshConversation see no active
     * job and start afresh.
     */
    internal fun closeJobs() {
        conversationJob?.cancel()
        sendJob?.cancel()
        groupJob?.cancel()
        reactionJob?.cancel()
        editJob?.cancel()
        originalJob?.cancel()
        conversationJob = null
        sendJob = null
        groupJob = null
        reactionJob = null
        editJob = null
        originalJob = null
    }

    /**
     * Late results for a conversation go through here, and are dropped when no conversation is
     * open or the open one has a different chatId. A direct chat not started yet never matches.
     */
    private fun update(
        chatId: String,
        change: (Conversation) -> Conversation,
    ) {
        val open = state.value.open ?: return
        if (open.chatId != chatId) return
        mutableState.value = state.value.copy(open = change(open))
    }

    /**
     * Applies only to groups, and only when the page carried group data. The member count is kept
     * at least 1, and a missing role keeps the old one.
     */
    private fun Conversation.withGroup(group: LocalChatGroup?): Conversation =
        if (group == null || !isGroup) {
            this
        } else {
            copy(
                title = group.title,
                memberCount = group.memberCount.coerceAtLeast(1),
                groupId = group.groupId,
                role = group.role ?: role,
            )
        }
}
