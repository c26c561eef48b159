/*
 * Holds the signed-in account's profile, its theme list and one viewed profile of another user,
 * each exposed through its own state flow. Profile writes go through perform, which launches on
 * the given scope and runs one operation at a time. Each operation records the account it started
 * for and drops its result if bind has switched accounts meanwhile. bind must be called with an
 * account before the other calls do anything; binding a different account cancels all jobs and
 * resets every state.
 */
package fm.here.core.features.auth

import fm.here.api.features.profile.data.ProfileThemeOption
import fm.here.api.features.profile.service.LocalProfile
import fm.here.api.features.profile.service.LocalProfileHttpException
import fm.here.api.features.profile.service.LocalProfileService
import fm.here.core.features.profile.data.Mood
import fm.here.core.features.profile.data.toApi
import fm.here.core.features.profile.data.toCore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Local profile state for the bound account. Observers read [state] and ask this
 * manager to read, write, or upload platform-provided avatar bytes.
 */
class RevivedProfileManager(
    private val service: LocalProfileService,
    private val scope: CoroutineScope,
) {
    /**
     * owner is the account this state belongs to, so observers can tell a reset from a stale
     * value; busy stays true from the start of an operation until its result is applied.
     */
    data class State(
        val profile: LocalProfile? = null,
        val busy: Boolean = false,
        val error: Error? = null,
        val owner: RevivedAccountManager.Account? = null,
        /** Increases each time a profile operation finishes for the bound account. */
        val completed: Int = 0,
    )

    /**
     * options stays null until a load succeeds, and failed marks the last attempt as failed;
     * selectingId is the theme being saved, so its choice can show as pending.
     */
    data class Themes(
        val options: List<ProfileThemeOption>? = null,
        val loading: Boolean = false,
        val failed: Boolean = false,
        val selectingId: String? = null,
    )

    /** Another user's profile, held separately from the signed-in profile. */
    data class Viewed(
        val userId: String,
        val profile: LocalProfile? = null,
        val loading: Boolean = false,
        val error: Error? = null,
    )

    /**
     * Failures from the service are mapped into these values by toProfileError at the end of the
     * file.
     */
    enum class Error { Invalid, Unauthorized, NotFound, TooLarge, Unsupported, RateLimited, Unavailable }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()
    private val mutableThemes = MutableStateFlow(Themes())
    val themes: StateFlow<Themes> = mutableThemes.asStateFlow()
    private val mutableViewed = MutableStateFlow<Viewed?>(null)
    val viewed: StateFlow<Viewed?> = mutableViewed.asStateFlow()
    /**
     * The account that in-flight jobs compare against; a job whose captured owner no longer equals
     * this value discards its result.
     */
    private var account: RevivedAccountManager.Account? = null
    private var job: Job? = null
    private var themesJob: Job? = null
    private var viewJob: Job? = null

    /**
     * Binding the same account again is a no-op, so it neither reloads nor clears the state.
     */
    fun bind(account: RevivedAccountManager.Account?) {
        if (this.account == account) return
        this.account = account
        // Cancelled profile jobs still run their finally blocks, but the owner check there stops
        // them from touching the new account's state.
        job?.cancel()
        close()
        themesJob?.cancel()
        mutableThemes.value = Themes()
        mutableState.value = State(owner = account)
        if (account != null) refresh()
    }

    fun refresh() {
        perform { service.read().getOrThrow() }
    }

    fun save(displayName: String, bio: String) {
        val current = state.value.profile ?: return
        val name = displayName.trim()
        val about = bio.trim()
        if (state.value.busy) return
        // Limits apply after trimming: the name must be 1 to 130 characters and the bio at most
        // 100, so a name of only spaces is rejected as Invalid.
        if (name.isEmpty() || name.length > 130 || about.length > 100) {
            mutableState.value = state.value.copy(error = Error.Invalid)
            return
        }
        // A null field tells update to leave that field alone; a missing stored value counts as
        // empty, so clearing an already empty bio sends nothing.
        val changedName = name.takeIf { it != (current.displayName ?: "") }
        val changedBio = about.takeIf { it != (current.bio ?: "") }
        if (changedName == null && changedBio == null) return
        perform { service.update(changedName, changedBio).getOrThrow() }
    }

    suspend fun checkUsername(username: String): Result<String?> = service.checkUsername(username)

    fun saveUsername(username: String) {
        val current = state.value.profile ?: return
        // Usernames are trimmed and lowercased before comparing, so "  Alice" equals a stored
        // "alice" and no request is made.
        val normal = username.trim().lowercase()
        if (normal == current.username) return
        perform { service.updateUsername(normal).getOrThrow() }
    }

    fun loadThemes() {
        val owner = account ?: return
        val current = themes.value
        // Themes load at most once per account; after a failure options stay null, so a later call
        // tries again.
        if (current.options != null || current.loading) return
        mutableThemes.value = current.copy(loading = true, failed = false)
        themesJob = scope.launch {
            val result = service.themes()
            // A result that arrives after an account switch is dropped, because bind has already
            // reset the themes.
            if (account != owner) return@launch
            mutableThemes.value = themes.value.copy(
                options = result.getOrNull(),
                loading = false,
                failed = result.isFailure,
            )
        }
    }

    fun saveTheme(option: ProfileThemeOption) {
        val owner = account ?: return
        if (state.value.busy || state.value.profile == null || state.value.profile?.theme?.id == option.id) return
        mutableThemes.value = themes.value.copy(selectingId = option.id)
        perform {
            try {
                service.updateTheme(option).getOrThrow()
            } finally {
                if (account == owner) {
                    mutableThemes.value = themes.value.copy(selectingId = null)
                }
            }
        }
    }

    fun saveMood(mood: Mood?) {
        val current = state.value.profile ?: return
        // Trimmed empty text turns the mood into null, which clears the stored mood; a null mood
        // also matches a profile that has no mood, so nothing is sent.
        val normal = mood?.copy(text = mood.text.trim())?.takeIf { it.text.isNotEmpty() }
        if (normal == current.mood?.toCore()) return
        if (normal != null && normal.text.length > 50) {
            mutableState.value = state.value.copy(error = Error.Invalid)
            return
        }
        perform { service.updateMood(normal?.toApi()).getOrThrow() }
    }

    /**
     * prepare runs inside the launched job, so a failure while producing the bytes is reported as
     * an error like any failed upload.
     */
    fun uploadAvatar(prepare: suspend () -> ByteArray) {
        perform { service.uploadAvatar(prepare()).getOrThrow() }
    }

    /**
     * A call made while unbound or busy is ignored, not queued.
     */
    private fun perform(action: suspend () -> LocalProfile) {
        val owner = account ?: return
        if (state.value.busy) return
        mutableState.value = state.value.copy(busy = true, error = null)
        job = scope.launch {
            try {
                val profile = action()
                if (account != owner) return@launch
                mutableState.value = state.value.copy(profile = profile, error = null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (account == owner) mutableState.value = state.value.copy(error = e.toProfileError())
            } finally {
                // completed goes up after every finished operation, whether or not it succeeded,
                // so a watcher can detect that a request has finished.
                if (account == owner) {
                    mutableState.value = state.value.copy(
                        busy = false,
                        completed = state.value.completed + 1,
                    )
                }
            }
        }
    }

    /** Loads another user's profile, replacing the previous view. */
    fun view(userId: String) {
        val owner = account ?: return
        viewJob?.cancel()
        // Viewing the signed-in user's own id produces an empty view with no request.
        if (userId == owner.uid) {
            mutableViewed.value = Viewed(userId)
            return
        }
        mutableViewed.value = Viewed(userId, loading = true)
        viewJob = scope.launch {
            val result = service.readUser(userId)
            // The result is dropped if another user was opened or the view was closed while it
            // loaded.
            if (account != owner || viewed.value?.userId != userId) return@launch
            mutableViewed.value = result.fold(
                onSuccess = { Viewed(userId, profile = it) },
                onFailure = { Viewed(userId, error = it.toProfileError()) },
            )
        }
    }

    fun close() {
        viewJob?.cancel()
        mutableViewed.value = null
    }
}

/**
 * Maps HTTP statuses to errors, for example 403 becomes Unauthorized and 500 falls through to
 * Unavailable; an IllegalArgumentException counts as Invalid.
 */
private fun Throwable.toProfileError(): RevivedProfileManager.Error {
    return when (this) {
        is LocalProfileHttpException -> when (statusCode) {
            400 -> RevivedProfileManager.Error.Invalid
            401, 403 -> RevivedProfileManager.Error.Unauthorized
            404 -> RevivedProfileManager.Error.NotFound
            413 -> RevivedProfileManager.Error.TooLarge
            415 -> RevivedProfileManager.Error.Unsupported
            429 -> RevivedProfileManager.Error.RateLimited
            else -> RevivedProfileManager.Error.Unavailable
        }

        is IllegalArgumentException -> RevivedProfileManager.Error.Invalid
        else -> RevivedProfileManager.Error.Unavailable
    }
}
