/*
 * Draws one lobby room as a Compose card. The card shows a background image or color under a
 * gradient scrim, avatars, the title, and mute, camera and headcount indicators. RoomTile wraps
 * BasicRoomTile with an emerald border and an "active now" badge. Both are driven by one
 * transition on whether anyone is present. A top-right slot swaps between a spinner and a menu
 * button. Every user action leaves through the single send callback as a Rooms.Event. The
 * quick-action menu and its leave and delete dialogs keep their visibility flags locally and emit
 * an event only when the user picks an item or confirms.
 */
package fm.here.ui.features.lobby.rooms

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.base.util.select
import fm.here.core.data.BoardId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableList
import fm.here.design.components.AlertDialog
import fm.here.design.components.AlertDialogButton
import fm.here.design.components.AlertDialogButtonStyle
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.DropdownMenu
import fm.here.design.components.DropdownMenuItem
import fm.here.design.components.HorizontalDivider
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Text
import fm.here.design.components.profile.UserAvatarStack
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Colors
import fm.here.design.theme.Icons
import fm.here.design.theme.LightTheme
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.uicore.data.toDesign

private val RoomTitleTextStyle = TextStyle(
	fontSize = 16.sp,
	fontWeight = FontWeight.ExtraBold,
	lineHeight = 24.sp,
)

/**
 * The gradient runs from fully transparent at the top to 0.69 alpha at the bottom. It is applied
 * only to the bottom-aligned text column, so the image stays clear above it.
 */
private val TileScrim = Brush.verticalGradient(
	colors = listOf(
		ColorPalette.darkPurple.copy(alpha = 0f),
		ColorPalette.darkPurple.copy(alpha = 0.69f),
	),
)

/**
 * The one interactionSource feeds the Column's clickable, which has no indication of its own, and
 * the indication on BasicRoomTile inside the clipped Box. As a result the press ripple is drawn
 * within the rounded tile shape. When quickActions is false the menu button is hidden, but the
 * spinner still appears while quickActionInProgress is true.
 */
@Composable fun RoomTile(
	roomTileState: RoomTileState,
	quickActionInProgress: Boolean,
	send: (Rooms.Event) -> Unit,
	modifier: Modifier = Modifier,
	interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
	quickActions: Boolean = true,
) {
	// The target is true when at least one user is present. Both the border width and the badge
	// read this same transition, so they animate in step.
	val transition = updateTransition(roomTileState.present.isNotEmpty(), label = "active")
	Column(
		modifier = modifier
			.semantics(mergeDescendants = true) { contentDescription = roomTileState.title }
			.clickable (
				interactionSource = interactionSource,
				indication = null,
			) { send(Rooms.Event.OnRoomClick(roomTileState.id)) },
	) {
		val tileShape = RoundedCornerShape(20.dp)
		// The border animates from 0dp when nobody is present to 4dp when the room is active.
		val outlineSize by transition.animateDp(label = "border") { active ->
			if (active) 4.dp else 0.dp
		}
		// The border is added only above zero width because a zero-width border still draws a
		// one-pixel hairline. It comes before clip in the chain, so the stroke is not cut off and
		// draws over the tile edge.
		Box(
			modifier = Modifier
				.then(
					if (outlineSize > 0.dp) Modifier
						.border(outlineSize, ColorPalette.hereEmerald, tileShape)
					else Modifier
				)
				.clip(tileShape),
			contentAlignment = Alignment.Center,
		) {
			BasicRoomTile(
				roomTileState,
				Modifier.indication(interactionSource, LocalIndication.current),
			)
			Box(modifier = Modifier.align(Alignment.TopEnd)) {
				// The menu flag lives outside AnimatedContent, so it survives the slot swapping to
				// the spinner. QuickActionMenu sits beside the slot, so it stays anchored to this
				// corner Box.
				var quickActionMenuVisible by remember { mutableStateOf(false) }
				AnimatedContent(
					targetState = quickActionInProgress,
					modifier = Modifier.background(
						Brush.radialGradient(
							colors = listOf(
								ColorPalette.faintPurple,
								ColorPalette.faintPurple.copy(alpha = 0f),
							),
						),
					),
					transitionSpec = { fadeIn() togetherWith fadeOut() },
					label = "in progress",
				) { inProgress ->
					if (inProgress) {
						// The spinner takes the same 48dp footprint as the icon button so the
						// corner slot does not jump in size. It is drawn at 24dp, centered inside
						// that footprint.
						CircularProgressIndicator(
							modifier = Modifier
								.size(48.dp)
								.wrapContentSize()
								.size(24.dp),
						)
					} else if (quickActions) {
						IconButton(
							onClick = { quickActionMenuVisible = true },
							content = { Icon(Icons.moreVert, null) },
						)
					}
				}
				// This wrapper hides the menu before forwarding the chosen event, so every menu
				// pick also closes the menu.
				QuickActionMenu(
					room = roomTileState,
					expanded = quickActionMenuVisible,
					onDismissRequest = { quickActionMenuVisible = false },
					send = { quickActionMenuVisible = false; send(it) },
				)
			}
			// Both slide lambdas use the negative full width, so the badge enters from and exits
			// toward the left edge.
			transition.AnimatedVisibility(
				visible = { it },
				modifier = Modifier.align(alignment = Alignment.TopStart),
				enter = slideInHorizontally { -it },
				exit = slideOutHorizontally { -it },
			) {
				Box(
					modifier = Modifier
						.padding(10.dp)
						.background(ColorPalette.hereEmerald, RoundedCornerShape(10.dp))
						.border(1.dp, ColorPalette.hereEmeraldBright, RoundedCornerShape(10.dp))
						.padding(horizontal = 8.dp, vertical = 2.dp),
					contentAlignment = Alignment.Center,
				) {
					Text(
						stringResource(R.string.lobby_rooms_active_now),
						color = ColorPalette.hereOffWhite,
						fontSize = 12.sp,
					)
				}
			}
		}
	}
}

/**
 * The menu shows share, then mute or unmute, then delete or leave. The last two open a
 * confirmation dialog instead of sending their event right away.
 */
@Composable private fun QuickActionMenu(
	room: RoomTileState,
	expanded: Boolean,
	onDismissRequest: () -> Unit,
	send: (Rooms.Event) -> Unit,
) {
	// These flags are separate from the menu's expanded state. Delete and leave set their flag and
	// then dismiss the menu, so the dialog stays up after the menu closes.
	var showLeaveConfirmation by remember { mutableStateOf(false) }
	var showDeleteConfirmation by remember { mutableStateOf(false) }
	LightTheme {
		DropdownMenu(expanded, onDismissRequest) {
			QuickActionItem(
				icon = Icons.share,
				text = stringResource(R.string.lobby_rooms_share_room_link),
				onClick = {
					send(Rooms.Event.OnShareClick(
						roomId = room.id,
						roomAlias = room.urlAlias,
						roomTitle = room.title,
					))
				},
			)
			// Exactly one of mute or unmute is offered, chosen by the current pushEnabled value.
			if (room.pushEnabled) {
				QuickActionItem(
					icon = Icons.mute,
					text = stringResource(R.string.lobby_rooms_mute_room),
					onClick = { send(Rooms.Event.MuteRoom(room.id)) },
				)
			} else {
				QuickActionItem(
					icon = Icons.unmute,
					text = stringResource(R.string.lobby_rooms_unmute_room),
					onClick = { send(Rooms.Event.UnmuteRoom(room.id)) },
				)
			}
			HorizontalDivider(color = ColorPalette.faintBlack)
			// The red content color tints both the icon and the text of the destructive item
			// below.
			CompositionLocalProvider(LocalContentColor provides ColorPalette.hereRed) {
				// Owners are offered delete and everyone else is offered leave, never both.
				if (room.userIsOwner) {
					QuickActionItem(
						icon = Icons.delete,
						text = stringResource(R.string.lobby_rooms_delete_room),
						onClick = {
							showDeleteConfirmation = true
							onDismissRequest()
						},
					)
				} else {
					QuickActionItem(
						icon = Icons.leave,
						text = stringResource(R.string.lobby_rooms_leave_room),
						onClick = {
							showLeaveConfirmation = true
							onDismissRequest()
						},
					)
				}
			}
		}
	}
	// LeaveRoom is sent only from the confirm button. Dismissing or pressing the cancel button
	// just clears the flag.
	if (showLeaveConfirmation) {
		AlertDialog(
			onDismissRequest = { showLeaveConfirmation = false },
			confirmButton = {
				AlertDialogButton(
					text = stringResource(R.string.lobby_rooms_confirm_leave_button),
					onClick = {
						send(Rooms.Event.LeaveRoom(room.id))
						showLeaveConfirmation = false
					},
					style = AlertDialogButtonStyle.Emphasized,
				)
			},
			dismissButton = {
				AlertDialogButton(
					text = stringResource(R.string.button_nope),
					onClick = { showLeaveConfirmation = false },
				)
			},
			text = { Text(stringResource(R.string.lobby_rooms_confirm_leave_text)) },
		)
	}

	if (showDeleteConfirmation) {
		DeleteConfirmationDialog(
			onDismiss = { showDeleteConfirmation = false },
			onConfirm = {
				send(Rooms.Event.DeleteRoom(room.id))
				showDeleteConfirmation = false
			},
		)
	}
}

/**
 * The dialog holds no state of its own. The caller owns its visibility, and onConfirm and
 * onDismiss must hide it, as QuickActionMenu does.
 */
@Composable fun DeleteConfirmationDialog(
	onDismiss: () -> Unit,
	onConfirm: () -> Unit,
) {
	AlertDialog(
		onDismissRequest = onDismiss,
		confirmButton = {
			AlertDialogButton(
				text = stringResource(R.string.lobby_rooms_confirm_delete_button),
				onClick = onConfirm,
				style = AlertDialogButtonStyle.Destructive,
			)
		},
		dismissButton = {
			AlertDialogButton(
				text = stringResource(R.string.button_nope),
				onClick = onDismiss,
			)
		},
		text = { Text(stringResource(R.string.lobby_rooms_confirm_delete_text)) },
	)
}

@Preview @Composable
private fun DeleteConfirmationDialogPreview() {
	PreviewSurface {
		DeleteConfirmationDialog({}, {})
	}
}

@Composable private fun QuickActionItem(
	icon: Painter,
	text: String,
	onClick: () -> Unit,
) {
	DropdownMenuItem(
		text = { Text(text) },
		onClick = onClick,
		leadingIcon = { Icon(icon, contentDescription = null) },
	)
}

/**
 * With an aspect ratio of 1.5, a tile 300dp wide is 200dp tall. Content is pinned to the bottom
 * start corner.
 */
@Composable private fun BasicRoomTile(
	roomTileState: RoomTileState,
	modifier: Modifier = Modifier,
) {
	// The color, or the default room color when it is null, sits beneath the image. It therefore
	// shows when there is no background URL.
	Box(
		modifier = modifier
			.fillMaxWidth()
			.aspectRatio(1.5f)
			.background(roomTileState.backgroundColor ?: Colors.DefaultRoomBackgroundColor),
		contentAlignment = Alignment.BottomStart,
	) {
		// The image fills the tile and is cropped, keeping its center, to cover the 1.5 ratio.
		if (roomTileState.backgroundUrl != null) {
			Image(
				source = roomTileState.backgroundUrl.toDesign(MediaSource.AssetType.RoomAsset),
				contentDescription = null,
				modifier = Modifier.matchParentSize(),
				alignment = Alignment.Center,
				contentScale = ContentScale.Crop,
			)
		}
		val scrimModifier = Modifier
			.background(TileScrim)
			.padding(12.dp)
		Column(modifier = scrimModifier) {
			// Avatars come from users passed through select with the present set, and each copy
			// has onlineStatus set to null.
			UserAvatarStack(
				users = roomTileState.users.select(roomTileState.present)
					.map { it.copy(onlineStatus = null) }
					.toImmutableList(),
				modifier = Modifier.height(58.dp),
				borderWidth = 2.dp,
			)
			Row(
				modifier = Modifier
					.fillMaxWidth()
					.padding(4.dp),
				verticalAlignment = Alignment.CenterVertically,
			) {
				// The inner row takes the leftover width, which pushes the counts to the end. The
				// title's weight with fill false lets the mute icon sit right after a short title,
				// while a long title ellipsizes on one line.
				Row(
					modifier = Modifier.weight(1f),
					verticalAlignment = Alignment.CenterVertically,
				) {
					Text(
						text = roomTileState.title,
						modifier = Modifier.weight(1f, fill = false),
						maxLines = 1,
						overflow = TextOverflow.Ellipsis,
						style = RoomTitleTextStyle,
					)
					if (!roomTileState.pushEnabled) {
						Icon(
							painter = Icons.mute,
							contentDescription = null,
							modifier = Modifier.padding(horizontal = 4.dp),
						)
					}
				}
				// The camera count appears only when positive. The headcount below always shows,
				// reading 0 when present is empty.
				if (roomTileState.cameraCount > 0) {
					Icon(Icons.videoCamera, contentDescription = null,
						modifier = Modifier.padding(horizontal = 4.dp).size(16.dp))
					Text(text = roomTileState.cameraCount.toString(), fontSize = 12.sp,
						fontWeight = FontWeight.W800, lineHeight = 24.sp)
				}
				Icon(painter = Icons.roomUserCount, contentDescription = null,
					modifier = Modifier.padding(horizontal = 4.dp))
				// The headcount is the size of present, not the number of entries in users.
				Text(text = roomTileState.present.size.toString(), fontSize = 12.sp,
					fontWeight = FontWeight.W800, lineHeight = 24.sp)
			}
		}
	}
}

@Preview @Composable
fun RoomTilePreview() {
	PreviewSurface(padding = 16.dp) {
		Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
			// The preview starts with nobody present, so no border or badge is shown.
			var roomTileState by remember { mutableStateOf(RoomTileState(
				title = "room",
				present = emptyImmutableSet(),
				users = emptyImmutableMap(),
				cameraCount = 0,
				id = BoardId("1"),
				backgroundUrl = null,
				urlAlias = null,
				backgroundColor = null,
				pushEnabled = true,
				userIsOwner = true,
			)) }
			var inProgress by remember { mutableStateOf(false) }
			// Each tile click flips the spinner on or off, and all other events are ignored, so
			// the preview can show both states of the corner slot.
			RoomTile(roomTileState, inProgress, {
				if (it is Rooms.Event.OnRoomClick)
					inProgress = !inProgress
			})
		}
	}
}
