/*
 * Builds and draws a profile screen for another user or for oneself, plus bottom sheets for
 * editing a mood and picking a theme. revivedProfileState turns raw profile data, friend lists and
 * pending request ids into one Profile.State, using revivedProfileType to work out the
 * relationship first. RevivedProfileScreen renders that state and layers a spinner and an error
 * banner over it. Both sheets wrap their editor in RevivedBottomSheet, which supplies the dimmed
 * backdrop, back handling and tap-outside dismissal. The mood sheet keeps edits locally and
 * reports a result only when it closes.
 */
package fm.here.ui.features.welcome

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fm.here.ui.R
import fm.here.api.features.profile.data.ProfileThemeOption
import fm.here.api.features.profile.service.LocalProfile
import fm.here.api.features.social.service.LocalFriends
import fm.here.api.features.social.service.LocalPerson
import fm.here.core.data.OnlineStatus
import fm.here.core.data.toImmutableList
import fm.here.core.features.auth.RevivedProfileManager.Error
import fm.here.core.features.auth.RevivedProfileManager.Themes
import fm.here.core.features.auth.toUserProfile
import fm.here.core.features.profile.data.Mood
import fm.here.core.features.profile.data.ProfileThemeOptionId
import fm.here.core.features.profile.data.toCore
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.defaultBackground
import fm.here.design.padding.provideContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.FontOptions
import fm.here.design.theme.MessageColor
import fm.here.ui.features.profile.EditMood
import fm.here.ui.features.profile.EditMoodUi
import fm.here.ui.features.profile.Profile
import fm.here.ui.features.profile.Profile.State.PendingFriendAction
import fm.here.ui.features.profile.Profile.State.ProfileType
import fm.here.ui.features.profile.ProfileUi
import fm.here.ui.features.profile.ThemePicker
import fm.here.ui.features.profile.ThemePickerUi
import fm.here.uicore.util.consumeTaps

import kotlin.random.Random

/**
 * Checks run in order, so the first match wins: Self beats everything, and a user listed both
 * among friends and in incoming requests is Friend.
 */
internal fun revivedProfileType(
    userId: String,
    ownUid: String?,
    lists: LocalFriends?,
): ProfileType = when {
    userId == ownUid -> ProfileType.Self
    // With no lists loaded, every user other than oneself counts as Stranger.
    lists == null -> ProfileType.Stranger
    lists.friends.any { it.person.id == userId } -> ProfileType.Friend
    lists.incoming.any { it.id == userId } -> ProfileType.WantsToBeFriends
    lists.outgoing.any { it.id == userId } -> ProfileType.SentFriendRequest
    else -> ProfileType.Stranger
}

internal fun revivedProfileState(
    userId: String,
    ownUid: String?,
    profile: LocalProfile?,
    fallback: LocalPerson?,
    lists: LocalFriends?,
    pending: Set<String>,
    unreadMessages: Int,
    send: (Profile.Event) -> Unit,
): Profile.State {
    val type = revivedProfileType(userId, ownUid, lists)
    // A full profile wins; otherwise the person entry is adapted with a null third field, and with
    // neither the state carries a null profile.
    val query = profile ?: fallback?.let {
        LocalProfile(it.name, it.username, null, it.avatarUrl)
    }
    val userProfile = query?.toUserProfile(
        userId,
        ColorPalette.randomHereColor(Random(userId.hashCode())),
    )
    val status = when (type) {
        ProfileType.Self -> OnlineStatus.Online
        // Online only when the matching friend entry says so; a missing entry or null lists both
        // give Offline.
        ProfileType.Friend ->
            if (lists?.friends?.firstOrNull { it.person.id == userId }?.online == true) {
                OnlineStatus.Online
            } else {
                OnlineStatus.Offline
            }
        else -> OnlineStatus.Unknown
    }
    val pendingAction = when {
        // Unloaded lists with a Stranger type mean Requesting whatever the pending set holds. Self
        // with null lists falls through to the later branches.
        lists == null && type == ProfileType.Stranger -> PendingFriendAction.Requesting
        // Pending ids map by relationship: Friend to Unfriending, WantsToBeFriends to Approving,
        // and Stranger, SentFriendRequest or Self to Requesting.
        userId in pending -> when (type) {
            ProfileType.Friend -> PendingFriendAction.Unfriending
            ProfileType.WantsToBeFriends -> PendingFriendAction.Approving
            else -> PendingFriendAction.Requesting
        }
        else -> PendingFriendAction.None
    }
    // Starts from EMPTY so unset fields keep their defaults. Unread counts show only for friends,
    // and theme and mood editing only for oneself.
    return Profile.State.EMPTY.copy(
        profile = userProfile,
        profileType = type,
        onlineStatus = status,
        pendingAction = pendingAction,
        unreadMessageCount = if (type == ProfileType.Friend) unreadMessages else 0,
        canEditTheme = type == ProfileType.Self,
        canEditMood = type == ProfileType.Self,
        send = send,
    )
}

/**
 * Draws the profile full screen, then a centred spinner while loading, then an optional error
 * banner near the top, in that stacking order.
 */
@Composable
internal fun RevivedProfileScreen(
    state: Profile.State,
    loading: Boolean,
    error: Error?,
    enabled: Boolean,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .defaultBackground(),
    ) {
        ProfileUi.Content(
            state = state,
            modifier = Modifier.fillMaxSize(),
        )
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(32.dp),
            )
        }
        error?.let { value ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .padding(start = 24.dp, top = 64.dp, end = 24.dp),
            ) {
                RevivedStateMessage(
                    text = stringResource(
                        if (value == Error.NotFound) {
                            R.string.revived_profile_not_found
                        } else {
                            R.string.revived_profile_load_failed
                        },
                    ),
                    actionLabel = stringResource(R.string.revived_profile_refresh),
                    actionEnabled = enabled && !loading,
                    loading = loading,
                    onAction = onRetry,
                )
            }
        }
    }
}

/**
 * The when has no else branch, so each Error case is listed with its own message.
 */
@Composable
internal fun profileErrorText(error: Error): String = stringResource(
    when (error) {
        Error.Invalid -> R.string.revived_profile_invalid
        Error.Unauthorized -> R.string.revived_profile_unauthorized
        Error.NotFound -> R.string.revived_profile_not_found
        Error.TooLarge -> R.string.revived_profile_large
        Error.Unsupported -> R.string.revived_profile_unsupported
        Error.RateLimited -> R.string.revived_profile_rate
        Error.Unavailable -> R.string.revived_profile_unavailable
    },
)

@Composable
internal fun RevivedMoodSheet(initial: Mood?, onClose: (Mood?) -> Unit) {
    // Text and font go through rememberSaveable; colours are held with remember.
    var text by rememberSaveable { mutableStateOf(initial?.text ?: "") }
    var font by rememberSaveable {
        mutableStateOf(initial?.theme?.primaryFont ?: FontOptions.default.first)
    }
    val colors = remember {
        mutableStateOf(
            MessageColor.getOrDefault(
                initial?.theme?.colors?.primaryBackground,
                initial?.theme?.colors?.primaryForeground,
            ),
        )
    }
    // Trims the text and sends null when nothing is left, so "  hi " becomes a mood "hi" and "   "
    // clears it. Colours are passed as content and then background.
    val close = remember(onClose) {
        {
            val result = text.trim().takeIf { it.isNotEmpty() }?.let {
                Mood(
                    text = it,
                    theme = Mood.Theme(
                        Mood.Theme.Colors(
                            colors.value.content,
                            colors.value.background,
                        ),
                        primaryFont = font,
                    ),
                )
            }
            onClose(result)
        }
    }
    // Dismissing by back press or backdrop tap runs the same close as Done, so edits are reported
    // either way.
    RevivedBottomSheet(onDismiss = close) {
        // Each event writes straight into the local state above, which recomposes the editor with
        // the new values.
        val onEvent = remember(onClose) {
            { event: EditMood.Event ->
                when (event) {
                    is EditMood.Event.SetText -> text = event.text
                    is EditMood.Event.SetFont -> font = event.font
                    is EditMood.Event.SetColors -> colors.value = event.colors
                    EditMood.Event.Done -> close()
                }
            }
        }
        EditMoodUi.Content(
            state = EditMood.State(
                text = text,
                font = font,
                colors = colors.value,
                send = onEvent,
            ),
            modifier = Modifier
                .background(ColorPalette.darkPurple)
                .windowInsetsPadding(
                    WindowInsets.ime.union(WindowInsets.navigationBars),
                ),
        )
    }
}

@Composable
internal fun RevivedThemeSheet(
    themes: Themes,
    selectedId: String?,
    enabled: Boolean,
    onSelect: (ProfileThemeOption) -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
	// Options that toCore cannot convert are dropped, and null options stay null. The work reruns
	// only when themes.options changes.
	val options =
		remember(themes.options) {
			themes.options
				?.mapNotNull { it.toCore() }
				?.toImmutableList()
		}
	RevivedBottomSheet(onDismiss = onDismiss) {
		// A failed theme load shows a retry message in place of the picker.
		if (themes.failed) {
			Box(
				modifier =
					Modifier
						.fillMaxWidth()
						.background(ColorPalette.darkPurple)
						.windowInsetsPadding(WindowInsets.navigationBars)
						.padding(24.dp),
			) {
				RevivedStateMessage(
					text = stringResource(R.string.revived_profile_themes_failed),
					actionLabel = stringResource(R.string.revived_profile_refresh),
					actionEnabled = enabled,
					onAction = onRetry,
				)
			}
		} else {
			// Selections are ignored while disabled. The chosen option is matched back to the
			// original ProfileThemeOption by its id token, so onSelect gets the unconverted
			// option, and a token with no match does nothing.
			val onEvent =
				remember(enabled, themes, onSelect) {
					{ event: ThemePicker.Event ->
						if (event is ThemePicker.Event.OptionSelected &&
							enabled
						) {
							themes.options
								?.firstOrNull { it.id == event.option.id.token }
								?.let(onSelect)
						}
					}
				}
			ThemePickerUi.Content(
				state =
					ThemePicker.State(
						selectedId = selectedId?.let(::ProfileThemeOptionId),
						selectingId = themes.selectingId?.let(::ProfileThemeOptionId),
						options = options,
						send = onEvent,
					),
				modifier =
					Modifier
						.fillMaxWidth()
						.provideContentPadding(WindowInsets.navigationBars),
			)
		}
	}
}

@Composable
internal fun RevivedBottomSheet(
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The system back action dismisses the sheet the same way a backdrop tap does.
    BackHandler(onBack = onDismiss)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorPalette.black.copy(alpha = 0.50f))
            .clickable(
                interactionSource = remember {
                    MutableInteractionSource()
                },
                indication = null,
                onClick = onDismiss,
            ),
    ) {
        // The sheet sits at the bottom edge, full width, with only its top corners rounded.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .consumeTaps()
                .clip(
                    RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                ),
        ) {
            content()
        }
    }
}
