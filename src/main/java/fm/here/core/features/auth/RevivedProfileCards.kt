/*
 * Builds a core user profile from a locally stored profile, setting the given id and color and
 * wrapping stored URLs as images.
 */
package fm.here.core.features.auth

import androidx.compose.ui.graphics.Color
import fm.here.api.features.profile.service.LocalProfile
import fm.here.base.data.UserId
import fm.here.core.data.ImageData
import fm.here.core.data.Url
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.toCore

fun LocalProfile.toUserProfile(userId: String, defaultColor: Color?): UserProfile {
    // Null or blank display names fall back to username, so "  " with username "amy" gives "amy";
    // both missing leaves it null.
    val displayName = this.displayName?.let { displayName -> 
        displayName.takeIf { it.isNotBlank() } ?: this.username
    } ?: this.username
    // Fields not set here keep the values from UserProfile.EMPTY.
    return UserProfile.EMPTY.copy(
        id = UserId(userId),
        defaultColor = defaultColor,
        displayName = displayName,
        avatar = this.avatarUrl?.let(::image),
        username = this.username,
        bio = this.bio,
        pronouns = this.pronouns,
        background = this.backgroundUrl?.let(::image),
        lobbyBackground = this.lobbyBackgroundUrl?.let(::image),
        mood = this.mood?.toCore(),
        profileTheme = this.theme?.toCore()
    
    )
}

/**
 * Uses one URL for both original and thumbnail and marks the image as not processing.
 */
private fun image(url: String) = ImageData(
    isProcessing = false,
    original = Url(url),
    thumbnail = Url(url)
)
