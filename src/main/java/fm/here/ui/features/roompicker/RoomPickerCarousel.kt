/*
 * Shows a horizontal carousel of rooms, led by a tile for creating a new room. The first overload
 * reads rooms and presence from RoomPicker.State and turns taps into events sent back to that
 * state. The second overload lays out the LazyRow: the create tile, an optional spacer item, then
 * one RoomTile per room. RoomTile fills the shared RoomPickerItem with the room's colour, its
 * background image and presence-driven animated overlays. RoomPickerItem draws a 3:4 rounded box
 * with a one-line title under it.
 */
package fm.here.ui.features.roompicker

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.core.data.BoardId
import fm.here.core.data.emptyImmutableList
import fm.here.core.features.lobby.data.RoomSummary
import fm.here.core.features.room.data.RoomUser
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Colors
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.consumeTaps

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

/**
 * The click lambdas are remembered with state as the key, so they keep the same identity across
 * recompositions for as long as the same state instance is passed in.
 */
@Composable
fun RoomPickerCarousel(
    state: RoomPicker.State,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = RoomPickerContentPadding,
) {
    RoomPickerCarousel(
        rooms = state.rooms,
        presentUsers = state.presentUsers,
        onCreateRoomClicked = remember(state) {
            { state.send(RoomPicker.Event.OnCreateRoomClicked) }
        },
        onRoomClick = remember(state) {
            { room: RoomSummary -> state.send(RoomPicker.Event.OnRoomClicked(room.roomId)) }
        },
        modifier = modifier,
        contentPadding = contentPadding,
    )
}

/**
 * Stateless overload: the caller owns rooms, presence and click handling.
 */
@Composable
fun RoomPickerCarousel(
    rooms: PersistentList<RoomSummary>,
    presentUsers: PersistentMap<BoardId, PersistentList<RoomUser>>,
    onCreateRoomClicked: () -> Unit,
    onRoomClick: (RoomSummary) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = RoomPickerContentPadding,
) {
    // The row height is 132dp of tile plus the vertical padding. With the default 24dp padding
    // that is 132 + 24 + 24 = 180dp. Each tile uses fillParentMaxHeight, so it gets the 132dp that
    // remains inside the padding.
    LazyRow(
        modifier = modifier
            .height(132.dp + contentPadding.calculateTopPadding() + contentPadding.calculateBottomPadding())
            .consumeTaps(),
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The fixed key "new room" keeps the create tile as its own item, ahead of every room. It
        // gets a faint white colour and no content.
        item("new room") {
            RoomPickerItem(
                title = stringResource(R.string.room_picker_new_room_button),
                color = ColorPalette.faintWhite,
                onClick = onCreateRoomClicked,
                modifier = Modifier.fillParentMaxHeight(),
                content = {}
            )
        }

        // The separator is an empty item, but spacedBy(16.dp) still applies on both sides of it.
        // So the gap between the create tile and the first room is 16 + 0 + 16 = 32dp. With no
        // rooms it is left out, and the create tile stands alone.
        if (rooms.isNotEmpty()) {
            item("separator") {}
        }

        // Items are keyed by roomId so animateItem can animate insertions, removals and moves.
        // LazyRow does not accept duplicate keys, so roomIds must be unique. A room with no entry
        // in presentUsers gets an empty list, which keeps its presence overlays hidden.
        items(
            items = rooms,
            key = { it.roomId },
            contentType = { "room type" },
        ) { room ->
            RoomTile(
                room = room,
                presentUsers = presentUsers[room.roomId] ?: emptyImmutableList(),
                onClick = { onRoomClick(room) },
                modifier = Modifier
                    .fillParentMaxHeight()
                    .animateItem()
            )
        }
    }
}

/**
 * Fills a RoomPickerItem from one RoomSummary, forwarding its present users to the overlays.
 */
@Composable
internal fun RoomTile(
    room: RoomSummary,
    presentUsers: PersistentList<RoomUser>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The colour falls back to Colors.DefaultRoomBackgroundColor when the room has none. The image
    // uses backgroundUrl, then templateImageUrl. If both are null, only the colour shows.
    RoomPickerItem(
        title = room.title,
        color = room.backgroundColor ?: Colors.DefaultRoomBackgroundColor,
        onClick = onClick,
        modifier = modifier,
        content = {
            val backgroundUrl = room.backgroundUrl ?: room.templateImageUrl
            if (backgroundUrl != null) {
                // matchParentSize with Crop fills the whole rounded box, centred, cutting off any
                // overflow.
                Image(
                    source = backgroundUrl.toDesign(MediaSource.AssetType.RoomAsset),
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop,
                )
            }

            AnimatedVisibility(
                visible = presentUsers.isNotEmpty(),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
            }

            AnimatedVisibility(
                visible = presentUsers.isNotEmpty(),
                modifier = Modifier.align(Alignment.TopCenter),
                enter = fadeIn() + slideInVertically(
                    // initialOffsetY is measured from where the content is originally placed.
                    // -it which represents the full size of the content would be exactly
                    // above the top of itself (i.e., -height, (0,0) is the top start position
                    // of an element, so -it would place it out of bounds.)
                    initialOffsetY = { -it },
                ),
                exit = fadeOut() + slideOutVertically { -it },
            ) {
            }
        }
    )
}

/**
 * The whole column is clickable. Because clickable has a null indication, the ripple is drawn only
 * on the inner box, through the shared interactionSource.
 */
@Composable
private fun RoomPickerItem(
    title: String,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (BoxScope.() -> Unit) = {},
) {
    // Remembered so that clickable and indication keep sharing one source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // With matchHeightConstraintsFirst, the width follows the height: a 132dp height gives a 99dp
    // width. The title sits inside that height, so the box keeps only the leftover height, since
    // weight with fill = false lets it shrink.
    Column(
        modifier = modifier
            // 3 / 4
            .aspectRatio(.75f, matchHeightConstraintsFirst = true)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Where the room actually displays
        Box(
            modifier = Modifier
                .fillMaxWidth()
                // Build from the bottom up. Flex space away if needed.
                .weight(1f, fill = false)
                .background(color, shape = RoomTileShape)
                .clip(RoomTileShape)
                .indication(interactionSource, LocalIndication.current)
                ,
            contentAlignment = Alignment.Center,
        ) {
            // Content runs in BoxScope, which is why RoomTile can use matchParentSize and align.
            content()
        }

        // One line, centred across the tile width.
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            fontSize = 10.sp,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

@Composable
@Preview
private fun RoomPickerCarouselPreview() {
    PreviewSurface {
    }
}

/**
 * 24dp on every side, which adds 48dp to the carousel height.
 */
val RoomPickerContentPadding = PaddingValues(24.dp)
/**
 * Used for both the background and the clip, so the image and the ripple share the same rounded
 * corners.
 */
internal val RoomTileShape = RoundedCornerShape(16.dp)
