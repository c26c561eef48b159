package fm.here.design.components.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.components.Text
import fm.here.design.theme.PreviewSurface

/**
 * A row of user information.
 *
 * The [avatar] is shown at the start of the row. [displayName] is shown as a single line of text, followed by the
 * [mood] composable if it exists; when there is a mood, the display name uses at most ~80% of the available width.
 * [username] and [extraInfo] are shown underneath the display name.
 * The [actions] composable will be placed at the end of the row.
 */
@Composable
fun UserRow(
    avatar: @Composable () -> Unit,
    displayName: String?,
    username: String?,
    modifier: Modifier = Modifier,
    mood: (@Composable RowScope.() -> Unit)? = null,
    extraInfo: String? = null,
    actions: @Composable RowScope.() -> Unit,
) {
    // Actions are measured at their own width first because the centre Column is weighted. The
    // Column gets only what remains, so long text is cut off rather than pushing the actions off
    // the row.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar
        avatar()
        // This gap is always there, even if the avatar draws nothing. Being square, it also keeps
        // the row at least 16dp tall.
        Spacer(Modifier.size(16.dp))

        // Right Side
        Column(
            modifier =
                Modifier
                    .weight(1f), // Span the entire remaining area
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Display name and mood (occupy the full width of the box, contents left-justified)
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                // With a mood, the name is capped at 80% of the box so the spacer and mood keep at
                // least 20%. For example, a 200dp box caps the name at 160dp, leaving 40dp.
                // Without a mood the factor is 1, so the name may use the whole width.
                val contentMaxWidth = maxWidth * (if (mood != null) 0.8f else 1f) // If there is a mood, only use up ~80%
                // The mood lambda runs in this inner Row's scope, so any weight or alignment it
                // uses is relative to the name line. A null displayName is shown as empty text,
                // which still takes up a line's height.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // User's name
                    Text(
                        text = displayName ?: "",
                        fontWeight = FontWeight.W600,
                        fontSize = 16.sp,
                        maxLines = 1,
                        // We don't want to eat up the entire user's mood, lock display name's max width
                        modifier = Modifier.widthIn(max = contentMaxWidth),
                    )
                    // User's mood
                    mood?.let {
                        // The gap is only added when a mood exists, so a row without a mood has no
                        // trailing space after the name.
                        Spacer(Modifier.width(8.dp))
                        it()
                    }
                }
            }

            // Username
            username?.let {
                // The "@" is added here, so callers pass the bare handle. A null username removes
                // the line entirely, while an empty string still shows "@".
                Text(
                    "@$it",
                    fontWeight = FontWeight.W600,
                    fontSize = 14.sp,
                    maxLines = 1,
                    modifier =
                        Modifier
                            .alpha(.5f) // Opacity: 0.5
                            .padding(top = 2.dp),
                )
            }

            // Extra information
            extraInfo?.let {
                // Shown only when non-null, dimmer and smaller than the username, with 4dp above
                // it instead of 2dp.
                Text(
                    it,
                    modifier =
                        Modifier
                            .alpha(0.6f)
                            .padding(top = 4.dp),
                    fontSize = 12.sp,
                    fontStyle = FontStyle.Italic,
                    fontWeight = FontWeight.W400,
                    maxLines = 1,
                )
            }
        }
        // Actions
        actions()
        // This end inset is always added, even when the actions emit nothing.
        Spacer(Modifier.size(4.dp))
    }
}
