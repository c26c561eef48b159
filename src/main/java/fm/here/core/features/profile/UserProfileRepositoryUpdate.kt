/*
 * Applies a partial profile change for the current userId through profileService, using up to two
 * requests. Each argument is an UpdatableField, and Ignore leaves it out. Mood and profileTheme
 * form a ProfilePatch, and the other fifteen fields form a UserProfileUpdate. The patch is sent
 * first, and a failure there returns at once. When every argument is Ignore, no request is sent
 * and success is returned.
 */
package fm.here.core.features.profile

import androidx.compose.ui.graphics.Color
import fm.here.api.features.profile.data.UpdateUserProfileRequest
import fm.here.api.features.profile.data.UserProfileUpdate
import fm.here.base.data.AppVersion
import fm.here.core.data.Emoji
import fm.here.core.data.FontSize
import fm.here.core.data.ImageData
import fm.here.core.data.UpdatableField
import fm.here.core.data.toApi
import fm.here.core.features.profile.data.Mood
import fm.here.core.features.profile.data.ProfileThemeOption
import fm.here.core.features.profile.data.toApi
import fm.here.core.features.profile.data.toUpdate

/**
 * Every default is Ignore, so a caller names only the fields that change; for example, passing
 * only bio skips the first block and sends just the UserProfileUpdate.
 */
suspend fun UserProfileRepository.update(
    mood: UpdatableField<Mood?> = UpdatableField.Ignore,
    profileTheme: UpdatableField<ProfileThemeOption> = UpdatableField.Ignore,
    defaultColor: UpdatableField<Color> = UpdatableField.Ignore,
    displayName: UpdatableField<String> = UpdatableField.Ignore,
    username: UpdatableField<String> = UpdatableField.Ignore,
    bio: UpdatableField<String> = UpdatableField.Ignore,
    pronouns: UpdatableField<String> = UpdatableField.Ignore,
    avatar: UpdatableField<ImageData> = UpdatableField.Ignore,
    background: UpdatableField<ImageData> = UpdatableField.Ignore,
    notificationToken: UpdatableField<String> = UpdatableField.Ignore,
    recentReactions: UpdatableField<List<Emoji>> = UpdatableField.Ignore,
    fontColor: UpdatableField<Color> = UpdatableField.Ignore,
    fontFamily: UpdatableField<String> = UpdatableField.Ignore,
    fontSize: UpdatableField<FontSize> = UpdatableField.Ignore,
    messageColor: UpdatableField<Color> = UpdatableField.Ignore,
    firstAppVersion: UpdatableField<AppVersion> = UpdatableField.Ignore,
    lobbyBackground: UpdatableField<ImageData> = UpdatableField.Ignore
): Result<Unit> {
    // Mood and profile theme go through a separate request; on success the profile is fetched again.
    if (mood !is UpdatableField.Ignore || profileTheme !is UpdatableField.Ignore) {
        // Mood is nullable, so it?.toApi() passes a null mood through as null, while the theme is
        // converted with toUpdate.
        val request = UpdateUserProfileRequest(
            UpdateUserProfileRequest.ProfilePatch(
                mood = mood.toApi { it?.toApi() },
                profileTheme = profileTheme.toApi { it.toUpdate() },
            ),
        )

        // The fetch result is discarded, so the returned Result depends only on the update call.
        profileService
            .update(userId, request)
            .onSuccess { profileService.fetch(userId) }
            .onFailure { throwable ->
                UserProfileRepository.log.w(throwable)
                UserProfileRepository.log.e("Failed to update: ${throwable.message}")
                // This return leaves update itself, not just the lambda, so a failed patch also
                // prevents the UserProfileUpdate below.
                return Result.failure(throwable)
            }

    }
    // A single non-Ignore field is enough to send this request, and all fifteen fields then go
    // into it.
    if (defaultColor !is UpdatableField.Ignore
        || displayName !is UpdatableField.Ignore
        || username !is UpdatableField.Ignore
        || bio !is UpdatableField.Ignore
        || pronouns !is UpdatableField.Ignore
        || avatar !is UpdatableField.Ignore
        || background !is UpdatableField.Ignore
        || notificationToken !is UpdatableField.Ignore
        || recentReactions !is UpdatableField.Ignore
        || fontColor !is UpdatableField.Ignore
        || fontFamily !is UpdatableField.Ignore
        || fontSize !is UpdatableField.Ignore
        || messageColor !is UpdatableField.Ignore
        || firstAppVersion !is UpdatableField.Ignore
        || lobbyBackground !is UpdatableField.Ignore) {
        // String and AppVersion fields use toApi() without a mapper, while colors, images, the
        // emoji list and font size get a lambda that converts each value.
        val request = UserProfileUpdate(
            defaultColor = defaultColor.toApi { it.toApi() },
            displayName = displayName.toApi(),
            username = username.toApi(),
            bio = bio.toApi(),
            pronouns = pronouns.toApi(),
            avatar = avatar.toApi { it.toApi() },
            background = background.toApi { it.toApi() },
            notificationToken = notificationToken.toApi(),
            recentReactions = recentReactions.toApi { it.toApi() },
            fontColor = fontColor.toApi { it.toApi() },
            fontFamily = fontFamily.toApi(),
            fontSize = fontSize.toApi { it.toApi() },
            messageColor = messageColor.toApi { it.toApi() },
            firstAppVersion = firstAppVersion.toApi(),
            lobbyBackground = lobbyBackground.toApi { it.toApi()}
        )
        // Unlike the patch, a failure here is logged only at error level without the throwable,
        // and a success triggers no fetch.
        profileService.update(userId, request).onFailure { throwable ->
            UserProfileRepository.log.e("Failed to update: ${throwable.message}")
            return Result.failure(throwable)
        }
    }
    return Result.success(Unit)
}
