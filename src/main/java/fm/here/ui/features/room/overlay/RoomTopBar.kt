/*
 * Draws the room's top bar: a back button on the left and, pushed to the right by a weighted
 * spacer, the member avatars, invite button and chat button with its unread badge, each of which
 * reports its click through `send`. While the local user is screensharing, a fixed-width
 * stop-sharing button is also drawn centred over the same 56dp band. The right-hand row measures
 * its own position after layout and writes `roomForScreenshare`, and the next composition reads
 * that flag to decide whether the stop button fits inline or must float below the bar.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import fm.here.design.components.AnimatedBadge
import fm.here.design.components.Button
import fm.here.design.components.CircleButton
import fm.here.design.components.IconButton
import fm.here.design.components.profile.UserAvatarStack
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.biasedOffset
import fm.here.design.util.floatBelow
import fm.here.ui.R
import fm.here.ui.features.room.Room
import fm.here.ui.features.room.canvas.state.RoomWebRtcState
import fm.here.uicore.util.consumeTaps

/**
 * Used both as the stop button's width and in the fit check, so the two always agree.
 */
private val ScreenshareButtonWidth = 250.dp

/**
 * The topbar of [Room], containing:
 *  - Back button
 *  - Invite button
 *  - [UserAvatarStack]s of the present members
 *  - Chat button
 *
 * Additionally, it also contains the `StopSharingButton` when [webRtcState] indicates that
 * the local user is currently screensharing.
 *
 * @param state the state holder for [RoomTopBar].
 */
@Composable
fun RoomTopBar(
    state: RoomTopBarState,
    webRtcState: RoomWebRtcState,
    send: (Room.Event) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // The Row and the optional screenshare Box are both children of this Box, so they stack at the
    // same top-left origin inside the padding.
    Box(
        modifier = modifier
            .then(TopBarBackground(contentPadding))
            // Add padding around the main Row, essentially creating a "border" for usage by the
            // `StopSharingButton`'s `floatBelow` if necessary
            .padding(contentPadding),
    ) {
        // Starts false, so the stop button floats below until the first layout pass measures the
        // row. It is written from the layout callback and read during composition, which triggers
        // a recomposition whenever the answer changes.
        var roomForScreenshare: Boolean by remember { mutableStateOf(false) }
        val density = LocalDensity.current

        // The fixed 56dp height matches the screenshare Box below, so the centred stop button
        // lines up vertically with this row.
        Row(
            modifier = Modifier.height(56.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            IconButton(
                onClick = { send(Room.Event.GoBack) },
                modifier = Modifier.fillMaxHeight(),
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_back),
                    contentDescription = "Back",
                    tint = Color.White,
                )
            }

            // Avoid interactive content interfering with the "border-like" padding for the
            // `StopSharingButton` by consuming clicks from the `Row` below until the `Row`'s
            // height.
            Spacer(Modifier.weight(1f))

            Row(
                modifier = Modifier
                    .consumeTaps()
                    .fillMaxHeight()
                    .onGloballyPositioned { coords ->
                        val rowStartX = coords.boundsInRoot().left
                        // This is the centre of the enclosing 56dp Row, which stands in for the
                        // bar's horizontal centre that the stop button is aligned to.
                        val parentCenterX = coords.parentLayoutCoordinates
                            ?.boundsInRoot()
                            ?.center
                            ?.x
                        // If no parent coordinates exist, the previous value of the flag is kept.
                        if (parentCenterX != null) {
                            // The centred button reaches 125dp right of centre, so it fits when
                            // the row starts more than 141dp past centre. For example, a centre at
                            // 200dp and a row start at 360dp give 160 > 141, which is true. A row
                            // start at 300dp gives 100, which is false.
                            roomForScreenshare =
                                with(density) { (rowStartX - parentCenterX).toDp() } >
                                    ScreenshareButtonWidth / 2 + 16.dp
                        }
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // `fill = false` lets the avatar stack shrink when space is short but never
                // stretch. Clipping before `clickable` keeps the ripple pill-shaped, and the
                // padding after it keeps the 6dp inset inside the touch area.
                UserAvatarStack(
                    users = state.presentUsers,
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .height(48.dp)
                        .clip(Shapes.pill)
                        .clickable { send(Room.Event.OpenMembersDrawer) }
                        .padding(6.dp),
                    borderWidth = 2.dp,
                )
                Spacer(Modifier.size(4.dp))
                Button(
                    onClick = { send(Room.Event.OnInviteClick) },
                    modifier = Modifier.heightIn(min = 36.dp),
                    color = ColorPalette.herePurple,
                ) {
                    Text(text = "Invite")
                }
                Spacer(Modifier.size(4.dp))
                Box {
                    CircleButton(
                        onClick = { send(Room.Event.OnChatClick) },
                        contentPadding = PaddingValues(6.dp),
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_chat),
                            contentDescription = "Chat",
                            tint = Color.White,
                        )
                    }
                    // The badge is anchored to the chat button's top-end corner and then shifted
                    // by fractional biases, so its offset scales with the button's size.
                    AnimatedBadge(
                        count = state.chatUnreadCount,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .biasedOffset(horizontal = -.2f, vertical = .2f),
                    )
                }
                // This trailing gap sits at the row's end, so it does not change `rowStartX` in
                // the fit check.
                Spacer(Modifier.size(10.dp))
            }
        }

        // When this is false, the flag is still updated but nothing reads it.
        if (webRtcState.isScreensharing()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
            ) {
                // When there is no room inline, `floatBelow` with 16dp padding moves the button
                // out of the row's band. When there is room, it stays centred in the band.
                val screenshareModifier = Modifier
                    .width(ScreenshareButtonWidth)
                    .heightIn(min = 36.dp)
                    .align(Alignment.Center)
                    .then(
                        if (!roomForScreenshare) Modifier.floatBelow(padding = 16.dp)
                        else Modifier
                    )
                // A bound method reference, so the click stops sharing on the `webRtcState` passed
                // to this composition.
                StopSharingButton(
                    onClick = webRtcState::stopScreenshare,
                    modifier = screenshareModifier,
                )
            }
        }
    }
}

@Preview
@Composable
private fun RoomTopBarPreview() {
    PreviewSurface {
    }
}
