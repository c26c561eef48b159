/*
 * GroupsUi renders Groups.State by handing it to GroupsContent, which lays out a scaffold with a
 * bottom bar and a scrolling chat list beneath the boids view. The bottom bar holds a rooms
 * button, the user's mood and avatar, and a plus button that opens an animated dial menu. Every
 * user action becomes a Groups.Event passed to state.send. The only local state is whether the
 * dial menu is open. The boids height is derived from the list's scroll position, so scrolling the
 * list shrinks the boids area and toggles its selector.
 */
package fm.here.ui.features.lobby.groups

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.core.data.immutableListOf
import fm.here.core.data.immutableMapOf
import fm.here.core.data.immutableSetOf
import fm.here.core.features.chat.data.ChatId
import fm.here.design.components.Button
import fm.here.design.components.Icon
import fm.here.design.components.LobbyRoomsIcon
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.profile.Mood
import fm.here.design.components.profile.MoodBubble
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.Image
import fm.here.design.menus.BasicAnimatedMenu
import fm.here.design.menus.GenericPopupPositionProvider
import fm.here.design.menus.rememberGenericPopupPositionProvider
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.plus
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.theme.ripple
import fm.here.design.util.ScreenPreviews
import fm.here.ui.R
import fm.here.ui.features.chats.ChatListState
import fm.here.ui.features.chats.ChatSummary
import fm.here.ui.features.chats.chat.ChatsRow
import fm.here.ui.features.lobby.boids.BoidSelectorState
import fm.here.ui.features.lobby.boids.Boids
import fm.here.ui.features.lobby.boids.BoidsUi
import fm.here.ui.features.profile.EmptyMoodButton
import fm.here.uicore.config.Config
import fm.here.uicore.util.crashContext
import kotlinx.collections.immutable.PersistentList

/**
 * Circuit Ui for Groups.State; it keeps only the boids renderer, which GroupsContent draws from
 * the same state's boidsState.
 */
class GroupsUi(
	private val boidsUi: BoidsUi,
) : Ui<Groups.State> {
	@Composable
	override fun Content(
		state: Groups.State,
		modifier: Modifier,
	) {
		GroupsContent(
			state = state,
			boidsUi = boidsUi,
			modifier = modifier,
		)
	}
}

/**
 * Goes from fully transparent dark purple at the top to 90% opaque at the bottom, drawn behind the
 * bottom bar that the chat list scrolls under.
 */
private val BottomScrim = Brush.verticalGradient(
    colors = listOf(
        ColorPalette.darkPurple.copy(alpha = 0.0f),
        ColorPalette.darkPurple.copy(alpha = 0.9f)
    )
)

/**
 * Used for both the background and the clip of the empty tile, so its contents are cut to the same
 * 24 dp corners.
 */
private val TileShape = RoundedCornerShape(24.dp)

/**
 * The boids area is 260 dp tall while the list is at the top and shrinks to 100 dp as it scrolls;
 * the list is always pushed down by the minimum, and the squish spacer supplies the 160 dp
 * difference.
 */
internal val BoidsMaxHeight = 260.dp
internal val BoidsMinHeight = 100.dp

// Fades out the top edge of the chat list when drawn with BlendMode.DstIn.
private val SoftEdgeGradient = Brush.verticalGradient(
    0f to Color.Transparent,
    0.02f to Color.Black,
    tileMode = TileMode.Decal
)

/**
 * Reads state and emits events; the dial menu's open flag lives here and is reported to the
 * presenter through OnDialButtonClick whenever a click toggles it or a dismissal closes it.
 */
@Composable
internal fun GroupsContent(
    state: Groups.State,
    boidsUi: BoidsUi,
    modifier: Modifier = Modifier
) {
    val haptic = LocalHapticFeedback.current

    // Held with remember, so it resets to closed when this composable leaves composition; the
    // presenter only sees it through events.
    var isDialButtonOpen by remember { mutableStateOf(false) }

    // The top bar is empty, and the transparent background paints nothing under the content.
    Scaffold(
        topBar = { ScaffoldLobbyTopBar() },
        modifier = modifier.crashContext("groups content"),
        bottomBar = { contentPadding ->
            Row(
                modifier = Modifier
                    .background(BottomScrim)
                    .fillMaxWidth()
                    .padding(contentPadding)
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // Rooms entry in a 64 by 40 dp pill; a tap sends OnRoomsClick.
                Box(
                    modifier = Modifier
                        .size(width = 64.dp, height = 40.dp)
                        .background(
                            color = ColorPalette.faintWhite,
                            shape = Shapes.pill
                        )
                        .clickable(
                            role = Role.Button,
                            onClick = { state.send(Groups.Event.OnRoomsClick) }
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Shown active whenever activeRoomCount is above zero, e.g. 1 lights it and 0
                    // does not; unbounded wrapContentSize lets the icon measure past the pill and
                    // stay centred on it.
                    LobbyRoomsIcon(
                        isActive = state.activeRoomCount > 0,
                        modifier = Modifier
                            .wrapContentSize(Alignment.Center, true)
                            .width(64.dp)
                    )
                }
                // The negative 16 dp spacing overlaps the mood bubble onto the avatar, and
                // zIndex(1f) on the bubble keeps it drawn above.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(-16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // With no user or no mood, the empty mood button is shown instead of a bubble;
                    // both send OnMoodClick.
                    val mood = state.user?.mood
                    if (mood != null) {
                        MoodBubble(
                            mood,
                            Modifier
                                .zIndex(1f)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = ripple(false, 64.dp),
                                    onClick = { state.send(Groups.Event.OnMoodClick) }
                                )
                        )
                    } else {
                        EmptyMoodButton(
                            ColorPalette.black,
                            ColorPalette.white,
                            ColorPalette.hereLightViolet,
                            { state.send(Groups.Event.OnMoodClick) },
                            Modifier.zIndex(1f)
                        )
                    }
                    // Falls back to UserSummary.EMPTY while state.user is null, so the avatar is
                    // still drawn at 96 dp and stays clickable.
                    UserAvatar(
                        state.user ?: UserSummary.EMPTY,
                        Modifier
                            .size(96.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = ripple(false, 64.dp),
                                onClick = { state.send(Groups.Event.OnAvatarClick) }
                            ),
                        4.dp,
                        shape = RoundedCornerShape(40)
                    )
                }
                Box {
                    // Flips the flag before sending, so the event carries the new value, e.g.
                    // closed to open sends OnDialButtonClick(true).
                    Button(
                        onClick = {
                            isDialButtonOpen = !isDialButtonOpen
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            state.send(Groups.Event.OnDialButtonClick(isDialButtonOpen))
                        },
                        modifier = Modifier.size(
                            width = 64.dp,
                            height = 40.dp
                        ),
                    ) {
                        // The plus icon turns 45 degrees while the menu is open.
                        val rotationTarget = if (isDialButtonOpen) 45f else 0f
                        // A damping ratio of 0.2 is well under 1, so the rotation overshoots and
                        // oscillates before settling; remember keeps one spec instance across
                        // recompositions.
                        val spec = remember { spring<Float>(dampingRatio = 0.2f) }
                        val rotation by animateFloatAsState(
                            targetValue = rotationTarget,
                            animationSpec = spec,
                            label = "plus icon rotation"
                        )
                        Icon(
                            Icons.addThick,
                            null,
                            Modifier.size(22.dp)
                                .graphicsLayer { rotationZ = rotation },
                            ColorPalette.herePurple
                        )
                    }

                    // Opens above the button, centred on it. onDismiss only acts while the flag is
                    // still set, so a dismissal after the menu has already closed sends no second
                    // haptic or event.
                    BasicAnimatedMenu(
                        expanded = isDialButtonOpen,
                        onDismiss = {
                            if (isDialButtonOpen) {
                                isDialButtonOpen = false
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                state.send(Groups.Event.OnDialButtonClick(isDialButtonOpen))
                            }
                        },
                        positionProvider = rememberGenericPopupPositionProvider(
                            strategy = GenericPopupPositionProvider.Strategy.AboveAnchorCentered
                        )
                    ) { transition ->
                        val hasFriends = state.hasFriends == true
                        // hasFriends treats a null value as false. The first callback mirrors
                        // onDismiss. The four action callbacks close the menu locally, then send
                        // only their own event and no OnDialButtonClick(false).
                        LobbyPlusButton(
                            transition,
                            {
                                if (isDialButtonOpen) {
                                    isDialButtonOpen = false
                                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                    state.send(Groups.Event.OnDialButtonClick(isDialButtonOpen))
                                }
                            },
                            hasFriends,
                            {
                                isDialButtonOpen = false
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                state.send(Groups.Event.OnChangeBackgroundClick)
                            },
                            {
                                isDialButtonOpen = false
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                state.send(Groups.Event.OnNewMessageClick)
                            },
                            {
                                isDialButtonOpen = false
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                state.send(Groups.Event.OnAddFriendClick)
                            },
                            {
                                isDialButtonOpen = false
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                state.send(Groups.Event.OnCallFriendClick)
                            }
                        )
                    }
                }
            }
        },
        background = ColorPainter(Color.Transparent)
    ) { contentPadding ->
        val lazyListState = rememberLazyListState()

        // Order matters: width(640.dp) after wrapContentSize keeps the list at most 640 dp wide
        // and centred, and fillMaxSize then takes the height. Only the top inset and
        // BoidsMinHeight are applied as outer padding. Horizontal and bottom insets go into
        // contentPadding, so rows can scroll under the bottom bar. The offscreen layer makes the
        // DstIn mask act only on the list's own pixels.
        LazyColumn(
            modifier = Modifier
                .wrapContentSize()
                .width(640.dp)
                .fillMaxSize()
                .padding(contentPadding.take(PaddingValuesSides.Top))
                .padding(top = BoidsMinHeight)
                .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
                .drawWithContent {
                    drawContent()
                    // DstIn keeps the list only where the gradient is opaque; for a 600 px tall
                    // list, the top 12 px ramp in from transparent and the rest is kept unchanged.
                    drawRect(SoftEdgeGradient, blendMode = BlendMode.DstIn)
                },
            state = lazyListState,
            contentPadding = PaddingValues(vertical = 16.dp) +
                contentPadding.take(PaddingValuesSides.Horizontal + PaddingValuesSides.Bottom)
        ) {
            // Scrolling this item away shrinks the boids area.
            item("boids squish") {
                // 260 minus 100 gives 160 dp, exactly the range over which boidsHeight shrinks, so
                // the boids reach their minimum just as this item scrolls off.
                Spacer(modifier = Modifier.height(BoidsMaxHeight - BoidsMinHeight))
            }
            // A null list gets a blank placeholder row; only an empty list shows the create-group
            // tile.
            val chats = state.chatsState.chats
            if (chats == null) {
                item {
                    Spacer(modifier = Modifier.fillMaxWidth())
                }
            } else if (chats.isEmpty()) {
                item {
                    NoGroupsTile(
                        state.config,
                        onClick = { state.send(Groups.Event.OnCreateGroupClick) },
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )
                }
            } else {
                // Rows are keyed by chat id so they keep their state across reorders; LazyColumn
                // throws if two chats share an id.
                items(
                    chats,
                    key = { it.id },
                    contentType = { "chat tile" }
                ) { chat ->
                    GroupTile(chat = chat, send = state.send)
                }
            }
        }

        val density = LocalDensity.current

        // While the spacer is the first visible item, the height is the maximum minus its scroll
        // offset in dp, e.g. offset 60 dp gives 200 dp and offset 180 dp is clamped to 100. Any
        // later first item pins it at 100. derivedStateOf triggers recomposition only when the
        // result changes, not on every scroll frame.
        val boidsHeight by remember {
            derivedStateOf {
                if (lazyListState.firstVisibleItemIndex == 0) {
                    val offset = with(density) { lazyListState.firstVisibleItemScrollOffset.toDp() }
                    (BoidsMaxHeight - offset).coerceAtLeast(BoidsMinHeight)
                } else {
                    BoidsMinHeight
                }
            }
        }

        // True while any part of the squish spacer is visible, e.g. offset 159 dp gives 101 dp and
        // shows the selector, while offset 160 dp gives exactly 100 dp and hides it.
        val showBoidsSelector by remember {
            derivedStateOf { boidsHeight > BoidsMinHeight }
        }

        // Keyed on the boolean, so the event is sent once on first composition and then only when
        // visibility flips.
        LaunchedEffect(showBoidsSelector) {
            state.send(Groups.Event.OnBoidsSelectorVisibilityChange(showBoidsSelector))
        }

        // wrapContentHeight(Top) pins the view to the top of the body. size fixes the height at
        // boidsHeight, so the later height(BoidsMaxHeight) is coerced into that constraint and
        // cannot enlarge it.
        boidsUi.Content(
            state.boidsState,
            Modifier
                .wrapContentHeight(Alignment.Top)
                .padding(contentPadding.take(PaddingValuesSides.Top))
                .size(640.dp, boidsHeight)
                .height(BoidsMaxHeight)
        )
    }
}

/**
 * The lobby has no title bar: the boids fill the top of the screen.
 */
@Composable
private fun ScaffoldLobbyTopBar() = Unit

/**
 * One chat in the lobby list; a tap opens it.
 */
@Composable
private fun GroupTile(
    chat: ChatSummary,
    send: (Groups.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Sends OnChatClick with this row's chat id; ChatsRow handles the rest of the row.
    ChatsRow(
        summary = chat,
        onClick = { send(Groups.Event.OnChatClick(chat.id)) },
        modifier = modifier,
    )
}

/**
 * Empty-state card shows a title, dimmed body text, then a 140 dp area where two tilted images
 * from config sit behind a create button that calls onClick.
 */
@Composable
internal fun NoGroupsTile(
    config: Config,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current

    // The background is painted with TileShape, then clip bounds everything after it to the same
    // corners, including images that overflow their box.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(color = ColorPalette.darkPurple, shape = TileShape)
            .clip(TileShape)
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.lobby_groups_empty_title),
            fontSize = 20.sp,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text(
            text = stringResource(R.string.lobby_groups_empty_text),
            modifier = Modifier.alpha(0.5f),
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.size(30.dp))
        // zIndex(-1f) draws this area beneath its column siblings. Inside it the Button is placed
        // after the Row, so it draws over the images.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .zIndex(-1f)
                .height(140.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Each image takes half the row through weight(1f), and unbounded
                // wrapContentHeight lets a tall image exceed 140 dp. This one draws over the
                // second, is moved 20 dp down (converted to pixels, as graphicsLayer expects) and
                // rotated -14.5 degrees.
                Image(
                    source = config.assets.emptyGroupsImage1,
                    contentDescription = null,
                    modifier = Modifier
                        .zIndex(1f)
                        .weight(1f)
                        .wrapContentHeight(Alignment.Top, true)
                        .graphicsLayer(
                            translationY = with(density) { 20.dp.toPx() },
                            rotationZ = -14.5f
                        )
                )
                // The second image is only rotated, by 15.5 degrees, so the pair fan outwards.
                Image(
                    source = config.assets.emptyGroupsImage2,
                    contentDescription = null,
                    modifier = Modifier
                        .weight(1f)
                        .wrapContentHeight(Alignment.Top, true)
                        .graphicsLayer(rotationZ = 15.5f)
                )
            }
            Button(
                onClick = onClick,
                modifier = Modifier.align(Alignment.BottomCenter),
            ) {
                Text("Create group")
            }
        }
    }
}

@Composable
private fun NoGroupsTilePreview() {
    // Draws only placeholder text on a 16 dp padded preview surface.
    PreviewSurface(padding = 16.dp) {
        Text("Preview")
    }
}

/**
 * The default chats argument holds one group with 12 unread messages and three preview members.
 */
@ScreenPreviews
@Composable
fun GroupsContentPreview(
    chats: PersistentList<ChatSummary> = immutableListOf(
        ChatSummary.Group.EMPTY.copy(
            id = ChatId("1"),
            title = "Preview Group",
            unreadCount = 12,
            latestMessage = null,
            groupId = GroupId("1"),
            previewMembers = immutableListOf(
                UserSummary.EMPTY.copy(id = UserId("1"), displayName = "1"),
                UserSummary.EMPTY.copy(id = UserId("2"), displayName = "2"),
                UserSummary.EMPTY.copy(id = UserId("3"), displayName = "3")
            )
        )
    )
) {
    // The boids state is filled positionally with two coloured users, the Friends selector and a
    // set holding both user ids. The user has a long mood text to exercise the bubble.
    PreviewSurface {
        GroupsContent(
            state = Groups.State.EMPTY.copy(
                boidsState = Boids.State.EMPTY.copy(
                    immutableMapOf(
                        UserId("preview_user_2").let {
                            it to UserSummary.EMPTY.copy(id = it, defaultColor = ColorPalette.hereGreen, displayName = "2")
                        },
                        UserId("preview_user_3").let {
                            it to UserSummary.EMPTY.copy(id = it, defaultColor = ColorPalette.hereOrange, displayName = "3")
                        }
                    ),
                    BoidSelectorState.Friends,
                    true,
                    0,
                    true,
                    immutableSetOf(UserId("preview_user_2"), UserId("preview_user_3"))
                ),
                chatsState = ChatListState(chats),
                user = UserSummary.EMPTY.copy(
                    displayName = "Preview User",
                    mood = Mood(
                        "Moody-mooooooooooooooooooooo",
                        Mood.Theme(Mood.Theme.Colors(Color.Black, Color.Green), null)
                    )
                )
            ),
            boidsUi = BoidsUi
        )
    }
}
