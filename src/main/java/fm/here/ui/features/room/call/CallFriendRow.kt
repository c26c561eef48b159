/*
 * Draws one friend row for calling from a room: an avatar, the display name and username, and a
 * call button whose colour, label and animation follow the given CallState. CallFriendRow passes
 * the state down to CallButton. When the state is CallFailed, it starts a timed effect that
 * invokes onResetCallFailed. The row keeps no state of its own: the caller owns callState and must
 * pass a new value for the button to change.
 */
package fm.here.ui.features.room.call

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition

import fm.here.base.data.UserId
import fm.here.design.components.Button
import fm.here.design.components.Text
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserRow
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R

import kotlinx.coroutines.delay

@Composable
fun CallFriendRow(
    user: UserSummary,
    callState: CallState,
    onCallClick: () -> Unit,
    onResetCallFailed: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A failed call falls back to the callable state after a second
    LaunchedEffect(callState) {
        // The effect is keyed on callState, so it restarts on every state change. If the state
        // leaves CallFailed before the 1000 ms delay ends, the coroutine is cancelled and the
        // reset callback is not invoked.
        if (callState == CallState.CallFailed) {
            delay(1000)
            onResetCallFailed()
        }
    }

    UserRow(
        avatar = {
            UserAvatar(user = user, modifier = Modifier.size(48.dp))
        },
        displayName = user.displayName,
        username = user.username,
        modifier = modifier,
        actions = {
            CallButton(
                callState = callState,
                onClick = onCallClick
            )
        }
    )
}

@Composable
private fun CallButton(
    callState: CallState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The when has no else branch, so a new CallState value will not compile until it gets a
    // colour here and a label below.
    val color = when (callState) {
        CallState.Callable -> ColorPalette.faintWhite
        CallState.Calling -> ColorPalette.hereGreen
        CallState.CallFailed -> ColorPalette.hereRed
    }
    val text = when (callState) {
        CallState.Callable -> stringResource(R.string.room_call)
        CallState.Calling -> stringResource(R.string.room_calling)
        CallState.CallFailed -> stringResource(R.string.room_call_failed)
    }

    // The Lottie animation is emitted before the Button, so it is drawn underneath it.
    Box(
        modifier = modifier.widthIn(min = 70.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The animation is composed only while Calling, so leaving that state removes it and ends
        // its endless loop.
        if (callState == CallState.Calling) {
            val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.calling_circles))
            val progress by animateLottieCompositionAsState(
                composition,
                iterations = LottieConstants.IterateForever
            )
            // matchParentSize, then unbounded wrapContentSize, then size(76.dp) lets the animation
            // grow past the Box and stay centred on it. With the button at its 70 by 40 dp
            // minimum, the circles spill (76 - 70) / 2 = 3 dp past each side and (76 - 40) / 2 =
            // 18 dp above and below.
            LottieAnimation(
                composition = composition,
                progress = { progress },
                modifier = Modifier
                    .matchParentSize()
                    .wrapContentSize(unbounded = true)
                    .size(76.dp),
                contentScale = ContentScale.Fit
            )
        }

        // The same onClick is passed in every state, so a tap while Calling or CallFailed still
        // reaches onCallClick.
        Button(
            onClick = onClick,
            modifier = Modifier
                .widthIn(min = 70.dp)
                .heightIn(min = 40.dp),
            color = color,
            contentColor = ColorPalette.white
        ) {
            Text(
                text = text,
                fontSize = 12.sp,
                fontWeight = FontWeight.W700,
                maxLines = 1
            )
        }
    }
}

@Composable
@Preview
private fun CallFriendItemPreview() {
    // Each preview user is a copy of UserSummary.EMPTY with its own id and names.
    val userOne = UserSummary.EMPTY.copy(
        id = UserId("1"),
        displayName = "Alex",
        username = "alex"
    )
    val userTwo = UserSummary.EMPTY.copy(
        id = UserId("2"),
        displayName = "Sam",
        username = "sam"
    )
    val userThree = UserSummary.EMPTY.copy(
        id = UserId("3"),
        displayName = "Robin",
        username = "robin"
    )

    PreviewSurface {
        // One row per state, all with empty callbacks. The CallFailed row's effect therefore calls
        // a no-op and stays red.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CallFriendRow(
                user = userOne,
                callState = CallState.Callable,
                onCallClick = {},
                onResetCallFailed = {}
            )
            CallFriendRow(
                user = userTwo,
                callState = CallState.Calling,
                onCallClick = {},
                onResetCallFailed = {}
            )
            CallFriendRow(
                user = userThree,
                callState = CallState.CallFailed,
                onCallClick = {},
                onResetCallFailed = {}
            )
        }
    }
}
