package fm.here.api.features.profile.service

import android.net.Uri
import fm.here.api.data.BoardId
import fm.here.api.data.ImageData
import fm.here.api.data.ImageSize
import fm.here.api.data.UserSummary
import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.profile.data.GenerateUsernameRequest
import fm.here.api.features.profile.data.ProfileThemeOption
import fm.here.api.features.profile.data.UpdateUserProfileRequest
import fm.here.api.features.profile.data.UserProfile
import fm.here.api.features.profile.data.UserProfileException
import fm.here.api.features.profile.data.UserProfileUpdate
import fm.here.api.features.profile.data.ValidateUsernameException
import fm.here.api.features.profile.data.ValidateUsernameRequest
import fm.here.api.features.profile.data.toValidateUsernameException
import fm.here.api.util.runRetrofitCatching
import fm.here.base.data.ResultOrError
import fm.here.base.data.UserId
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.CancellationException

/**
 * Business logic for user profiles. Composes [firebaseProfileService] (profile reads/writes,
 * username resolution), [firebaseStorageService] (image uploads) and [retrofitProfileService]
 * (backend-only endpoints like username validation/search and the card lifecycle).
 */
class ProfileService(
    private val firebaseProfileService: FirebaseProfileService,
    private val firebaseStorageService: FirebaseStorageService,
    private val retrofitProfileService: RetrofitProfileService,
) {

    // ── User profiles (Firebase) ─────────────────────────────────────────────────

    fun observe(userId: UserId): Flow<ResultOrError<UserProfile, UserProfileException>> =
        firebaseProfileService.observe(userId)

    /**
     * Two layers of result: the outer Result carries call failures, the inner ResultOrError
     * carries a UserProfileException, so callers must unwrap both.
     */
    suspend fun fetch(userId: UserId): Result<ResultOrError<UserProfile, UserProfileException>> =
        firebaseProfileService.fetch(userId)

    /** Resolves a username to a user id. */
    suspend fun resolve(username: String): Result<UserId> =
        firebaseProfileService.resolve(username)

    /**
     * Overload chosen by argument type: a UserProfileUpdate is written through Firebase, while an
     * UpdateUserProfileRequest goes to the backend below.
     */
    suspend fun update(userId: UserId, update: UserProfileUpdate): Result<Unit> =
        firebaseProfileService.update(userId, update)

    /** Updates profile via backend API. */
    suspend fun update(userId: UserId, request: UpdateUserProfileRequest): Result<Unit> =
        runRetrofitCatching { retrofitProfileService.update(userId.token, request) }

    // ── Image upload (Firebase Storage) ──────────────────────────────────────────

    /** Uploads under `users/{userId}/avatars`. Returns [ImageData] with the
     * download URL as both original and display. */
    suspend fun uploadAvatar(userId: UserId, imageUri: Uri): Result<ImageData> =
        firebaseStorageService.uploadImage(imageUri, size = ImageSize.Medium) {
            child("users").child(userId.token).child("avatars")
        }.map { imageInfo ->
            ImageData(false, imageInfo.url, imageInfo.url)
        }

    /** Uploads under `users/{userId}/profileBackgrounds` and returns its download URL. */
    suspend fun uploadBackground(userId: UserId, imageUri: Uri): Result<ImageData> =
        firebaseStorageService.uploadImage(imageUri, size = ImageSize.Large) {
            child("users").child(userId.token).child("profileBackgrounds")
        }.map { imageInfo ->
            ImageData(false, imageInfo.url, imageInfo.url)
        }

    /** Uploads under `users/{userId}/lobbyBackgrounds` and returns its download URL. */
    suspend fun uploadLobbyBackground(userId: UserId, imageUri: Uri): Result<ImageData> =
        firebaseStorageService.uploadImage(imageUri, size = ImageSize.Large) {
            child("users").child(userId.token).child("lobbyBackgrounds")
        }.map { imageInfo ->
            ImageData(false, imageInfo.url, imageInfo.url)
        }

    // ── Backend-only endpoints (Retrofit) ──────────────────────────────────

    /** Validates a username with the backend. */
    suspend fun validateUsername(username: String): ResultOrError<Unit, ValidateUsernameException> =
        runRetrofitCatching { retrofitProfileService.validateUsername(ValidateUsernameRequest(username)) }
            .fold(
                onSuccess = { ResultOrError.success(it) },
                onFailure = { error ->
                    ResultOrError.failure(
                        when (error) {
                            is ValidateUsernameException -> error
                            else -> error.toValidateUsernameException()
                        }
                    )
                }
            )

    /** Asks the backend for a username based on the user's display name, lowercased. */
    suspend fun generateUsername(displayName: String): Result<String> =
        runRetrofitCatching { retrofitProfileService.generateUsername(GenerateUsernameRequest(displayName)) }
            .mapCatching { response -> response.username.lowercase() }

    /** Searches users by [query]. A missing list becomes an empty one. */
    suspend fun search(query: String): Result<List<UserSummary>> =
        runRetrofitCatching { retrofitProfileService.search(query) }
            .mapCatching { response -> response.users.orEmpty() }

    /** Fetches the available profile themes. */
    suspend fun fetchThemes(): Result<List<ProfileThemeOption>> =
        runRetrofitCatching { retrofitProfileService.fetchThemes() }
            .mapCatching { response -> response.themes }

    // ── Card lifecycle via backend ────────────────────────────────────────

    /** Creates a user card via the backend. Returns its cardId. Timeouts become failures,
     * other cancellations are rethrown. */
    suspend fun createUserCard(): Result<BoardId> = try {
        // Only cardId is kept from the backend response.
        Result.success(retrofitProfileService.createUserCard().cardId)
    } catch (e: TimeoutCancellationException) {
        // Must stay above the CancellationException catch: TimeoutCancellationException is a
        // subclass of it, so swapping the order would rethrow timeouts instead of returning them
        // as failures.
        Result.failure(e)
    } catch (e: CancellationException) {
        // Rethrown so the caller's coroutine cancellation keeps propagating rather than being
        // turned into an ordinary failed Result.
        throw e
    } catch (e: Throwable) {
        // Every other throwable, including Errors, becomes a failure and is never thrown to the
        // caller.
        Result.failure(e)
    }

    /** Deletes a user card via the backend. Timeouts become failures, other cancellations
     * are rethrown. */
    suspend fun deleteUserCard(cardId: BoardId): Result<Unit> = try {
        // Any response body is discarded, so success only means this call returned without
        // throwing.
        retrofitProfileService.deleteUserCard(cardId.token)
        Result.success(Unit)
    } catch (e: TimeoutCancellationException) {
        // Same ordering rule as in createUserCard: this catch must come before
        // CancellationException, or timeouts would be rethrown.
        Result.failure(e)
    } catch (e: CancellationException) {
        // Cancellation of the calling coroutine propagates instead of being reported as a failed
        // delete.
        throw e
    } catch (e: Throwable) {
        // Every remaining throwable is returned as a failure.
        Result.failure(e)
    }
}
