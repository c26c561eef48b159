/*
 * Draws a pill-shaped button whose icon, label, background colour and click action all follow one
 * nullable request status. FriendAddButton feeds a single updateTransition into the colour
 * animation and both AnimatedContent slots, so all three change together when status changes. A
 * click goes to the add or message callback depending on status, and the row is disabled while
 * sending and once sent. The preview steps the status through every value on timers to show each
 * state.
 */
package fm.here.ui.features.friends

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope
import kotlin.time.Duration.Companion.seconds

/**
 * A null status draws an empty pill but still calls onAddClick when tapped; NotFriends and Failed
 * show the add icon and "ADD", Sending shows only a spinner, Sent shows the confirm icon and
 * "SENT!", and Friends shows the message icon and "HELLO!".
 */
@Composable
internal fun FriendAddButton(
    onAddClick: () -> Unit,
    onMessageClick: () -> Unit,
    status: SentRequestStatus?,
    modifier: Modifier = Modifier,
) {
    // One transition keyed on status drives the colour and both content swaps, so a status change
    // moves them in step rather than each animating on its own.
    val transition = updateTransition(targetState = status, label = "status")
    // Only Sent and Failed get their own colours; null, Sending, NotFriends and Friends all share
    // faintWhite.
    val backgroundColor by transition.animateColor(label = "background") { state ->
        when (state) {
            SentRequestStatus.Sent -> ColorPalette.hereEmerald
            SentRequestStatus.Failed -> ColorPalette.hereRed
            else -> ColorPalette.faintWhite
        }
    }
    // The same source is passed to clickable with no indication and later to indication after
    // clip, so the press effect is drawn inside the pill rather than across the whole padded touch
    // area.
    val interactionSource = remember { MutableInteractionSource() }

    // The icons, the text and the progress indicator, which reads LocalContentColor.current, all
    // take white from here.
    CompositionLocalProvider(LocalContentColor provides ColorPalette.white) {
        // The outer 4dp vertical padding lies inside the click area but outside the pill
        // background, so the touch target is at least 48dp tall while the visible pill is smaller.
        Row(
            modifier = modifier
                .heightIn(min = 48.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = status !in setOf(SentRequestStatus.Sending, SentRequestStatus.Sent),
                    role = Role.Button,
                    onClick = {
                        when (status) {
                            null, SentRequestStatus.NotFriends, SentRequestStatus.Failed -> onAddClick()
                            SentRequestStatus.Friends -> onMessageClick()
                            // The enabled check above disables the row for these two values, so
                            // this branch runs only if that set and this when stop matching.
                            SentRequestStatus.Sent, SentRequestStatus.Sending -> throw IllegalStateException("unexpected")
                        }
                    },
                )
                .padding(vertical = 4.dp, horizontal = 0.dp)
                .background(
                    color = backgroundColor,
                    shape = Shapes.pill,
                )
                .clip(Shapes.pill)
                .indication(interactionSource, LocalIndication.current)
                .padding(vertical = 4.dp, horizontal = 12.dp)
                .wrapContentSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Centring keeps the content aligned while it switches between icons and the spinner,
            // which can differ in size.
            transition.AnimatedContent(
                contentAlignment = Alignment.Center,
            ) { target ->
                when (target) {
                    SentRequestStatus.NotFriends, SentRequestStatus.Failed -> Icon(
                        painter = Icons.addFriend,
                        contentDescription = "Add friend",
                    )
                    // Uses the provided content colour so the spinner matches the white icons and
                    // text.
                    SentRequestStatus.Sending -> CircularProgressIndicator(color = LocalContentColor.current)
                    SentRequestStatus.Sent -> Icon(
                        painter = Icons.confirm,
                        contentDescription = "Request sent!",
                    )
                    SentRequestStatus.Friends -> Icon(
                        painter = Icons.message,
                        contentDescription = "Say hello",
                    )
                    null -> {
                        // Hide until we know the status.
                    }
                }
            }
            // The spacer is drawn even when both slots are empty, so a null status still leaves a
            // 4dp gap inside the pill.
            @Suppress("MagicNumber")
            Spacer(modifier = Modifier.size(4.dp))
            // The label simply cross-fades, unlike the icon slot, which keeps AnimatedContent's
            // default transition.
            transition.AnimatedContent(
                transitionSpec = {
                    fadeIn() togetherWith fadeOut()
                },
            ) { target ->
                when (target) {
                    SentRequestStatus.NotFriends, SentRequestStatus.Failed -> Text(
                        text = "ADD",
                        fontWeight = FontWeight.Bold,
                    )
                    SentRequestStatus.Friends -> Text(
                        text = "HELLO!",
                        fontWeight = FontWeight.Bold,
                    )
                    SentRequestStatus.Sent -> Text(
                        text = "SENT!",
                        fontWeight = FontWeight.Bold,
                    )
                    // While sending, the spinner in the icon slot is the only visible content.
                    null, SentRequestStatus.Sending -> {
                        // Hide until we know the status or while we're still sending it.
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun FriendAddButtonPreview() {
    // Starting at null means the first render is an empty faint pill, and the first tap goes to
    // onAddClick.
    var status: SentRequestStatus? by remember { mutableStateOf(null) }
    val scope = rememberCoroutineScope()

    PreviewSurface {
        Box(
            modifier = Modifier
                .width(250.dp)
                .height(100.dp)
                .padding(16.dp),
            contentAlignment = Alignment.CenterEnd,
        ) {
            FriendAddButton(
                status = status,
                onAddClick = {
                    // Update UI
                    scope.launch {
                        // The launched sequence runs through Sending, NotFriends, Sent, Friends,
                        // null, Failed and back to NotFriends, which takes 1.5 + 2 + 4 + 4 + 3 + 4
                        // = 18.5 seconds. Taps are ignored during Sending and Sent because the row
                        // is disabled, but a tap in any other state starts a second sequence
                        // alongside this one.
                        status = SentRequestStatus.Sending
                        delay(1.5.seconds)
                        status = SentRequestStatus.NotFriends
                        delay(2.seconds)
                        status = SentRequestStatus.Sent
                        delay(4.seconds)
                        // In this state a tap goes to onMessageClick, which does nothing in the
                        // preview.
                        status = SentRequestStatus.Friends
                        delay(4.seconds)
                        status = null
                        delay(3.seconds)
                        status = SentRequestStatus.Failed
                        delay(4.seconds)
                        status = SentRequestStatus.NotFriends
                    }
                },
                onMessageClick = {
                },
            )
        }
    }
}
