/*
 * Maps social service failures to error categories and keeps per-account friend state in a
 * StateFlow. bind resets the state and cancels outstanding jobs whenever the account changes. Each
 * launched job captures the account it started for and drops its result if another account was
 * bound in the meantime. Friend actions reload the list when they finish.
 */
package fm.here.core.features.social

import fm.here.api.features.social.service.LocalChatUpdate
import fm.here.api.features.social.service.LocalFriends
import fm.here.api.features.social.service.LocalPerson
import fm.here.api.features.social.service.LocalSocialHttpException
import fm.here.api.features.social.service.LocalSocialService
import fm.here.core.features.auth.RevivedAccountManager.Account
import java.io.IOException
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
 * Cancellation is rethrown rather than mapped, so a cancelled coroutine stops instead of storing
 * an error. HTTP codes map in groups: for example, 409 becomes Rejected and 500 falls through to
 * Unavailable.
 */
fun Throwable.toSocialError(): RevivedSocialError {
  if (this is CancellationException) throw this
  return when (this) {
    is LocalSocialHttpException ->
      when (statusCode) {
        400, 409 -> RevivedSocialError.Rejected
        401, 403 -> RevivedSocialError.Unauthorized
        404 -> RevivedSocialError.NotFound
        429 -> RevivedSocialError.RateLimited
        else -> RevivedSocialError.Unavailable
      }
    is UnreadablePhotoException -> RevivedSocialError.UnreadablePhoto
    is IllegalArgumentException -> RevivedSocialError.Invalid
    is IOException -> RevivedSocialError.Network
    else -> RevivedSocialError.Unavailable
  }
}

// Holds the friend list, search and friend request state for the bound account.
class RevivedFriendsManager(
    private val service: LocalSocialService,
    private val scope: CoroutineScope,
) {
    /**
     * pending holds the user ids that have an action in flight. searchError is kept separate from
     * error, so search problems don't hide friend list failures.
     */
    data class State(
        val owner: Account? = null,
        val friends: LocalFriends? = null,
        val loading: Boolean = false,
        val error: RevivedSocialError? = null,
        val query: String = "",
        val results: List<LocalPerson>? = null,
        val searching: Boolean = false,
        val pending: Set<String> = emptySet(),
        val searchError: RevivedSocialError? = null,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()
    private var account: Account? = null
    private var loadJob: Job? = null
    private var searchJob: Job? = null
    private val actionJobs = mutableListOf<Job>()

    fun bind(account: Account?) {
        // Accounts are compared by equality, so binding an equal account keeps the current state
        // and jobs.
        if (this.account == account) return
        this.account = account
        loadJob?.cancel()
        searchJob?.cancel()
        actionJobs.forEach(Job::cancel)
        actionJobs.clear()
        // Late results from the cancelled jobs are still ignored by their own account checks, so
        // this fresh state holds only the owner.
        mutableState.value = State(owner = account)
        if (account != null) refresh()
    }

    fun refresh() = load(clearError = true)

    /**
     * Any earlier load is cancelled so that only the newest result is written. With clearError
     * false, an existing error stays visible during background reloads.
     */
    private fun load(clearError: Boolean) {
        val owner = account ?: return
        loadJob?.cancel()
        mutableState.value = state.value.copy(
            loading = true,
            error = if (clearError) null else state.value.error,
        )
        loadJob = scope.launch {
            val result = service.friends()
            if (account != owner) return@launch
            mutableState.value = result.fold(
                onSuccess = { state.value.copy(loading = false, friends = it) },
                onFailure = { state.value.copy(loading = false, error = it.toSocialError()) },
            )
        }
    }

    // Reloads on stream updates while the same account stays bound, then keeps polling.
    suspend fun followFriends(pollMs: Long = 30_000) {
        val owner = account ?: return
        try {
            service.friendUpdates()
                .takeWhile { account == owner }
                .collect {
                    // Only Ready and Changed updates trigger a reload; other update kinds are
                    // ignored.
                    if (it == LocalChatUpdate.Ready || it == LocalChatUpdate.Changed) {
                        load(clearError = false)
                    }
                }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // A failed update stream falls through to polling.
        }
        // Polling also follows a stream that completes normally, not only a failed one. With the
        // default interval, this reloads every 30 seconds until the account changes.
        while (account == owner) {
            delay(pollMs)
            if (account == owner) load(clearError = false)
        }
    }

    /**
     * Input is capped at 64 characters. Results and the search error are cleared only when the
     * trimmed query changes; for example, adding a trailing space keeps the existing results. Any
     * running search is cancelled either way.
     */
    fun editQuery(query: String) {
        searchJob?.cancel()
        val next = query.take(64)
        val clears = next.trim() != state.value.query.trim()
        mutableState.value = state.value.copy(
            query = next,
            results = if (clears) null else state.value.results,
            searching = false,
            searchError = if (clears) null else state.value.searchError,
        )
    }

    fun search() {
        val owner = account ?: return
        val query = state.value.query.trim()
        // A query shorter than two characters after trimming, such as " a ", is marked Invalid
        // without calling the service.
        if (query.length < 2) {
            mutableState.value = state.value.copy(searchError = RevivedSocialError.Invalid)
            return
        }
        searchJob?.cancel()
        mutableState.value = state.value.copy(searching = true, searchError = null)
        searchJob = scope.launch {
            val result = service.search(query)
            // The result is dropped if the account changed or the trimmed query was edited after
            // the search started.
            if (account != owner || state.value.query.trim() != query) return@launch
            mutableState.value = result.fold(
                onSuccess = { state.value.copy(searching = false, results = it) },
                onFailure = {
                    state.value.copy(
                        searching = false,
                        results = null,
                        searchError = it.toSocialError(),
                    )
                },
            )
        }
    }

    fun request(userId: String) = act(userId) { service.requestFriend(userId) }

    fun answer(userId: String, accept: Boolean) =
        act(userId) { service.answerRequest(userId, accept) }

    fun remove(userId: String) = act(userId) { service.removeFriend(userId) }

    private fun act(userId: String, action: suspend () -> Result<Unit>) {
        val owner = account ?: return
        // A second action for a user who already has one pending is ignored, so a double tap sends
        // one request.
        if (state.value.pending.contains(userId)) return
        mutableState.value = state.value.copy(
            pending = state.value.pending + userId,
            error = null,
        )
        val job = scope.launch {
            val result = try {
                action()
            } finally {
                // The finally block clears the pending id even when the action throws or is
                // cancelled, but only while the same account is still bound.
                if (account == owner) {
                    mutableState.value = state.value.copy(pending = state.value.pending - userId)
                }
            }
            if (account != owner) return@launch
            val failure = result.exceptionOrNull()
            if (failure != null) {
                mutableState.value = state.value.copy(error = failure.toSocialError())
            }
            // The list is reloaded after both success and failure, and the reload keeps any error
            // that was just set.
            load(clearError = false)
        }
        actionJobs += job
        job.invokeOnCompletion { actionJobs.remove(job) }
    }
}
