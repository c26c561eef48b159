/*
 * Converts an API user profile into the core profile model. Nested values are converted by their
 * own toCore mappers, and missing optional fields are kept null or given defaults.
 */
package fm.here.core.features.profile.data

import fm.here.api.features.profile.data.UserProfile as APIUserProfile
import fm.here.base.data.AppVersion.Companion.toAppVersionOrNull
import fm.here.core.data.MessageStyle
import fm.here.core.data.toCore

/**
 * A null isInternalTester becomes false and a null cardIds becomes an empty list. The four style
 * fields are passed by position into MessageStyle, and each stays null if absent. firstAppVersion
 * goes through toAppVersionOrNull, so it may end up null.
 */
fun APIUserProfile.toCore(): UserProfile = UserProfile(
    id = id,
    displayName = displayName,
    username = username,
    mood = mood?.toCore(),
    avatar = avatar?.toCore(),
    reactions = reactions.toCore(),
    recentReactions = recentReactions.toCore(),
    background = background?.toCore(),
    isInternalTester = isInternalTester ?: false,
    notificationToken = notificationToken,
    defaultColor = defaultColor?.toCore(),
    // message color, font color, font family, font size
    messageStyle = MessageStyle(
        messageColor?.toCore(),
        fontColor?.toCore(),
        fontFamily,
        fontSize?.toCore()
    ),
    bio = bio,
    pronouns = pronouns,
    firstAppVersion = firstAppVersion?.toAppVersionOrNull(),
    cardIds = (cardIds ?: emptyList()).map { boardId -> boardId.toCore() },
    lobbyBackground = lobbyBackground?.toCore(),
    profileTheme = profileTheme?.toCore()
)
