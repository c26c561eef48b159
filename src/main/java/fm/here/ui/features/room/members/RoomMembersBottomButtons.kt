/*
 * Renders two bottom actions, calling friends and sharing an invite, in either a portrait or a
 * landscape arrangement. Both composables take the same two click callbacks and hand them straight
 * to the design-system Button, keeping no state of their own. The portrait form stacks two
 * full-width labelled buttons, while the landscape form fits them into one row with an icon-only
 * call button. The caller chooses which form to show and sets the outer size through modifier.
 */
package fm.here.ui.features.room.members

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fm.here.design.components.Button
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R

/**
 * Wraps the portrait layout in PreviewSurface with no-op callbacks, so it can render without any
 * screen logic.
 */
@Composable
private fun MembersBottomButtonsPreview_Portrait() = PreviewSurface {
    MembersBottomButtonsPortrait(
        onCallFriendsClick = {},
        onShareInviteClick = {},
    )
}

/**
 * Same wrapper for the landscape layout.
 */
@Composable
private fun MembersBottomButtonsPreview_Landscape() = PreviewSurface {
    MembersBottomButtonsLandscape(
        onCallFriendsClick = {},
        onShareInviteClick = {},
    )
}

@Composable
fun MembersBottomButtonsLandscape(
    onCallFriendsClick: () -> Unit,
    onShareInviteClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Here the invite button comes first and weight(1f) gives it all width left after the fixed 16
    // dp gap and the 52 dp call button; for example, a 400 dp row leaves it 332 dp.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Button(
            onClick = onShareInviteClick,
            contentColor = ColorPalette.white,
            color = ColorPalette.herePurple,
            modifier = Modifier.weight(1f)
        ) {
            Text(text = "Share Invite")
        }

        // size sets both dimensions, but inside a Row only its 16 dp width shows as the gap
        // between the buttons.
        Spacer(modifier = Modifier.size(16.dp))

        // Icon-only square button
        Button(
            onClick = onCallFriendsClick,
            color = ColorPalette.faintWhite,
            contentColor = ColorPalette.white,
            modifier = Modifier.size(52.dp),
            pillRadiusPaddingFactor = 0f,
        ) {
            // This button has no text label, so contentDescription is the only name accessibility
            // services can announce for it.
            Icon(
                painter = painterResource(R.drawable.call_friends),
                contentDescription = "Call friends button",
                tint = ColorPalette.white,
            )
        }
    }
}

@Composable
fun MembersBottomButtonsPortrait(
    onCallFriendsClick: () -> Unit,
    onShareInviteClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Portrait swaps the order so the call button sits on top, and fillMaxWidth makes both buttons
    // as wide as the column the caller's modifier allows.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Button(
            onClick = onCallFriendsClick,
            color = ColorPalette.faintWhite,
            contentColor = ColorPalette.white,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(
                painter = painterResource(R.drawable.call_friends),
                contentDescription = "Call friends button",
                tint = ColorPalette.white,
            )
            Text(text = "Call Friends")
        }

        // Inside a Column only the 24 dp height of this spacer takes effect, as vertical space
        // between the buttons.
        Spacer(modifier = Modifier.size(24.dp))

        Button(
            onClick = onShareInviteClick,
            contentColor = ColorPalette.white,
            color = ColorPalette.herePurple,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(text = "Share Invite")
        }
    }
}
