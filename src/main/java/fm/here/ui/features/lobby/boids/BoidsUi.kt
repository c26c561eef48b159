/*
 * Draws the lobby boid view: a full-size field of user boids with an optional invite-contacts link
 * and the Friends/Suggested selector at the bottom center. BoidsUi is the Circuit Ui entry and
 * only forwards to BoidsContent. BoidsContent takes every value from Boids.State and turns each
 * tap into an Event passed to state.send. Both bottom controls fade and slide with the same
 * transitions, and showSelector drives them.
 */
package fm.here.ui.features.lobby.boids

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.immutableMapOf
import fm.here.core.data.immutableSetOf
import fm.here.design.components.Icon
import fm.here.design.components.OnlineStatus
import fm.here.design.components.Text
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R

object BoidsUi : Ui<Boids.State> {
    @Composable
    override fun Content(
        state: Boids.State,
        modifier: Modifier,
    ) {
        BoidsContent(
            state = state,
            modifier = modifier,
        )
    }
}

@Composable
internal fun BoidsContent(
    state: Boids.State,
    modifier: Modifier = Modifier,
) = Box(modifier) {
    // The ids in showUserIds go to the boid state, and users below supplies their summaries.
    val userBoidsState = rememberUserBoidsState(state.showUserIds)

    // The 32 dp inset switches at once with showSelector and does not follow the selector's
    // animation.
    var userBoidsModifier = Modifier.fillMaxSize()
    if (state.showSelector) {
        // Leave room for the selector shown at the bottom
        userBoidsModifier = userBoidsModifier.padding(bottom = 32.dp)
    }

    // Each callback here is remembered per state, so a child gets a new lambda only when state
    // changes; this one wraps the tapped id in OnBoidClick.
    UserBoids(
        userBoidsState,
        state.users,
        remember(state) { { userId: UserId -> state.send(Boids.Event.OnBoidClick(userId)) } },
        userBoidsModifier,
    )

    // Box draws this column after the boids, so the controls sit on top of them, centered at the
    // bottom.
    Column(
        Modifier.align(Alignment.BottomCenter),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // When the flag is false the link is never composed. When it is true the link still
        // animates with showSelector, so it is seen only while both flags are true.
        if (state.showInviteContactsCTA) {
            AnimatedVisibility(
                visible = state.showSelector,
                enter = SelectorEnterTransition,
                exit = SelectorExitTransition,
            ) {
                // Padding comes after clickable, so the 16 dp around the text and chevron is also
                // part of the touch area.
                Row(
                    Modifier
                        .clickable(
                            onClick = remember(state) {
                                { state.send(Boids.Event.OnInviteContactsClick) }
                            }
                        )
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        stringResource(R.string.lobby_invite_friends_cta),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W700,
                        textAlign = TextAlign.Center,
                    )
                    Icon(Icons.chevronRight, null)
                }
            }
        }
        AnimatedVisibility(
            visible = state.showSelector,
            enter = SelectorEnterTransition,
            exit = SelectorExitTransition,
        ) {
            // The selector gets the current mode, a callback that sends OnSelectorClick with the
            // chosen mode, hasSuggested and the pending friend request count.
            BoidSelector(
                state.boidSelectorState,
                remember(state) {
                    { newState: BoidSelectorState -> state.send(Boids.Event.OnSelectorClick(newState)) }
                },
                state.hasSuggested,
                state.pendingFriendRequestCount,
            )
        }
    }
}

/**
 * With an offset of -it the controls start one full height above their place and drop in while
 * fading. The exit slides them back up the same way.
 */
private val SelectorEnterTransition =
    fadeIn() + slideInVertically { -it }

private val SelectorExitTransition =
    fadeOut() + slideOutVertically { -it }

/**
 * Preview with one online user, who is in both users and showUserIds, with the selector and the
 * invite link shown, inside a 240 dp tall surface.
 */
@Preview
@Composable
fun BoidsContentPreview(
    state: Boids.State = Boids.State.EMPTY.copy(
        users = immutableMapOf(
            UserId("A") to UserSummary.EMPTY.copy(
                defaultColor = ColorPalette.hereYellow,
                displayName = "A",
                onlineStatus = OnlineStatus.Online,
            )
        ),
        boidSelectorState = BoidSelectorState.Friends,
        showSelector = true,
        showUserIds = immutableSetOf(UserId("A")),
        showInviteContactsCTA = true,
    ),
) {
    PreviewSurface(
        Modifier.height(240.dp)
    ) {
        BoidsContent(state)
    }
}
