/*
 * Draws a user row with a toggle-style selection control. The caller owns the `selected` flag:
 * taps on the row and on its circular trailing button both go to the same `onClick`, and the
 * caller passes the new state back in. One transition keyed on `selected` drives both the button's
 * background colour and the check mark's appearance, so the two animate together. A preview puts
 * two rows on one shared flag to show both states side by side.
 */
package fm.here.ui.shared

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.base.data.UserId
import fm.here.design.components.IconButton
import fm.here.design.components.OnlineStatus
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserRow
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

/**
 * Keeps no selection state of its own, so the row only looks selected again after the caller flips
 * `selected` in `onClick`. When `enabled` is false, both the row and the button ignore clicks.
 */
@Composable
fun SelectableUserRow(
    user: UserSummary,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
) {
    UserRow(
        avatar = {
            UserAvatar(
                user = user,
                modifier = Modifier.size(54.dp),
                borderWidth = 2.dp,
                borderColor = ColorPalette.white
            )
        },
        displayName = user.displayName,
        username = user.username,
        modifier = modifier
            .selectable(selected = selected, enabled = enabled, onClick = onClick)
            // Disabled rows are dimmed
            .let { if (!enabled) it.alpha(0.5f) else it }
            .padding(start = 16.dp),
        actions = {
            val transition = updateTransition(targetState = selected, label = "selected")
            val background by transition.animateColor(label = "background") {
                // The target colour is `hereEmerald` when selected and `faintWhite` otherwise.
                // `animateColor` blends between the two whenever `selected` changes, rather than
                // jumping straight to the new colour.
                if (it) ColorPalette.hereEmerald else ColorPalette.faintWhite
            }

            IconButton(
                onClick = onClick,
                enabled = enabled,
                modifier = Modifier
                    .padding(16.dp)
                    .background(background, CircleShape)
                    .clip(CircleShape)
            ) {
                // This uses the same transition as the background colour, so the icon swap and the
                // colour change run from one state change. New content fades in and scales up with
                // `EaseOutBack`, which overshoots slightly before settling, while the old content
                // fades out.
                transition.AnimatedContent(
                    transitionSpec = {
                        fadeIn() + scaleIn(
                            animationSpec = tween(
                                easing = EaseOutBack
                            )
                        ) togetherWith fadeOut()
                    },
                    contentAlignment = Alignment.Center
                ) {
                    // When unselected, this lambda draws nothing, so the button is just an empty
                    // tinted circle. The check mark exists only in the selected state.
                    if (it) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp, 12.dp),
                            tint = ColorPalette.white,
                        )
                    }
                }
            }
        }
    )
}

@Preview
@Composable
private fun SelectableUserRowPreview() {
    // Starts from `EMPTY` and overrides only the fields the row shows, plus an online status.
    val user = UserSummary.EMPTY.copy(
        id = UserId("friend"),
        displayName = "Some Friend",
        username = "bff",
        onlineStatus = OnlineStatus.Online
    )

    // One flag feeds both rows, the second as `!selected`, so exactly one row looks selected at
    // any time. Tapping the first row sets the flag to true and tapping the second sets it to
    // false, which moves the selection between them.
    var selected by remember { mutableStateOf(false) }

    PreviewSurface {
        Column {
            SelectableUserRow(
                user = user,
                onClick = { selected = true },
                selected = selected,
                modifier = Modifier.fillMaxWidth(),
            )

            SelectableUserRow(
                user = user,
                onClick = { selected = false },
                selected = !selected,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
