/*
 * Draws the chat screen's top bar from a loaded chat state, and turns every tap into a Chat.Event
 * passed to state.send rather than handling it here. The current LocalHostType shapes the layout:
 * an embedded host gets a spacer instead of a back arrow, and a sheet host gets an expand button
 * and a title that cannot be tapped, where other hosts get the rooms and skin buttons. Whether the
 * room picker is open is read from state.roomPickerIsOpen and changed only through
 * SetRoomPickerIsOpen events, so the menu follows the state holder.
 */
package fm.here.ui.features.chats

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.core.data.toImmutableList
import fm.here.core.features.chat.data.ChatId
import fm.here.design.components.IconButton
import fm.here.design.components.Text
import fm.here.design.components.TopBar
import fm.here.design.components.profile.PackedCircles
import fm.here.base.data.UserId
import fm.here.design.components.Icon
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.Icons
import fm.here.design.menus.BasicAnimatedMenu
import fm.here.design.menus.GenericPopupPositionProvider
import fm.here.design.menus.rememberGenericPopupPositionProvider
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.FontOptions
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.chats.chat.Chat
import fm.here.ui.features.roompicker.RoomPickerCarousel
import fm.here.uicore.navigation.HostType
import fm.here.uicore.navigation.isInSheet
import fm.here.uicore.navigation.LocalHostType
import fm.here.uicore.util.consumeTaps

import kotlinx.collections.immutable.persistentListOf

/**
 * Gradient drawn behind the bar, running from 75% opaque dark purple at the top to fully
 * transparent at the bottom, so content scrolling under the bar fades out.
 */
private val TopBarScrim = Brush.verticalGradient(
    listOf(
        ColorPalette.darkPurple.copy(0.75f),
        ColorPalette.darkPurple.copy(alpha = 0f)
    )
)

/**
 * The modifier is applied before the scrim and the content padding, so the padding insets the
 * row's content while the gradient still covers the padded area.
 */
@Composable
fun ChatTopBar(
    state: Chat.State.Loaded,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // Read once per composition and used twice: it disables tapping the title and chooses which
    // trailing buttons appear.
    val isInSheet = LocalHostType.current.isInSheet()
    // Every host type except HostType.Embedded shows a back arrow that sends GoBack.
    val canGoBack = LocalHostType.current !is HostType.Embedded
    TopBar(
        modifier = modifier
            .consumeTaps()
            .background(TopBarScrim)
            .padding(contentPadding),
    ) {
        if (canGoBack) {
            IconButton(
                onClick = { state.send(Chat.Event.GoBack) },
            ) {
                LeftArrow(Modifier.size(28.dp))
            }
        } else {
            // Keeps a 12.dp left gap when there is no back button, so the avatar or title does not
            // touch the edge.
            Spacer(Modifier.size(12.dp))
        }
        if (state.isDm) {
            // With an empty member list in a DM, firstOrNull yields null, so neither the avatar
            // nor its trailing spacer is drawn.
            state.members.firstOrNull()?.let { summary ->
                UserAvatar(
                    user = summary,
                    modifier = Modifier
                        .size(40.dp)
                        .align(Alignment.CenterVertically)
                        .clickable { state.send(Chat.Event.OnProfileClick(summary.id, false)) },
                    borderWidth = 2.dp,
                    borderColor = ColorPalette.white,
                )
                Spacer(Modifier.size(12.dp))
            }
        } else {
            // Group chats draw no avatar cluster and no spacer when there are no members.
            if (state.members.isNotEmpty()) {
                // At most the first 7 members are packed. The seed comes from the chat id's
                // hashCode, so equal ids give the same seed on every recomposition.
                PackedCircles(
                    modifier = Modifier
                        .clickable { state.send(Chat.Event.OnMembersClick) }
                        .size(48.dp),
                    items = state.members.take(7).toImmutableList(),
                    randomSeed = state.chatId.hashCode(),
                ) { member ->
                    UserAvatar(member)
                }
                Spacer(Modifier.size(12.dp))
            }
        }
        // weight(1f) lets the title take all the width the fixed-size icons leave. heightIn keeps
        // the tap target at least 48.dp tall even with short text.
        Column(
            Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .clickable(enabled = !isInSheet) {
                    state.send(Chat.Event.OnTopBarClick)
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // A single line keeps the bar's height fixed for long names. When the theme is null,
            // getOrDefault receives null and supplies the fallback font family.
            Text(
                text = state.name,
                fontSize = 22.sp,
                fontWeight = FontWeight.W900,
                fontFamily = FontOptions.getOrDefault(state.theme?.primaryFont),
                maxLines = 1,
            )
        }
        Spacer(Modifier.size(8.dp))
        if (isInSheet) {
            IconButton(
                onClick = { state.send(Chat.Event.GoToFullChat) },
            ) {
                // The launch icon is rotated by 135 degrees before it is drawn. Tapping it sends
                // GoToFullChat.
                Expand(
                    modifier = Modifier
                        .size(26.dp)
                        .rotate(135f),
                )
            }
        } else {
            RoomsButton(state)
            IconButton(
                onClick = { state.send(Chat.Event.GoToSkinPicker) },
            ) {
                Skin(
                    modifier = Modifier.size(30.dp),
                )
            }
        }
    }
}

/**
 * The Box wraps the button and the menu together, so the popup positions itself against the
 * button.
 */
@Composable
private fun RoomsButton(
    state: Chat.State.Loaded,
    modifier: Modifier = Modifier,
) {
    Box {
        // Tapping only requests opening. The menu appears once the state holder reports
        // roomPickerIsOpen as true.
        IconButton(
            onClick = {
                state.send(Chat.Event.SetRoomPickerIsOpen(true))
            },
            modifier = modifier,
        ) {
            Rooms(Modifier.size(28.dp))
        }
        // expanded comes from state rather than local remember state, so the menu stays in step
        // with any other change to roomPickerIsOpen.
        RoomsMenu(
            state = state,
            expanded = state.roomPickerIsOpen,
            onDismiss = { state.send(Chat.Event.SetRoomPickerIsOpen(false)) },
        )
    }
}

@Composable
private fun RoomsMenu(
    state: Chat.State.Loaded,
    expanded: Boolean,
    onDismiss: () -> Unit,
) {
    // The popup opens below the anchor, aligned to its end edge. Inside it, the content fades and
    // slides in while the transition's target is true, and fades and slides out as it turns false.
    BasicAnimatedMenu(
        expanded = expanded,
        onDismiss = onDismiss,
        positionProvider = rememberGenericPopupPositionProvider(
            GenericPopupPositionProvider.Strategy.BelowAnchorEndJustified
        ),
    ) { transition ->
        transition.AnimatedVisibility(
            visible = { it },
            enter = fadeIn() + slideInVertically(),
            exit = fadeOut() + slideOutVertically(),
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(ColorPalette.mostlyPurple, RoundedCornerShape(12.dp)),
            ) {
                Text(
                    "Call to:",
                    modifier = Modifier.padding(top = 16.dp, start = 16.dp),
                    fontWeight = FontWeight.W600,
                )
                // The carousel is driven by its own roomPickerState, nested inside the chat state.
                RoomPickerCarousel(
                    state = state.roomPickerState,
                    contentPadding = PaddingValues(16.dp),
                )
            }
        }
    }
}

/**
 * Preview of a non-DM layout (EMPTY copied with a name and one member), so it shows the packed
 * member circles and the title.
 */
@Preview
@Composable
fun ChatTopBarPreview() {
    PreviewSurface {
        ChatTopBar(
            state = Chat.State.Loaded.EMPTY.copy(
                name = "ent uuid",
                members = persistentListOf(UserSummary.EMPTY.copy(id = UserId("not-honest")))
            ),
            contentPadding = PaddingValues(),
            modifier = Modifier,
        )
    }
}

// The bar's icons, each filling the size its caller gives it.
@Composable
private fun LeftArrow(modifier: Modifier = Modifier) = Icon(Icons.arrowBack, contentDescription = null, modifier = modifier)

@Composable
private fun Expand(modifier: Modifier = Modifier) = Icon(Icons.launch, contentDescription = null, modifier = modifier)

@Composable
private fun Skin(modifier: Modifier = Modifier) = Icon(Icons.palette, contentDescription = null, modifier = modifier)

@Composable
private fun Rooms(modifier: Modifier = Modifier) = Icon(Icons.callToRoom, contentDescription = null, modifier = modifier)
