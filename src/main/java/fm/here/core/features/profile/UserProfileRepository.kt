/*
 * Serves the signed-in user's profile and other users' profiles to the app. It sends edits,
 * uploads, username checks, searches, theme fetches and user-card changes to ProfileService,
 * converting api types to core types and logging failures. Profile reads go through observe, which
 * gets one StateFlow per user id from the profileStateFlows map. resolve reads the current values
 * of those same flows before it calls the service. Profile writes and uploads switch to the
 * repository's coroutineScope context, and a successful card create or delete is followed by a
 * profile refetch so observers see the change.
 */
package fm.here.core.features.profile

import android.net.Uri
import android.util.Log
import androidx.compose.ui.graphics.Color
import fm.here.api.features.profile.data.UserProfileUpdate
import fm.here.api.features.profile.data.ValidateUsernameException
import fm.here.api.features.profile.service.ProfileService
import fm.here.base.coroutines.combineStates
import fm.here.base.data.AppVersion
import fm.here.base.data.ResultOrError
import fm.here.base.data.ResultWithError
import fm.here.base.data.fold
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.Emoji
import fm.here.core.data.FontSize
import fm.here.core.data.ImageData
import fm.here.core.data.MessageStyle
import fm.here.core.data.UpdatableField
import fm.here.core.data.UserSummary
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.core.data.toImmutableList
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.data.Mood
import fm.here.core.features.profile.data.ProfileThemeOption
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import fm.here.core.features.profile.data.UserSearchError
import fm.here.core.features.profile.data.Username
import fm.here.core.features.profile.data.ValidateUsernameError
import fm.here.core.features.profile.data.toCore
import fm.here.core.features.profile.data.toUserProfileError
import fm.here.core.util.getStateFlow
import fm.here.base.coroutines.mapResultOrErrorToResultWithError
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.toPersistentList
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * userId is the signed-in user. Every write, upload and post-card refetch targets it, while
 * observe and resolve can address any user.
 */
class UserProfileRepository internal constructor(
    private val coroutineScope: CoroutineScope,
    private val onlineStatusRepository: OnlineStatusRepository,
    internal val profileService: ProfileService,
    internal val userId: UserId,
) {
    /**
     * Holds one profile flow per user id, filled by observe through getStateFlow. resolve scans
     * the current values stored here, so it can only find users that have already been observed.
     */
    private val profileStateFlows = mutableMapOf<UserId, StateFlow<ResultWithError<UserProfile, UserProfileError>>>()

    fun observe(): StateFlow<ResultWithError<UserProfile, UserProfileError>> {
        // Uses the repository's own userId, so this is the signed-in user's profile.
        return observe(userId)
    }

    fun observe(userId: UserId): StateFlow<ResultWithError<UserProfile, UserProfileError>> {
        // The lambda supplies the source stream: the service's profile flow, with each profile
        // mapped to a core UserProfile and each error to a UserProfileError. The scope and the
        // 5000L value are passed straight to getStateFlow together with the id.
        return profileStateFlows.getStateFlow(coroutineScope, userId, 5000L) {
            profileService.observe(userId)
                .mapResultOrErrorToResultWithError(
                    { profile -> profile.toCore() },
                    { error -> error.toUserProfileError() },
                )
        }
    }

    fun observe(userIds: Set<UserId>): StateFlow<ResultWithError<PersistentMap<UserId, UserProfile>, PersistentList<UserProfileError>>> {
        val stateFlows = userIds.map {
            observe(it)
        }

        // Every id's state adds its profile, keyed by that profile's id, and its error to a list.
        // A state holding both adds to both. For example, three ids with two loaded profiles and
        // one failure give a map of 2 entries and a list of 1 error.
        return combineStates(stateFlows) { results ->
            ResultWithError(
                results.mapNotNull { it.result }.associateBy { it.id }.toPersistentMap(),
                results.mapNotNull { it.error }.toPersistentList(),
            )
        }
    }

    suspend fun resolve(username: String): Result<UserId> {
        // Takes the first cached profile whose username matches exactly, case included. A hit
        // returns without any service call.
        val profileState = profileStateFlows.values.asSequence()
            .mapNotNull { it.value.result }
            .firstOrNull { it.username == username }
        if (profileState != null) {
            return Result.success(profileState.id)
        }

        // Falls back to the service only on a cache miss, and logs a failure before returning it
        // unchanged.
        return profileService.resolve(username)
            .onFailure { e ->
                log.e("Failed to resolve: ${e.message}")
            }
    }

    /**
     * Each field defaults to ignore, so only the fields a caller passes are sent. Fields whose
     * values need converting get a mapper inside toApi. The service Result is returned after a
     * failure is logged.
     */
    suspend fun update(
        defaultColor: UpdatableField<Color> = UpdatableField.ignore(),
        displayName: UpdatableField<String?> = UpdatableField.ignore(),
        username: UpdatableField<String> = UpdatableField.ignore(),
        bio: UpdatableField<String> = UpdatableField.ignore(),
        pronouns: UpdatableField<String> = UpdatableField.ignore(),
        avatar: UpdatableField<ImageData> = UpdatableField.ignore(),
        background: UpdatableField<ImageData> = UpdatableField.ignore(),
        notificationToken: UpdatableField<String?> = UpdatableField.ignore(),
        recentReactions: UpdatableField<List<Emoji>> = UpdatableField.ignore(),
        fontColor: UpdatableField<Color> = UpdatableField.ignore(),
        fontFamily: UpdatableField<String> = UpdatableField.ignore(),
        fontSize: UpdatableField<FontSize> = UpdatableField.ignore(),
        messageColor: UpdatableField<Color> = UpdatableField.ignore(),
        firstAppVersion: UpdatableField<AppVersion> = UpdatableField.ignore(),
        lobbyBackground: UpdatableField<ImageData> = UpdatableField.ignore(),
    ): Result<Unit> = withContext(coroutineScope.coroutineContext) {
        profileService.update(
            userId = userId,
            update = UserProfileUpdate(
                defaultColor = defaultColor.toApi { fmColor -> fmColor.toApi() },
                displayName = displayName.toApi(),
                username = username.toApi(),
                bio = bio.toApi(),
                pronouns = pronouns.toApi(),
                avatar = avatar.toApi { avatar -> avatar.toApi() },
                background = background.toApi { background -> background.toApi() },
                notificationToken = notificationToken.toApi(),
                recentReactions = recentReactions.toApi { recentReactions -> recentReactions.map { emoji -> emoji.toApi() } },
                fontColor = fontColor.toApi { color -> color.toApi() },
                fontFamily = fontFamily.toApi(),
                fontSize = fontSize.toApi { size -> size.toApi() },
                messageColor = messageColor.toApi { color -> color.toApi() },
                firstAppVersion = firstAppVersion.toApi(),
                lobbyBackground = lobbyBackground.toApi { background -> background.toApi() },
            ),
        ).onFailure { e ->
            log.e("Failed to update: ${e.message}")
        }
    }

    /**
     * A null part of the style becomes ignore, so it is left unchanged. content goes to fontColor
     * and background goes to messageColor. For example, a style with only fontSize set updates
     * fontSize alone.
     */
    suspend fun update(style: MessageStyle): Result<Unit> = withContext(coroutineScope.coroutineContext) {
        profileService.update(
            userId = userId,
            update = UserProfileUpdate(
                fontColor = (
                    style.content
                        ?.let { content -> UpdatableField.update(content.toApi()) }
                        ?: UpdatableField.ignore()
                    ).toApi(),
                fontFamily = (
                    style.fontFamily
                        ?.let { fontFamily -> UpdatableField.update(fontFamily) }
                        ?: UpdatableField.ignore()
                    ).toApi(),
                fontSize = (
                    style.fontSize
                        ?.let { size -> UpdatableField.update(size.toApi()) }
                        ?: UpdatableField.ignore()
                    ).toApi(),
                messageColor = (
                    style.background
                        ?.let { background -> UpdatableField.update(background.toApi()) }
                        ?: UpdatableField.ignore()
                    ).toApi(),
            ),
        ).onFailure { e ->
            log.e("Failed to update message style: ${e.message}")
        }
    }

    /**
     * The uploaded image comes back as core ImageData. A failure is returned without being logged,
     * which matches the two upload methods below.
     */
    suspend fun uploadAvatar(imageUri: Uri): Result<ImageData> = withContext(coroutineScope.coroutineContext) {
        profileService.uploadAvatar(userId, imageUri)
            .map { it.toCore() }
    }

    suspend fun uploadBackground(imageUri: Uri): Result<ImageData> = withContext(coroutineScope.coroutineContext) {
        profileService.uploadBackground(userId, imageUri)
            .map { it.toCore() }
    }

    suspend fun uploadLobbyBackground(imageUri: Uri): Result<ImageData> = withContext(coroutineScope.coroutineContext) {
        profileService.uploadLobbyBackground(userId, imageUri)
            .map { it.toCore() }
    }

    /**
     * Only Checking entries pass, so null, Unchanged, Valid and Invalid values are dropped. This lets
     * results fed back into the input not trigger another check.
     */
    fun validateUsername(input: Flow<Username?>): Flow<Username> {
        return input
            .filterIsInstance<Username.Checking>()
            .map { it.value }
            .debounce(100L)
            .map { username ->
                validateUsername(username).fold(
                    { Username.Valid(username) },
                    { error -> Username.Invalid(username, (error as? ValidateUsernameError.Invalid)?.message) },
                )
            }
    }

    suspend fun validateUsername(username: String): ResultOrError<Unit, ValidateUsernameError> {
        return profileService.validateUsername(username)
            .fold(
                {
                    log.i("Validated username '$username'")
                    ResultOrError.success(Unit)
                },
                { error ->
                    val priority = if (error is ValidateUsernameException.Unexpected) {
                        Log.ERROR
                    } else {
                        Log.WARN
                    }
                    log.log(
                        priority,
                        "Failed to validateUsername: ${error.message}",
                    )
                    // The api exception is converted to a core ValidateUsernameError for callers
                    // such as the flow overload above.
                    ResultOrError.failure(error.toCore())
                },
            )
    }

    suspend fun generateUsername(displayName: String): Username.Valid? {
        // Both failure and a missing value give null. A generated name is wrapped as
        // Username.Valid directly, without going through validateUsername.
        return profileService.generateUsername(displayName)
            .onSuccess { username ->
                log.i("Generated username: $username")
            }
            .onFailure { error ->
                log.e(
                    "Failed to generateUsername: ${error.message}",
                )
            }
            .getOrNull()
            ?.let(Username::Valid)
    }

    suspend fun search(query: String): ResultOrError<PersistentList<UserSummary>, UserSearchError> {
        return profileService.search(query)
            .fold(
                onSuccess = { searchResults ->
                    onlineStatusRepository.update(
                        searchResults.associate { searchResult ->
                            searchResult.id to searchResult.onlineStatus.toCore()
                        },
                    )
                    ResultOrError.success(
                        searchResults.map { it.toCore() }
                            .toImmutableList(),
                    )
                },
                onFailure = { e ->
                    log.e("Failed to search: ${e.message}")
                    ResultOrError.failure(UserSearchError())
                },
            )
    }

    suspend fun fetchThemes(): Result<PersistentList<ProfileThemeOption>> {
        return profileService.fetchThemes()
            .map { themes ->
                themes.mapNotNull { theme ->
                    theme.toCore()
                }.toImmutableList()
            }
            .onFailure { e ->
                log.e("Failed to fetch themes ${e.message}")
            }
    }

    suspend fun createUserCard(): Result<BoardId> {
        val result = profileService.createUserCard()
            .map { boardId -> boardId.toCore() }
            .onFailure { e ->
                log.e("Failed to create user card: ${e.message}")
            }
        // The refetch runs only after a successful create. Its own result is ignored, so the
        // returned value reflects the create alone.
        if (result.isSuccess) {
            // Refetch the profile after the card change
            profileService.fetch(userId)
        }
        return result
    }

    suspend fun deleteUserCard(cardId: BoardId): Result<Unit> {
        val result = profileService.deleteUserCard(cardId.toApi())
            .onFailure { e ->
                log.e("Failed to delete user card: ${e.message}")
            }
        // As in createUserCard, only a successful delete triggers the refetch, and the refetch
        // outcome does not change the returned result.
        if (result.isSuccess) {
            // Refetch the profile after the card change
            profileService.fetch(userId)
        }
        return result
    }

    companion object {
        /**
         * A getter, so each log call runs Timber.tag again. Timber applies the tag only to the
         * next log call.
         */
        internal val log get() = Timber.tag("UserProfileRepo")
    }
}
