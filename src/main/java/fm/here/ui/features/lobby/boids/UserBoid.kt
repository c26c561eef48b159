/*
 * Draws one lobby boid as a user avatar that fades in and out with the boid state's showAvatar
 * flag, and a mood bubble floating above it that appears only when the user has a mood and
 * showMood is set. The avatar and the bubble call the same onClick. A preview builds two boid
 * states for one user id, pins each boid's center at maxZ, and renders a larger avatar with a mood
 * and a smaller one without.
 */
package fm.here.ui.features.lobby.boids

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.base.data.UserId
import fm.here.core.data.immutableSetOf
import fm.here.design.components.OnlineStatus
import fm.here.design.components.profile.Mood
import fm.here.design.components.profile.MoodBubble
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.ripple
import fm.here.design.util.AnimatedVisibility
import fm.here.ui.features.lobby.boids.boid.Vector3d

@Composable
fun UserBoid(
    boidState: UserBoidsState.UserBoid,
    user: UserSummary?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {

    // propagateMinConstraints passes the Box's minimum size down to the children, so the avatar is
    // made to fill the size that the caller's modifier sets.
    Box(modifier = modifier, propagateMinConstraints = true) {

        // In previews the avatar starts out visible so it shows without running the animation
        val isAvatarVisibleInitially = LocalInspectionMode.current
        // remember keeps a single transition state across recompositions, so the initial
        // visibility is read only on the first composition.
        val isAvatarVisible = remember {
            MutableTransitionState(
                isAvatarVisibleInitially,
            )
        }
        // This is assigned on every recomposition so the animation follows boidState.showAvatar,
        // and setting the same target again starts no new transition.
        isAvatarVisible.targetState = boidState.showAvatar

        // Fading in takes 500 ms and fading out takes 1000 ms, so a hidden avatar lingers twice as
        // long as it takes to appear.
        AnimatedVisibility(
            isAvatarVisible,
            enter = fadeIn(tween(500)),
            exit = fadeOut(tween(1000)),
            label = "avatar"
        ) {
            // The interaction source is remembered inside the animated content, so it is created
            // again each time the avatar enters after fully exiting.
            val source = remember { MutableInteractionSource() }
            // A null user falls back to UserSummary.EMPTY so the avatar still draws while the data
            // is missing. The ripple radius is 1.5 times the boid radius, so a radius of 20 gives
            // 30.
            UserAvatar(
                user = user ?: UserSummary.EMPTY,
                modifier = Modifier.clickable(source, ripple(false, boidState.radius * 1.5f, ColorPalette.white), onClick =onClick),
                borderWidth = 2.dp,
            )
        }

        val mood = user?.mood

        // The bubble is shown only when mood is non-null and showMood is true.
        // wrapContentSize(unbounded) lets it grow past the Box bounds, and the -32 dp offset lifts
        // it above the avatar.
        AnimatedVisibility(
            mood != null && boidState.showMood,
            mood,
            Modifier
                .wrapContentSize(unbounded = true)
                .offset(0.dp,
                    (-32).dp ),
            enter = fadeIn(tween(500)),
            exit = fadeOut(tween(1000)),
            label = "mood"
        ) {
            // The bubble width is capped at 96 dp, and its click uses the default indication
            // instead of the avatar's custom ripple.
            MoodBubble(
                mood = it,
                modifier = Modifier.clickable(onClick =onClick),
                maxWidth = 96.dp,
            )
        }

    }
}

@Composable
@Preview
private fun UserBoidPreview() {

    val userId = remember { UserId("1") }
    PreviewSurface {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            val modifier =
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(100.dp)
                    .padding(16.dp)

            // Each preview gets its own state, so setting one boid's center does not move the
            // other.
            val boidState = rememberUserBoidsState(userIds = immutableSetOf(userId))

            val boid = boidState.boids.getValue(userId).apply {
                // The center is set before UserBoid reads the boid.
                center = Vector3d(0.dp, 0.dp, UserBoidsState.maxZ)
            }

            UserBoid(
                boid,
                user = UserSummary.EMPTY.copy(
                    id = userId,
                    displayName = "Jeeser MacBeeser",
                    mood = Mood.EMPTY.copy("Yoo!"),
                    defaultColor = ColorPalette.hereOrange,
                    onlineStatus = OnlineStatus.Online,
                    unreadCount = 0,
                ),
                onClick = remember {{}},
                modifier = modifier
            )

            // With 16 dp padding on each side, this leaves 48 dp for the avatar, against 68 dp in
            // the first preview.
            val modifier2 =
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(80.dp)
                    .padding(16.dp)

            val boidState2 = rememberUserBoidsState(userIds = immutableSetOf(userId))

            val boid2 = boidState2.boids.getValue(userId).apply {
                center = Vector3d(0.dp, 0.dp, UserBoidsState.maxZ)
            }

            // This user has no mood, so no bubble appears; it also shows a null online status and
            // one unread item.
            UserBoid(
                boid2,
                user = UserSummary.EMPTY.copy(
                    id = userId,
                    displayName = "MacBeeser, Jeeser",
                    defaultColor = ColorPalette.hereEmerald,
                    onlineStatus = null,
                    unreadCount = 1,
                ),
                onClick = remember {{}},
                modifier = modifier2
            )
        }

    }
}
