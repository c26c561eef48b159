/*
 * Draws the create-group flow from one CreateGroup.State. A full-size image sits behind an
 * AnimatedContent that switches between the Sizzle, PickFriends and PickVibe pages as
 * state.currentPage changes, and a message fades in over them while creationInProgress is true.
 * Taps, search text, friend toggles and vibe picks go back to the presenter through state.send as
 * CreateGroup.Event values. No page keeps selection or navigation state of its own. The sizzle
 * page runs its own SizzleAnimation. The vibe page shows a timed error banner whenever
 * errorCreatingGroup turns true.
 */
package fm.here.ui.features.groups

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.Angle
import fm.here.base.data.degrees
import fm.here.core.data.BoardId
import fm.here.core.features.vibes.Vibe
import fm.here.design.components.Button
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Scaffold
import fm.here.design.components.SearchBar
import fm.here.design.components.Text
import fm.here.design.components.BannerState
import fm.here.design.components.rememberBannerState
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.components.profile.UserSummary
import fm.here.base.data.UserId
import fm.here.core.data.toImmutableList
import fm.here.ui.shared.SelectableUserRow
import fm.here.design.util.safeDrawingWithoutIme
import fm.here.ui.R
import fm.here.uicore.data.toDesign
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Circuit's Ui entry point for the create-group screen; it only forwards to CreateGroupContent,
 * which holds the layout.
 */
internal object CreateGroupUi : Ui<CreateGroup.State> {
  @Composable
  override fun Content(state: CreateGroup.State, modifier: Modifier) {
    CreateGroupContent(state, modifier)
  }
}

/**
 * Vertical scrim over the sizzle page: darkPurple at 75% opacity at the top fades to fully
 * transparent at 65% of the height, then back to 75% at the bottom, so the title and button stay
 * readable over the image.
 */
private val SizzleScrim =
	Brush.verticalGradient(
		0f to ColorPalette.darkPurple.copy(alpha = 0.75f),
		0.65f to ColorPalette.darkPurple.copy(alpha = 0f),
		1f to ColorPalette.darkPurple.copy(alpha = 0.75f),
	)

@Composable
internal fun CreateGroupContent(state: CreateGroup.State, modifier: Modifier = Modifier) {
	// Children draw in order: background image, then the current page, then the progress message
	// on top of both.
	Box(modifier = modifier
		.background(ColorPalette.darkPurple)) {
		// Drawn beneath every page; the later pages pass their own darkPurple background painter
		// to Scaffold.
		Image(state.config.assets.createGroupSizzleImage, contentDescription = null, modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop)
		// Both the enter and exit slides move toward Start, so every page change brings the new
		// page in from the end edge and pushes the old one out toward the start, whichever page
		// comes next.
		AnimatedContent(
			targetState = state.currentPage,
			transitionSpec = {
				slideIntoContainer(towards = AnimatedContentTransitionScope.SlideDirection.Start) togetherWith
					slideOutOfContainer(towards = AnimatedContentTransitionScope.SlideDirection.Start)
			},
			label = "page",
		) { page ->
			when (page) {
				is CreateGroup.State.CreateGroupPage.Sizzle -> SizzlePage(state)
				is CreateGroup.State.CreateGroupPage.PickFriends -> PickFriendsPage(state)
				is CreateGroup.State.CreateGroupPage.PickVibe -> PickVibePage(state)
			}
		}
		AnimatedVisibility(
			state.creationInProgress,
			modifier = Modifier.matchParentSize(),
			enter = fadeIn(),
			exit = fadeOut(),
		) {
			Text(
				stringResource(R.string.create_group_in_progress),
				modifier = Modifier
					.background(ColorPalette.faintBlack, RoundedCornerShape(16.dp))
					.padding(16.dp),
				color = ColorPalette.white,
				fontWeight = FontWeight.Bold,
			)
		}
	}
}

@Preview("Sizzle")
@Composable
fun CreateGroup_Sizzle_Preview(animation: SizzleAnimation = remember { SizzleAnimation() }) {
	PreviewSurface {
		SizzlePage(
			state = CreateGroup.State.EMPTY.copy(currentPage = CreateGroup.State.CreateGroupPage.Sizzle, userDisplayName = "Preview User"),
			animation = animation,
		)
	}
}

@Composable
private fun SizzlePage(
	state: CreateGroup.State,
	modifier: Modifier = Modifier,
	animation: SizzleAnimation = remember { SizzleAnimation() },
) {
	// Keyed on Unit, so animate() starts once when the page enters composition and is cancelled
	// when it leaves. The default animation is remembered with the page, so coming back to the
	// page creates a fresh one and plays it again.
	LaunchedEffect(Unit) {
		animation.animate()
	}
	Box(modifier, contentAlignment = Alignment.Center) {
		// fillMaxSize lets the scrim cover the whole screen, and wrapContentSize with widthIn
		// centres a column at most 480dp wide. The second fillMaxSize then fills that capped area.
		// The bottom inset is the larger of the keyboard height and 32dp, because union takes the
		// larger value on each side.
		Column(
			Modifier
				.fillMaxSize()
				.background(SizzleScrim)
				.wrapContentSize()
				.widthIn(max = 480.dp)
				.fillMaxSize()
				.consumeContentPadding()
				.windowInsetsPadding(WindowInsets.ime.union(WindowInsets(bottom = 32.dp)))
				.padding(16.dp),
			horizontalAlignment = Alignment.CenterHorizontally,
		) {
			Text(
				stringResource(R.string.create_group_sizzle_title_fmt, state.userDisplayName),
				fontSize = 14.sp,
				fontWeight = FontWeight.W800,
				textAlign = TextAlign.Center,
			)
			Text(
				stringResource(R.string.create_group_sizzle_subtitle),
				Modifier.widthIn(max = 320.dp),
				fontSize = 24.sp,
				fontWeight = FontWeight.W800,
				textAlign = TextAlign.Center,
			)
			Spacer(Modifier.size(16.dp))
			// Takes all height left between the titles and the button. The three items each have
			// weight 1f, so each gets a third. They alternate end, start and end alignment with
			// +12, -12 and +12 degree tilts to form a zig-zag.
			Column(Modifier.weight(1f).fillMaxWidth(), horizontalAlignment = Alignment.Start) {
				SizzleItem(
					animation = animation.sizzle1,
					background = painterResource(R.drawable.create_group_sizzle_background_1),
					rotation = 12.degrees,
					modifier = Modifier.weight(1f).align(Alignment.End),
				) {
					Text(
						stringResource(R.string.create_group_sizzle1),
						fontSize = 18.sp,
						fontWeight = FontWeight.W500,
					)
				}
				SizzleItem(
					animation = animation.sizzle2,
					background = painterResource(R.drawable.create_group_sizzle_background_2),
					rotation = (-12).degrees,
					modifier = Modifier.weight(1f).align(Alignment.Start),
				) {
					Text(
						stringResource(R.string.create_group_sizzle2),
						fontSize = 18.sp,
						fontWeight = FontWeight.W500,
					)
				}
				SizzleItem(
					animation = animation.sizzle3,
					background = painterResource(R.drawable.create_group_sizzle_background_3),
					rotation = 12.degrees,
					modifier = Modifier.weight(1f).align(Alignment.End),
				) {
					Text(
						stringResource(R.string.create_group_sizzle3),
						fontSize = 18.sp,
						fontWeight = FontWeight.W500,
					)
				}
			}
			Spacer(Modifier.size(16.dp))
			// Stays disabled until the third item's alpha is above 0.8, so the button can't be
			// tapped before that item has nearly finished fading in.
			Button(
				onClick = { state.send(CreateGroup.Event.OnSizzleCreateGroupClick) },
				enabled = animation.sizzle3.alpha.value > 0.8f,
			) {
				Text(stringResource(R.string.create_group_sizzle_cta))
			}
		}
	}
}

@Composable
private fun SizzleItem(
	animation: SizzleAnimatable,
	background: Painter,
	rotation: Angle,
	modifier: Modifier = Modifier,
	content: @Composable () -> Unit,
) {
	// Converts the drawable's intrinsic pixel size to dp with the current density. The box takes
	// exactly the drawable's width and at least its height.
	val painterSize = with(LocalDensity.current) { background.intrinsicSize.toDpSize() }
	Box(
		modifier = modifier
			.wrapContentHeight(Alignment.CenterVertically, unbounded = true)
			.graphicsLayer {
				scaleX = animation.scale.value
				scaleY = animation.scale.value
				// slide is a fraction of the layer's own width
				translationX = size.width * animation.slide.value
				alpha = animation.alpha.value
				// Positive angles turn the item clockwise, so +12 and -12 tilt neighbouring items
				// in opposite directions.
				rotationZ = rotation.degrees
			}
			.width(painterSize.width)
			.heightIn(min = painterSize.height),
		contentAlignment = Alignment.Center,
	) {
		// Written with its full name because the file imports the design-system Image under the
		// same simple name.
		androidx.compose.foundation.Image(
			painter = background,
			contentDescription = null,
			Modifier.matchParentSize(),
			contentScale = ContentScale.FillBounds,
		)
		content()
	}
}

@Preview("PickFriends")
@Composable
fun CreateGroup_PickFriends_Preview() {
	PreviewSurface {
		// The ids are all distinct because the LazyColumn on the page keys rows by id, and
		// duplicate keys would throw.
		val friends = List(30) { index ->
			UserSummary.EMPTY.copy(
				id = UserId("UserTag$index"),
				displayName = "Preview Friend $index",
				username = "UserTag$index",
			)
		}

		PickFriendsPage(
			state = CreateGroup.State.EMPTY.copy(
				currentPage = CreateGroup.State.CreateGroupPage.PickFriends,
				isOnboarding = false,
				friends = friends.toImmutableList(),
			),
		)
	}
}

@Composable
internal fun PickFriendsPage(state: CreateGroup.State, modifier: Modifier = Modifier) {
	Scaffold(
		modifier = modifier,
		topBar = { contentPadding ->
			Column(Modifier.fillMaxWidth().padding(contentPadding).padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
				// Shared with the SearchBar, so focusing the search field hides the header and
				// gives the list more room.
				val interactionSource = remember { MutableInteractionSource() }
				val focused by interactionSource.collectIsFocusedAsState()
				AnimatedVisibility(visible = !focused) {
					Column(Modifier.widthIn(max = 240.dp), horizontalAlignment = Alignment.CenterHorizontally) {
						Image(state.config.assets.createGroupHeaderImage, contentDescription = null, modifier = Modifier.height(150.dp))
						Spacer(Modifier.size(16.dp))
						Text(
							text = stringResource(if (state.isOnboarding) R.string.lobby_groups_empty_title else R.string.lobby_groups_create_title),
							fontSize = 20.sp,
							fontWeight = FontWeight.W700,
							textAlign = TextAlign.Center,
						)
						Text(
							text = stringResource(if (state.isOnboarding) R.string.lobby_groups_empty_text else R.string.lobby_groups_create_text),
							modifier = Modifier.alpha(0.5f),
							fontSize = 14.sp,
							fontWeight = FontWeight.W500,
							textAlign = TextAlign.Center,
						)
						Spacer(Modifier.size(16.dp))
					}
				}

				// Typing and pressing search send the same event, so the presenter gets the query
				// either way.
				SearchBar(
					Modifier.fillMaxWidth(),
					onQueryChanged = { state.send(CreateGroup.Event.OnFriendSearchChange(it)) },
					onSearchClicked = { state.send(CreateGroup.Event.OnFriendSearchChange(it)) },
					interactionSource = interactionSource,
				)
			}
		},
		bottomBar = { contentPadding ->
			Button(
				onClick = { state.send(CreateGroup.Event.OnFriendsSelected) },
				Modifier.padding(contentPadding).padding(16.dp),
				color = ColorPalette.herePurple,
				contentColor = ColorPalette.white,
			) {
				Text(stringResource(R.string.create_group_select_friends))
			}
		},
		background = ColorPainter(ColorPalette.darkPurple),
	) { contentPadding ->
		LazyColumn(Modifier.padding(contentPadding)) {
			// Keying by user id keeps each row's identity as the list is filtered. Every id in
			// state.friends must therefore be unique.
			items(
				state.friends,
				key = { it.id },
			) { friend ->
				pickFriendItem(friend, state = state)
			}
		}
	}
}

// One friend in the pick-friends list; a tap toggles whether they join the new group.
@Composable
private fun LazyItemScope.pickFriendItem(friend: UserSummary, state: CreateGroup.State) {
	// The selected flag comes from the presenter's selectedFriends set, so a row only shows its
	// new state after the toggle returns in a new State.
	SelectableUserRow(
		user = friend,
		onClick = { state.send(CreateGroup.Event.ToggleFriendSelected(friend.id)) },
		modifier = Modifier.fillParentMaxWidth(),
		selected = friend.id in state.selectedFriends,
	)
}

// Shown when creating the group failed; it stays until dismissed or the caller's timeout ends it.
private suspend fun BannerState.showVibeError() {
	show("Could not create the group. Please try again.")
}

@Preview("PickVibe")
@Composable
fun CreateGroup_PickVibe_Preview() {
	PreviewSurface {
		// Each preview vibe gets templateId "0" through "29", which keeps the per-vibe composition
		// keys distinct.
		val vibes =
			List(30) { index ->
				Vibe(
					templateId = BoardId("$index"),
					title = "Vibe $index",
					background = null,
				)
			}

		PickVibePage(
			state = CreateGroup.State.EMPTY.copy(
				currentPage = CreateGroup.State.CreateGroupPage.PickVibe,
				vibes = CreateGroup.State.VibesState.Success(vibes.toImmutableList()),
			),
		)
	}
}

@Composable
internal fun PickVibePage(state: CreateGroup.State, modifier: Modifier = Modifier) {
	val bannerState = rememberBannerState()
	// Restarts each time errorCreatingGroup changes. Turning it true shows the banner. Turning it
	// false, or leaving the page, cancels a pending show call.
	LaunchedEffect(state.errorCreatingGroup) {
		if (state.errorCreatingGroup) {
			// Stops waiting on the banner after 5 seconds. The null result of the timeout is
			// ignored.
			withTimeoutOrNull(5.seconds) {
				bannerState.showVibeError()
			}
		}
	}

	Scaffold(
		topBar = {},
		modifier = modifier,
		bannerState = bannerState,
		background = ColorPainter(ColorPalette.darkPurple),
		insets = WindowInsets.safeDrawingWithoutIme,
	) { contentPadding ->
		when (val vibes = state.vibes) {
			is CreateGroup.State.VibesState.Error -> {
				Box(Modifier.fillMaxSize().padding(contentPadding), contentAlignment = Alignment.Center) {
					Button(onClick = { state.send(CreateGroup.Event.ReloadVibesClick) }) {
						Text(stringResource(R.string.create_group_retry))
					}
				}
			}

			is CreateGroup.State.VibesState.Loading -> {
				Box(Modifier.fillMaxSize().padding(contentPadding), contentAlignment = Alignment.Center) {
					CircularProgressIndicator()
				}
			}

			is CreateGroup.State.VibesState.Success -> {
				// Lays vibes out two per row. For example, 5 vibes become [0,1], [2,3] and [4],
				// and the single vibe in the last row fills the whole width through its weight.
				val vibeRows = vibes.vibes.chunked(2)
				// Each row has weight 1f, so all rows share the height equally and nothing
				// scrolls. With 30 vibes there are 15 rows, each about a fifteenth of the content
				// height.
				Column(
					Modifier
						.fillMaxSize()
						.padding(contentPadding)
						.padding(vertical = 4.dp),
					verticalArrangement = Arrangement.spacedBy(4.dp),
					horizontalAlignment = Alignment.Start,
				) {
					vibeRows.forEachIndexed { rowIndex, vibeRow ->
						key(rowIndex) {
							Row(
								Modifier.fillMaxWidth().weight(1f),
								horizontalArrangement = Arrangement.spacedBy(4.dp),
								verticalAlignment = Alignment.Top,
							) {
								vibeRow.forEachIndexed { vibeIndex, vibe ->
									key(vibeIndex, vibe.templateId) {
										Vibe(
											vibe = vibe,
											onClick = {
												state.send(
													CreateGroup.Event.OnVibeSelected(vibe.templateId),
												)
											},
											modifier = Modifier.fillMaxHeight().weight(1f),
										)
									}
								}
							}
						}
					}
				}
			}
		}
	}
}

@Composable
private fun Vibe(
	vibe: fm.here.core.features.vibes.Vibe,
	onClick: () -> Unit,
	modifier: Modifier = Modifier,
) {
	Box(
		modifier.clickable(onClick = onClick),
		contentAlignment = Alignment.Center,
	) {
		// A vibe without a background gets a faint white block in its place, which keeps its grid
		// cell visible.
		if (vibe.background != null) {
			Image(
				vibe.background?.toDesign(MediaSource.AssetType.PickerAsset),
				contentDescription = null,
				Modifier.matchParentSize(),
				contentScale = ContentScale.Crop,
			)
		} else {
			Box(Modifier.matchParentSize().background(ColorPalette.faintWhite))
		}
		// The title is drawn on top of the background, centred on a rounded dark label so it stays
		// readable over any image.
		Text(
			text = vibe.title,
			modifier = Modifier
				.background(ColorPalette.faintBlack, RoundedCornerShape(8.dp))
				.padding(8.dp),
			color = ColorPalette.white,
			fontSize = 14.sp,
			fontWeight = FontWeight.W700,
			textAlign = TextAlign.Center,
		)
	}
}
