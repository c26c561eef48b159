/*
 * Defines the contract for profile operations. Each one suspends and reports its outcome as a
 * Result. read takes no ID, while readUser takes one. checkUsernameValidation has a default built
 * on checkUsername. The companion holds size and length limits for avatar, bio, display name, mood
 * and username.
 */
package fm.here.api.features.profile.service

import fm.here.api.features.profile.data.Mood
import fm.here.api.features.profile.data.ProfileThemeOption

interface LocalProfileService {
    suspend fun checkUsername(
        username: String,
    ): Result<String?>

    /**
     * The String? from checkUsername goes into the LocalUsernameValidation constructor. A failure
     * passes through map unchanged.
     */
    suspend fun checkUsernameValidation(
        username: String,
    ): Result<LocalUsernameValidation> = checkUsername(
        username = username,
    ).map(::LocalUsernameValidation)

    suspend fun read(): Result<LocalProfile>

    suspend fun readUser(
        userId: String,
    ): Result<LocalProfile>

    suspend fun themes(): Result<List<ProfileThemeOption>>

    suspend fun update(
        displayName: String?,
        bio: String?,
    ): Result<LocalProfile>

    suspend fun updateMood(
        mood: Mood?,
    ): Result<LocalProfile>

    suspend fun updateTheme(
        option: ProfileThemeOption,
    ): Result<LocalProfile>

    suspend fun updateUsername(
        username: String,
    ): Result<LocalProfile>

    suspend fun uploadAvatar(
        jpeg: ByteArray,
    ): Result<LocalProfile>

    companion object {
        // 2 * 1024 * 1024 = 2,097,152 bytes.
        const val MAX_AVATAR_BYTES = 2 * 1024 * 1024
        const val MAX_BIO_LENGTH = 100
        const val MAX_DISPLAY_NAME_LENGTH = 130
        const val MAX_MOOD_LENGTH = 50
        const val MAX_USERNAME_LENGTH = 30
        const val MIN_USERNAME_LENGTH = 4
    }
}
