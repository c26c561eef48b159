/*
 * Renders a room's bottom toolbar, swapping its middle row of buttons to match the overlay's
 * current configuration and turning taps, drags and menu picks into Room.Event values handed to
 * send. RoomBottomBar animates between configurations and layers the room tools menu over the bar.
 * RoomBottomBarContent fills the start, end and middle slots, and helpers per configuration build
 * the middle row. Hand buttons share a JoystickToolState with HeadHandGestureEffect, which streams
 * drag angle and distance into RoomHeadHandsState while a drag lasts. Tool and panel changes go
 * back through RoomOverlayState, while room actions leave through send.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import fm.here.base.data.UserId
import fm.here.core.data.BoardElementId
import fm.here.core.data.Emoji
import fm.here.core.data.immutableListOf
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.features.room.data.RoomEvent
import fm.here.design.components.AnimatedBadge
import fm.here.design.components.CircleButton
import fm.here.design.components.DropdownMenu
import fm.here.design.components.DropdownMenuItem
import fm.here.design.components.Icon
import fm.here.design.components.SquishableRowScope
import fm.here.design.components.Text
import fm.here.design.padding.plus
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.Images
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews
import fm.here.design.util.biasedOffset
import fm.here.ui.features.board.BoardLimits
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.board.state.NoopBoardToolsState
import fm.here.ui.features.board.state.PreviewViewportState
import fm.here.ui.features.board.state.rememberBoardElementsState
import fm.here.ui.features.board.state.rememberBoardSelectionState
import fm.here.ui.features.room.Room
import fm.here.ui.features.room.canvas.state.RoomHeadHandsState
import fm.here.ui.features.room.canvas.state.rememberHeadHandsState
import fm.here.ui.features.room.overlay.tools.DrawingOptions
import fm.here.ui.features.room.overlay.tools.RoomCanvasTool
import fm.here.ui.features.room.overlay.tools.RoomToolsMenu
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.collectLatest

@Composable
internal fun RoomBottomBar(
    overlayState: RoomOverlayState,
    contentPadding: PaddingValues,
    send: (Room.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The BottomEnd alignment puts RoomToolsMenu at the lower trailing corner, over the animated
    // bar rather than beside it.
    Box(contentAlignment = Alignment.BottomEnd) {
        // Keyed on the configuration, so a change such as Default to DrawTools cross-fades the old
        // and new rows. The slide lambdas get the content's full height, and it / 1 is that full
        // height, so the new row rises from one full height below while the old one sinks by the
        // same amount.
        AnimatedContent(
            targetState = overlayState.configuration,
            modifier = modifier.fillMaxWidth(),
            transitionSpec = {
                (
                    fadeIn(spring()) +
                        slideInVertically(spring()) { it / 1 }
                    ) togetherWith (
                    fadeOut(spring()) +
                        slideOutVertically(spring()) { it / 1 }
                    )
            },
            label = "bottomBar",
        ) {
            // Buttons get the caller's padding plus 16dp at each side and 8dp on top, while the
            // background gets only the caller's padding, so it can reach further than the buttons
            // do.
            RoomBottomBarContent(
                configuration = it,
                overlayState = overlayState,
                send = send,
                contentPadding = (contentPadding + PaddingValues(horizontal = 16.dp) + PaddingValues(top = 8.dp)),
                modifier = Modifier
                    .fillMaxWidth()
                    .then(BottomBarBackground(contentPadding)),
            )
        }
        // Dismissing the menu closes every tool, not only the menu. Picking draw selects a Draw
        // tool built with its default arguments.
        RoomToolsMenu(
            expanded = overlayState.isRoomToolsExpanded,
            onDismissRequest = { overlayState.closeAllTools() },
            onDrawSelected = { overlayState.selectTool(RoomCanvasTool.Draw()) },
            membersCanAddContent = overlayState.membersCanAddContent,
            send = send,
        )
    }
}

/**
 * Builds the bar for one configuration. AnimatedContent can compose it for the outgoing and
 * incoming configurations at once, which is why configuration is passed in rather than read from
 * overlayState.
 */
@Composable
private fun RoomBottomBarContent(
    configuration: RoomOverlayState.Configuration,
    overlayState: RoomOverlayState,
    send: (Room.Event) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    RoomBottomBarLayout(
        start = {
            if (configuration == RoomOverlayState.Configuration.Default) {
                // Only the Default configuration shows the add button. Every other configuration
                // shows a clear button that closes all tools, which is the way back to Default.
                ToolButton(
                    icon = Icons.add,
                    contentDescription = null,
                    onClick = ExpandRoomToolsAction(overlayState),
                )
            } else {
                ToolButton(
                    icon = Icons.clear,
                    contentDescription = null,
                    onClick = overlayState::closeAllTools,
                )
            }
        },
        end = {
            Box {
                // The feed button opens chat. Its badge shows feedUnreadCount, pinned to the top
                // end and pushed by biasedOffset toward the upper right.
                CircleButton(onClick = overlayState::expandChat) {
                    Icon(Icons.feed, contentDescription = null)
                }
                AnimatedBadge(
                    overlayState.feedUnreadCount,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .biasedOffset(-0.2f, 0.2f),
                )
            }
        },
        buttons = {
            when (configuration) {
                is RoomOverlayState.Configuration.Default -> DefaultButtons(overlayState, send)
                is RoomOverlayState.Configuration.HeadHands ->
                    HeadHandButtons(overlayState, (overlayState.selectedTool as? RoomCanvasTool.HeadHand)?.type) {
                        // The selected hand comes from selectedTool only when it is a HeadHand
                        // tool, otherwise null. A null sent back here still selects a HeadHand
                        // tool, one with no type.
                        overlayState.selectTool(RoomCanvasTool.HeadHand(it))
                    }
                is RoomOverlayState.Configuration.Reactions ->
                    ReactionButtons(overlayState.viewport, overlayState.reactions, send)
                is RoomOverlayState.Configuration.ElementTools ->
                    ElementButtons(
                        configuration.elementId,
                        configuration.isElementDeletable && overlayState.membersCanAddContent,
                        configuration.isElementLocked,
                        configuration.isElementSavable,
                        send,
                    )
                is RoomOverlayState.Configuration.DrawTools -> {
                    // Color.Unspecified stands in when the selected tool is not a Draw tool. That
                    // same value is what the color picker event gets.
                    val selectedColor = (overlayState.selectedTool as? RoomCanvasTool.Draw)?.color ?: Color.Unspecified
                    DrawingOptions(
                        selectedColor,
                        { overlayState.selectTool(RoomCanvasTool.Draw(it)) },
                        { send(Room.Event.OpenColorPicker(selectedColor)) },
                        overlayState.drawingColors,
                    )
                }
            }
        },
        modifier = modifier,
        contentPadding = contentPadding,
    )
}

/**
 * Default row: video and audio toggles held at the start, then a Mitten joystick and the first
 * reaction held at the end.
 */
@Composable
private fun SquishableRowScope.DefaultButtons(overlayState: RoomOverlayState, send: (Room.Event) -> Unit) {
    VideoButton(
        overlayState.videoButtonState,
        { send(Room.Event.ToggleVideo(it)) },
        Modifier.stickToStart(),
    )
    AudioButton(
        overlayState.audioButtonState,
        { send(Room.Event.ToggleAudio(it)) },
        Modifier.stickToStart(),
    )
    // Remembered so drag state lives across recompositions. The same instance drives both the
    // gesture modifiers below and HeadHandGestureEffect, which is how a drag on this circle moves
    // the Mitten hand.
    val joystickState = remember { JoystickToolState() }
    val haptics = LocalHapticFeedback.current
    HeadHandGestureEffect(
        type = RoomEvent.HandPosition.HandType.Mitten,
        joystick = joystickState,
        headHands = overlayState.headHands,
        viewport = overlayState.viewport,
    )
    Box(
        Modifier
            .stickToEnd()
            .size(48.dp)
            .background(ColorPalette.faintWhite, CircleShape)
            .joystickIndicator(joystickState)
            .joystickTool(joystickState, {
                // When joystickTool calls this lambda, it selects a HeadHand tool with no type and
                // gives a long-press haptic.
                overlayState.selectTool(RoomCanvasTool.HeadHand(null))
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            }),
        contentAlignment = Alignment.Center,
    ) {
        // The unbounded wrap lets the sparkle icon and mitten image draw outside the 24dp box
        // without growing the 48dp circle.
        Box(Modifier.size(24.dp).wrapContentSize(unbounded = true), contentAlignment = Alignment.Center) {
            Icon(Icons.headHandsSparkle, contentDescription = null, tint = ColorPalette.faintWhite)
            Image(
                Images.handMitten,
                contentDescription = null,
                modifier = Modifier.height(24.dp),
            )
        }
    }
    // Shown only when reactions is not empty, and only its first emoji. A tap here opens the
    // Reactions tool instead of sending, while the spam and directed ticks send right away.
    // Directed sends convert the joystick distance to board units via the viewport.
    overlayState.reactions.firstOrNull()?.let { emoji ->
        ReactionButton(
            emoji = emoji,
            onTap = { overlayState.selectTool(RoomCanvasTool.Reactions) },
            onSpamTick = { send(Room.Event.SendReaction(emoji, true)) },
            onDirectedTick = { angle, distance ->
                send(Room.Event.SendReactionDirected(emoji, angle, overlayState.viewport.toBoard(distance)))
            },
            modifier = Modifier.stickToEnd(),
        )
    }
}

@Composable
private fun SquishableRowScope.HeadHandButtons(
    overlayState: RoomOverlayState,
    selectedHeadHand: RoomEvent.HandPosition.HandType?,
    onHandSelected: (RoomEvent.HandPosition.HandType?) -> Unit,
) {
    // key(type) ties each remembered joystick to its hand type, so every button keeps its own drag
    // state. By OrderedHandTypes, indexes 0 to 2 (Mitten, MiddleFinger, Rock) stick to the start
    // and Scissors and Paper do not.
    OrderedHandTypes.forEachIndexed { index, type ->
        key(type) {
            val joystickState = remember { JoystickToolState() }

            HeadHandGestureEffect(
                type = type,
                joystick = joystickState,
                headHands = overlayState.headHands,
                viewport = overlayState.viewport,
            )

            val haptics = LocalHapticFeedback.current
            HeadHandsButton(
                joystickState,
                type,
                selectedHeadHand == type,
                {
                    // Tapping the hand that is already selected passes null. Haptic feedback fires
                    // only when a hand becomes selected, never when it is cleared.
                    val newSelection = if (selectedHeadHand == type) null else type
                    onHandSelected(newSelection)
                    if (newSelection != null) haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                },
                modifier = if (index < 3) Modifier.stickToStart() else Modifier,
            )
        }
    }
}

/**
 * Connects one joystick to one hand type. LaunchedEffect is keyed only on the joystick, so a new
 * JoystickToolState restarts the collection.
 */
@Composable
private fun HeadHandGestureEffect(
    type: RoomEvent.HandPosition.HandType,
    joystick: JoystickToolState,
    headHands: RoomHeadHandsState,
    viewport: BoardViewportState,
) {
    val haptics = LocalHapticFeedback.current
    // snapshotFlow sends the current isDragging value first, so release(type) runs once when the
    // effect starts, before any drag. collectLatest cancels the inner position collection whenever
    // isDragging changes. As a result, a release stops move calls before release runs.
    LaunchedEffect(joystick) {
        // Follows the joystick while it is dragged and lets the hand go once released.
        snapshotFlow { joystick.isDragging }
            .collectLatest { isDragging ->
                if (!isDragging) {
                    headHands.release(type)
                    return@collectLatest
                }
                // Fires once per drag start, then every change in the (angle, distance) pair moves
                // the hand, with distance converted to board units.
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                snapshotFlow { joystick.angle to joystick.distance }
                    .collect { (angle, distance) ->
                        headHands.move(type, angle, viewport.toBoard(distance))
                    }
            }
    }
}

@Composable
internal fun SquishableRowScope.ReactionButtons(
    viewport: BoardViewportState,
    reactions: PersistentList<Emoji>,
    send: (Room.Event) -> Unit,
) {
    // Caps the row at ten reactions. The first two stick to the start, and the emoji picker button
    // at the end always shows, even when reactions is empty.
    reactions.take(10).forEachIndexed { index, emoji ->
        key(emoji) {
            ReactionButton(
                emoji = emoji,
                onTap = { send(Room.Event.SendReaction(emoji, false)) },
                onSpamTick = { send(Room.Event.SendReaction(emoji, true)) },
                onDirectedTick = { angle, distance ->
                    send(
                        Room.Event.SendReactionDirected(
                            emoji,
                            angle,
                            viewport.toBoard(distance),
                        ),
                    )
                },
                modifier = if (index < 2) {
                    Modifier.stickToStart()
                } else {
                    Modifier
                },
            )
        }
    }

    ToolButton(
        icon = Icons.addReaction,
        contentDescription = null,
        onClick = { send(Room.Event.OpenEmojiPicker) },
        modifier = Modifier.stickToEnd(),
    )
}

@Composable
internal fun SquishableRowScope.ElementButtons(
    elementId: BoardElementId,
    isElementDeletable: Boolean,
    isElementLocked: Boolean,
    isElementSavable: Boolean,
    send: (Room.Event) -> Unit,
) {
    // Three one-tap actions on the selected element, each sending its event with elementId right
    // away.
    ToolButton(icon = Icons.bringToFront, contentDescription = null, onClick = { send(Room.Event.MoveToFront(elementId)) })
    ToolButton(icon = Icons.bringToBack, contentDescription = null, onClick = { send(Room.Event.MoveToBack(elementId)) })
    ToolButton(icon = Icons.mirror, contentDescription = null, onClick = { send(Room.Event.Mirror(elementId)) })

    // The overflow button and its menu share this Box held at the end of the row, so the menu
    // opens from that button. isExpanded is local to this composition and starts closed.
    Box(Modifier.stickToEnd(), contentAlignment = Alignment.TopStart) {
        var isExpanded by remember { mutableStateOf(false) }
        DropdownMenu(
            expanded = isExpanded,
            onDismissRequest = { isExpanded = false },
        ) {
            // Lock and unlock are enabled under the same isElementDeletable flag as delete. The
            // caller sets that flag only when the element is deletable and members can add
            // content. The event carries the inverse of the current lock state, so for a locked
            // element it sends false.
            DropdownMenuItem(
                text = {
                    Text(if (isElementLocked) "Unlock Position" else "Lock Position")
                },
                onClick = {
                    send(Room.Event.LockElement(elementId, !isElementLocked))
                    isExpanded = false
                },
                leadingIcon = {
                    Icon(
                        if (isElementLocked) Icons.lockOpen else Icons.lock,
                        contentDescription = null,
                        tint = ColorPalette.white,
                    )
                },
                enabled = isElementDeletable,
            )
            // Save is left out of the menu entirely, not just disabled, when the element is not
            // savable.
            if (isElementSavable) {
                DropdownMenuItem(
                    text = { Text("Save") },
                    onClick = {
                        send(Room.Event.SaveElement(elementId))
                        isExpanded = false
                    },
                    leadingIcon = { Icon(Icons.download, contentDescription = null) },
                )
            }

            // Every menu item sends its event first and then closes the menu itself, since only
            // outside taps go through onDismissRequest.
            DropdownMenuItem(
                text = { Text("Delete") },
                onClick = {
                    send(Room.Event.DeleteElement(elementId))
                    isExpanded = false
                },
                leadingIcon = { Icon(Icons.delete, contentDescription = null) },
                enabled = isElementDeletable,
            )
        }
        ToolButton(icon = Icons.moreVert, contentDescription = null, onClick = { isExpanded = true })
    }
}

/**
 * This order sets the left-to-right order of the hand buttons and which three of them stick to the
 * start in HeadHandButtons.
 */
@Suppress("RemoveExplicitTypeArguments")
private val OrderedHandTypes = immutableListOf<RoomEvent.HandPosition.HandType>(
    RoomEvent.HandPosition.HandType.Mitten,
    RoomEvent.HandPosition.HandType.MiddleFinger,
    RoomEvent.HandPosition.HandType.Rock,
    RoomEvent.HandPosition.HandType.Scissors,
    RoomEvent.HandPosition.HandType.Paper,
)

@ScreenPreviews
@Composable
private fun RoomBottomBarPreview() {
    // Builds the real state holders from empty lists and maps and no-op callbacks, so the bar
    // renders without a live room.
    val elementsState = rememberBoardElementsState(emptyImmutableList(), BoardLimits.EMPTY, false, UserId.EMPTY) {}
    val viewportState = PreviewViewportState()
    val headHandsState = rememberHeadHandsState(elementsState, {}, emptyImmutableMap(), viewportState, UserId.EMPTY)
    val boardSelectionState = rememberBoardSelectionState(elementsState, false) { }
    PreviewSurface {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Video and audio are passed as Disabled and the unread count as 0, so the chat badge
            // has nothing to show.
            RoomBottomBar(
                overlayState = rememberRoomOverlayState(
                    elementsState,
                    viewportState,
                    headHandsState,
                    boardSelectionState,
                    NoopBoardToolsState(),
                    {},
                    emptyImmutableList(),
                    emptyImmutableMap(),
                    false,
                    VideoButtonState.Disabled,
                    AudioButtonState.Disabled,
                    0,
                    true,
                ),
                contentPadding = PaddingValues(bottom = 16.dp),
                send = {},
            )
        }
    }
}

@Composable
private fun ReactionButtonsPreview() {
    PreviewSurface {
        Box(Modifier.size(320.dp), contentAlignment = Alignment.BottomEnd) {
            // A single ReactionButton with no-op callbacks, placed at the lower end of a 320dp
            // box.
            ReactionButton(
                emoji = Emoji("Ô∏èØ"),
                onTap = { },
                onSpamTick = { },
                onDirectedTick = { _, _ -> },
            )
        }
    }
}

@Composable
private fun ElementButtonsPreview() {
    PreviewSurface {
        RoomBottomBarLayout(
            start = {},
            end = {},
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
        ) {
            // Passed as the trailing lambda, so it fills the layout's buttons slot while start and
            // end stay empty.
            ElementButtons(
                BoardElementId(""),
                isElementDeletable = true,
                isElementLocked = false,
                isElementSavable = true,
                send = {},
            )
        }
    }
}
