/*
 * Renders a compact, clickable profile card for one user, and still renders when the summary is
 * null. Colors come from the user's theme or the default palette. The card hands an avatar slot
 * and a background slot to UserProfileLayout and fills its content slot with the display name, the
 * username and an optional mood. The layout passes a contentPadding into the content lambda, and
 * the column applies it before its own inset. All text takes its color from LocalContentColor,
 * which is provided from the same palette as the card background.
 */
package fm.here.ui.features.friends

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.base.data.UserId
import fm.here.design.components.Text
import fm.here.design.components.profile.MoodBubble
import fm.here.design.components.profile.ProfileBackground
import fm.here.design.components.profile.ProfileTheme
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserProfileLayout
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.FontOptions
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes

@Composable
fun MiniProfile(
    userId: UserId,
    user: UserSummary?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Falls back to the default palette when either the user or its theme is null, so the
    // background and text colors always come from one palette.
    val colors = user?.theme?.colors ?: ProfileTheme.Colors.Default

    UserProfileLayout(
        {
            // A null user is replaced with the empty summary so the avatar slot is still filled.
            UserAvatar(
                user ?: UserSummary.EMPTY,
                Modifier.size(86.dp),
                2.dp,
                ColorPalette.white
            )
        },
        {
            // Receives the userId token, so it has an input even when the summary is null.
            ProfileBackground(
                userId.token,
                user?.background,
                user?.defaultColor,
                modifier = Modifier.fillMaxSize()
            )
        },
        modifier
            .widthIn(min = 160.dp)
            .heightIn(min = 180.dp)
            .background(colors.primaryBackground, Shapes.sheet)
            .clip(Shapes.sheet)
            .clickable(onClick = onClick)
    ) { contentPadding ->
        CompositionLocalProvider(LocalContentColor provides colors.primaryForeground) {
            // Applies the layout's contentPadding first, then a further 16dp inset on every side.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(contentPadding)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null name renders as an empty single line rather than being omitted, and the
                // font comes from the user's theme through FontOptions.
                Text(
                    text = user?.displayName ?: "",
                    fontFamily = FontOptions.getOrDefault(user?.theme?.primaryFont),
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = DisplayNameStyle
                )
                Spacer(Modifier.height(4.dp))
                // Drawn at 60% opacity so it sits visually below the display name.
                Text(
                    text = user?.username ?: "",
                    modifier = Modifier.alpha(0.6f),
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = UsernameStyle
                )

                // The spacer is inside let, so no 8dp gap appears when there is no mood.
                user?.mood?.let {
                    Spacer(Modifier.height(8.dp))
                    MoodBubble(it)
                }
            }
        }
    }
}

private val DisplayNameStyle = TextStyle(
    fontSize = 16.sp, fontWeight = FontWeight.W700
)

private val UsernameStyle = TextStyle(
    fontSize = 12.sp, fontWeight = FontWeight.W500
)

/**
 * Shows the card centered, using the empty summary with only a display name and a username set.
 */
@Preview
@Composable
private fun MiniProfilePreview() = PreviewSurface(padding = 8.dp) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        MiniProfile(
            UserId("userId"),
            UserSummary.EMPTY.copy(
                displayName = "Display Name",
                username = "username"
            ),
            {},
            Modifier
        )
    }
}
