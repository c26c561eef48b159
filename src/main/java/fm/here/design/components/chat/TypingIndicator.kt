/*
 * Shows who is typing: an avatar stack of the typing users' summaries, followed by a looping
 * typing animation, in one vertically centred row. The summaries come from users through select
 * with currentlyTyping, and each copy has its online status cleared before it reaches the stack.
 * The animation loads from a raw resource, and its progress state drives the drawing.
 */
package fm.here.design.components.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition

import fm.here.base.data.UserId
import fm.here.base.util.select
import fm.here.design.R
import fm.here.design.components.profile.UserAvatarStack
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.PreviewSurface

import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.ImmutableSet
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentSet

@Composable
fun TypingIndicator(
    currentlyTyping: ImmutableSet<UserId>,
    users: ImmutableMap<UserId, UserSummary>,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the copies passed to the stack lose onlineStatus.
        UserAvatarStack(
            users.select(currentlyTyping).map { it.copy(onlineStatus = null) }.toImmutableList(),
            modifier = Modifier.height(24.dp)

        )
        val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.typing_indicator))
        // IterateForever restarts the animation each time it ends, so it loops for as long as it
        // is composed.
        val progress by animateLottieCompositionAsState(
            composition,
            iterations = LottieConstants.IterateForever,
        )
        // The height is 32.dp + 24.dp = 56.dp; Fit scales the animation within it while keeping
        // its aspect ratio, aligned to the start.
        LottieAnimation(
            composition = composition,
            progress = { progress },
            modifier = Modifier.height(32.dp + 24.dp),
            alignment = Alignment.CenterStart,
            contentScale = ContentScale.Fit,
        )
    }
}
