/*
 * Provides Compose pieces drawn around a room's camera element. These are a pager for picking a
 * snap lens (or none), network-quality indicators for the local and remote users, a three-bar
 * audio level graphic, clip-shape and warning-border helpers, a popup placement strategy below the
 * element, and previews. SnapLensPager owns the pager state and hands it to snapLensPagerContent,
 * which draws each page with SnapLens and scrolls to a tapped page. The lens is reported back
 * through onSelected only once the pager settles. NetworkBars serves OwnNetworkState, and
 * networkStateBorder relies on showNetworkWarning to decide whether any border is added.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import fm.here.base.data.degrees
import fm.here.base.util.isEven
import fm.here.core.data.Bp
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.profile.UserProfileManager.Companion.DefaultColor
import fm.here.core.features.room.data.NetworkState
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.components.profile.Mood
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.menus.GenericPopupPositionProvider
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.media.snap.data.Lens
import fm.here.ui.R
import fm.here.ui.features.room.canvas.layout.RoomElementPreview
import kotlin.math.abs
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Wraps a header row and the lens pager in a rounded card. The selection is not reported from
 * clicks or drags but from the pager's settled page. So onSelected fires once at start with the
 * initial choice, and again each time the pager comes to rest on a different page. Example: lenses
 * [A, B, C] with selectedLens B gives indexOf 1, so the pager starts on page 2. A selectedLens
 * missing from the list gives indexOf -1 and so page 0, "no lens".
 */
@Composable
internal fun SnapLensPager(
    lenses: PersistentList<Lens>,
    selectedLens: Lens?,
    onSelected: (Lens?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Page 0 stands for "no lens"; the lenses follow from page 1 on.
    val defaultPage = if (selectedLens != null) lenses.indexOf(selectedLens) + 1 else 0
    // Used by page clicks to launch the scroll animation, which is a suspend call and cannot run
    // in the click handler directly.
    val coroutineScope = rememberCoroutineScope()
    // The extra page is the leading "no lens" entry. rememberPagerState keeps its state across
    // recompositions, so a later change to selectedLens does not move the pager by itself.
    val pagerState = rememberPagerState(
        initialPage = defaultPage,
        pageCount = { lenses.size + 1 }
    )

    // Read inside the long-lived effect below, so it sees the latest list and callback without
    // being restarted when they change.
    val currentLenses by rememberUpdatedState(lenses)
    val currentOnSelected by rememberUpdatedState(onSelected)
    // Keyed only on pagerState, so the collection runs for the lifetime of that state rather than
    // restarting on every recomposition.
    LaunchedEffect(pagerState) {
        // snapshotFlow emits the current settled page first and afterwards only when it changes,
        // so mid-scroll pages are never reported.
        snapshotFlow { pagerState.settledPage }
            .onEach { page ->
                val lens = if (page == 0) null else currentLenses.getOrNull(page - 1)
                // The lens above is looked up with getOrNull, so a page index beyond the current
                // list reports null, just as page 0 does.
                currentOnSelected(lens)
            }
            .launchIn(this)
    }

    // The first padding sits outside the background and acts as a margin. The later vertical
    // padding sits inside the rounded card.
    Column(
        modifier = modifier
            .padding(16.dp)
            .widthIn(max = 380.dp)
            .background(
                color = ColorPalette.halfPurple,
                shape = RoundedCornerShape(16.dp)
            )
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header: effect icon and title on the left, attribution on the right.
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(Icons.effect, null)
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = "Lens Effects", fontWeight = FontWeight.W700)
            // The weighted spacer takes all remaining width, pushing the attribution text and icon
            // to the row's end.
            Spacer(modifier = Modifier.weight(1f))
            Text(text = "Powered by", fontWeight = FontWeight.W700)
            Spacer(modifier = Modifier.width(8.dp))
            Icon(Icons.snapGhost, null)
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Supplies maxWidth, which the pager content needs to centre the current page.
        BoxWithConstraints {
            snapLensPagerContent(pagerState, lenses, coroutineScope)
        }
    }
}

// Pager content that lays out each snap lens page; page 0 is the "no lens" entry.
@Composable
private fun BoxWithConstraintsScope.snapLensPagerContent(
  pagerState: PagerState,
  lenses: PersistentList<Lens>,
  scope: CoroutineScope,
) {
  val snapLensSize = 80.dp
  // Example: maxWidth 360.dp gives 180.dp each side and 140.dp of padding. The 80.dp current page
  // then spans 140 to 220, centred in the width.
  val spacingEachSide = maxWidth / 2
  // Centres the current page horizontally
  val scrollAmount = spacingEachSide - snapLensSize / 2

  // The content padding lets the first and last pages reach the centre. The fling may travel at
  // most lenses.size pages, which from page 0 is enough to reach the last lens.
  HorizontalPager(
    modifier = Modifier.fillMaxWidth(),
    state = pagerState,
    contentPadding = PaddingValues(horizontal = scrollAmount),
    pageSize = PageSize.Fixed(snapLensSize),
    beyondViewportPageCount = 6,
    flingBehavior =
      PagerDefaults.flingBehavior(
        state = pagerState,
        pagerSnapDistance = PagerSnapDistance.atMost(lenses.size),
      ),
  ) { page ->
    val modifier =
      Modifier.aspectRatio(1f)
        .graphicsLayer {
          // Distance in pages between this page and the pager's current scroll position. Example:
          // currentPage 2 with offset 0.25, drawing page 3, gives |(2 - 3) + 0.25| = 0.75. The
          // scale is then lerp(0.75, 1, 0.25) = 0.8125.
          val pageOffset =
            abs((pagerState.currentPage - page) + pagerState.currentPageOffsetFraction)

          // We animate the alpha and scale, between 75% and 100%
          lerp(start = 0.75f, stop = 1f, fraction = 1f - pageOffset.coerceIn(0f, 1f)).also { scale ->
            alpha = scale
            // Alpha and both scales share one value, so pages fade and shrink together down to 75%
            // once they are a page or more from centre.
            scaleX = scale
            scaleY = scale
          }
        }

    // Page 0 shows the "None" entry. Page n shows lenses[n - 1].
    val selectedLens = if (page == 0) null else lenses[page - 1]

    // Tapping only scrolls the tapped page to centre. The selection itself comes from the
    // settled-page flow in SnapLensPager once the scroll ends.
    SnapLens(
      selectedLens = selectedLens,
      onClick = { scope.launch { pagerState.animateScrollToPage(page) } },
      modifier = modifier,
    )
  }
}

/**
 * Draws one circular lens tile with a white ring. The border is applied before the clip, and the
 * clip comes before clickable, so both the touch ripple and the content stay inside the circle.
 */
@Composable
private fun SnapLens(
  selectedLens: Lens?,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  Box(
    modifier =
      modifier
        .border(width = 4.dp, color = ColorPalette.white, shape = CircleShape)
        .clip(CircleShape)
        .clickable(onClick = onClick),
    contentAlignment = Alignment.TopStart,
  ) {
    // A real lens shows its remote preview image with a spinner until it loads. The null entry
    // shows a text label instead.
    if (selectedLens != null) {
      // Starts true and is cleared only by the image's success callback, so the spinner stays
      // until a load succeeds.
      var isLoading by remember { mutableStateOf(true) }
      if (isLoading) {
        // Drawn before the image, so the image, which fills the tile, covers the spinner once it
        // paints.
        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
      }

      // The success callback is remembered so the same lambda instance is passed on each
      // recomposition.
      Image(
        modifier = Modifier.matchParentSize(),
        source =
          MediaSource.Remote(
            url = selectedLens.previewUri,
            assetType = MediaSource.AssetType.UiAsset,
          ),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        onSuccess = remember { { isLoading = false } },
      )
    } else {
      Text(
        text = "None",
        textAlign = TextAlign.Center,
        fontSize = 10.sp,
        fontWeight = FontWeight.W600,
        modifier = Modifier.align(Alignment.Center),
      )
    }
  }
}

/**
 * Draws a bar indicator only for degraded states. POOR shows 2 of 4 bars in yellow and CRITICAL
 * shows 1 bar in red. Every other state adds nothing to the row.
 */
@Composable
internal fun RowScope.OwnNetworkState(networkState: NetworkState) {
    when (networkState) {
        NetworkState.POOR -> {
            NetworkBars(
                activeBars = 2,
                activeColor = ColorPalette.hereYellow,
            modifier = Modifier
                .height(22.dp)
                .width(36.dp)
            )
        }
        NetworkState.CRITICAL -> {
            NetworkBars(
                activeBars = 1,
                activeColor = ColorPalette.hereRed,
                modifier = Modifier
                    .height(22.dp)
                    .width(36.dp)
            )
        }
        else -> {
            // do nothing
        }
    }
}

/**
 * Shows the remote user's avatar and name, with a warning line for POOR or CRITICAL. A null user
 * falls back to the empty summary for the avatar and an empty name.
 */
@Composable
internal fun RowScope.RemoteNetworkState(user: UserSummary?, networkState: NetworkState) {
    UserAvatar(user ?: UserSummary.EMPTY, modifier = Modifier.size(24.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Column(verticalArrangement = Arrangement.Center) {
        Text(
            text = user?.displayName ?: "",
            fontSize = 10.sp
        )
        // Other states add no second line, leaving only the name in the column.
        when (networkState) {
            NetworkState.POOR -> {
                Text(
                    text = stringResource(id = R.string.room_network_having_issues),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
            NetworkState.CRITICAL -> {
                Text(
                    text = stringResource(id = R.string.room_network_struggling),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
            else -> {
                // do nothing
            }
        }
    }
}

// Draws totalBars rounded bars of rising height; the first activeBars use activeColor.
@Composable
internal fun NetworkBars(
    activeBars: Int,
    activeColor: Color,
    modifier: Modifier = Modifier,
    totalBars: Int = 4,
    inactiveColor: Color = ColorPalette.faintWhite
) {
    // Each bar sits in a slot of width/totalBars, bottom-aligned, with heights rising evenly from
    // a third of the height to the full height. Example for 36×22 with 4 bars: heights 7.26,
    // 12.17, 17.09 and 22. Each bar is 4.95 wide in a 9-wide slot, with lefts at 2.03, 11.03,
    // 20.03 and 29.03.
    Canvas(modifier = modifier) {
        val barMaxHeightRatio = 0.33f
        val totalBarsWidthRatio = 0.55f

        // The first, shortest bar is 33% of the height. The remaining height is split into
        // totalBars - 1 equal steps, so the last bar reaches the top.
        val minimumBarHeight = size.height * barMaxHeightRatio
        val barHeightStep = (size.height - minimumBarHeight) / (totalBars - 1)

        val barWidth = (size.width * totalBarsWidthRatio / totalBars)
        // The gap is what is left of the slot after the bar. Half of it is placed before the first
        // bar, which centres every bar in its slot.
        val barSpacing = (size.width / totalBars) - barWidth
        val startX = barSpacing / 2f

        repeat(totalBars) { index ->
            val barHeight = minimumBarHeight + index * barHeightStep
            // Bars grow upward from the bottom edge, so the top is the height minus the bar
            // height.
            val barTop = size.height - barHeight
            val barLeft = startX + (index * size.width / totalBars)
            // Active bars are counted from the left, so a weaker state lights only the shortest
            // bars.
            val barColor = if (index < activeBars) activeColor else inactiveColor

            // A corner radius of half the bar width fully rounds both ends.
            drawRoundRect(
                color = barColor,
                topLeft = Offset(x = barLeft, y = barTop),
                size = Size(barWidth, barHeight),
                cornerRadius = CornerRadius(barWidth / 2f)
            )
        }
    }
}

// Draws three vertical bars whose height follows the animated audio level.
@Composable
internal fun AudioLevelVisualizer(
    level: Float,
    modifier: Modifier = Modifier,
) {
    // Smooths level changes over 200 ms, so bar heights glide instead of jumping between samples.
    val audioLevel by animateFloatAsState(
        targetValue = level,
        animationSpec = tween(200, easing = EaseInOut),
        label = "audioLevel",
    )

    Canvas(modifier = modifier.fillMaxSize()) {
        // With width W, bars are W/4 wide with W/8 gaps. This puts the three bar centres at W/8,
        // W/2 and 7W/8.
        val barWidth = size.width / 4f
        val barGap = barWidth / 2f

        repeat(3) { i ->
            val x = (i * barWidth) + barGap + (i * barGap)
            // The two outer bars get twice the half-length of the middle one. At level 0.5 the
            // outer bars span the full canvas height and the middle bar half of it.
            val heightMultiplier = if (i % 2 == 0) 2f else 1f
            val barHeight = center.y * heightMultiplier * audioLevel

            // Each line runs from below the centre to above it, so the bar grows symmetrically
            // around the vertical middle. The stroke width sets how thick the bar is.
            drawLine(
                color = ColorPalette.hereLime,
                start = Offset(x, center.y + barHeight),
                end = Offset(x, center.y - barHeight),
                strokeWidth = barWidth,
                cap = StrokeCap.Round,
            )
        }
    }
}

// ----- helpers

internal fun showNetworkWarning(networkState: NetworkState): Boolean =
    networkState == NetworkState.POOR || networkState == NetworkState.CRITICAL

/**
 * BACKGROUND_REMOVAL and UNKNOWN fall back to the rectangle shape. The when has no else branch, so
 * a new ClipType constant must be mapped here before this compiles.
 */
fun BoardElement.ClipType.asShape(): Shape = when (this) {
    BoardElement.ClipType.BACKGROUND_REMOVAL -> Shapes.Avatar.Rectangle
    BoardElement.ClipType.RECTANGLE -> Shapes.Avatar.Rectangle
    BoardElement.ClipType.CIRCLE -> Shapes.Avatar.Circle
    BoardElement.ClipType.TRIANGLE -> Shapes.Avatar.Triangle
    BoardElement.ClipType.HEXAGON -> Shapes.Avatar.Hexagon
    BoardElement.ClipType.STAR -> Shapes.Avatar.Star
    BoardElement.ClipType.HEART -> Shapes.Avatar.Heart
    BoardElement.ClipType.UNKNOWN -> Shapes.Avatar.Rectangle
}

/**
 * Adds nothing for states without a warning. Otherwise it draws a 4.dp border in the given shape,
 * which should match the element's clip so the ring follows its outline.
 */
internal fun Modifier.networkStateBorder(
    networkState: NetworkState,
    shape: Shape,
): Modifier = if (showNetworkWarning(networkState)) {
    this.border(
        color = when (networkState) {
            // Reached only for POOR or CRITICAL, so the else branch means POOR, drawn in yellow.
            NetworkState.CRITICAL -> ColorPalette.hereRed
            else -> ColorPalette.hereYellow
        },
        width = 4.dp,
        shape = shape,
    )
} else {
    this
}

/**
 * Places a popup centred under the camera element, shifted slightly right and down. The object is
 * remembered per density, so the bp offsets are converted with the current density.
 */
internal val CameraElementScope.BelowCameraElementStrategy: GenericPopupPositionProvider.Strategy
    @Composable get() {
        val density = LocalDensity.current
        return remember(density) {
            object : GenericPopupPositionProvider.Strategy {
                val alignment = Alignment.TopCenter
                val offsetX: Bp = 8.bp
                val offsetY: Bp = 16.bp

                // The popup's top center goes below the anchor's bottom center, moved by the offsets.
                override fun calculatePosition(
                    anchorBounds: IntRect,
                    windowSize: IntSize,
                    layoutDirection: LayoutDirection,
                    popupContentSize: IntSize,
                ): IntOffset {
                    // Aligning the popup's size with TopCenter inside a zero-sized space gives
                    // (-popupWidth/2, 0), which centres the popup on the anchor's x. Example: a
                    // 200 px popup, anchor centre x 500, bottom 300 and density 2 give x = 500 -
                    // 100 + 16 = 416 and y = 300 + 32 = 332.
                    val popupOffset = alignment.align(popupContentSize, IntSize.Zero, layoutDirection)
                    // Each Bp's raw value is taken as dp and rounded to pixels with the current
                    // density.
                    return with(density) {
                        IntOffset(
                            anchorBounds.center.x + popupOffset.x + offsetX.value.dp.roundToPx(),
                            anchorBounds.bottom + popupOffset.y + offsetY.value.dp.roundToPx(),
                        )
                    }
                }
            }
        }
    }

/**
 * Shows the bar indicator with 2 of 4 bars in white over gray inactive bars.
 */
@Composable
@Preview
private fun NetworkBarsPreview() {
    PreviewSurface {
        NetworkBars(
            activeBars = 2,
            activeColor = ColorPalette.white,
            inactiveColor = ColorPalette.hereGray,
        )
    }
}

@Composable
@Preview
fun CameraElementPreview() {
    // An empty camera element resized to 80×80 bp, used as the base for every preview variant.
    val element = BoardElement.Camera.EMPTY.copy(size = BpSize(80.bp, 80.bp))
    PreviewSurface(padding = 8.dp) {
        CameraElementPreview(element)
    }
}

// Preview of the camera element in its clip shapes, mirrored, audio and network states,
// laid out in a row of columns.
@Composable
private fun CameraElementPreview(element: BoardElement.Camera) {
    // Four columns of variants: clip shapes, transformed and mood variants, audio levels, and
    // network states.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            Text("rectangle:")
            // Each trailing lambda returns a copy of its receiver with its own color or display
            // name, so the tiles can be told apart.
            RoomElementPreview(element) {
                copy(
                    defaultColor = DefaultColor.Green.color,
                    displayName = "R",
                )
            }
            Text("circle:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.CIRCLE)
            ) {
                copy(
                    defaultColor = DefaultColor.Lime.color,
                    displayName = "C",
                )
            }
            Text("triangle:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.TRIANGLE)
            ) {
                copy(
                    defaultColor = DefaultColor.Magenta.color,
                    displayName = "T",
                )
            }
            Text("hexagon:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.HEXAGON)
            ) {
                copy(
                    defaultColor = DefaultColor.Orange.color,
                    displayName = "X",
                )
            }
            Text("star:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.STAR)
            ) {
                copy(
                    defaultColor = DefaultColor.Seafoam.color,
                    displayName = "S",
                )
            }
            Text("heart:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.HEART)
            ) {
                copy(
                    defaultColor = DefaultColor.Violet.color,
                    displayName = "H",
                )
            }
        }
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            Text("mirrored:")
            // The mirrored flag is set on an otherwise default rectangle, to compare with the
            // first tile.
            RoomElementPreview(element.copy(isMirrored = true)) {
                copy(
                    defaultColor = DefaultColor.Yellow.color,
                    displayName = "R",
                )
            }
            Text("75\u00ba:")
            // Combines rotation, mirroring and a circle clip in one element.
            RoomElementPreview(
                element.copy(
                    rotation = 75.degrees,
                    isMirrored = true,
                    clipType = BoardElement.ClipType.CIRCLE,
                )
            ) {
                copy(displayName = "C")
            }
            Text("Mood:")
            Spacer(Modifier.height(50.dp))
            // This variant adds a mood with its own text and theme colors to the receiver's copy.
            RoomElementPreview(
                element.copy(
                    clipType = BoardElement.ClipType.CIRCLE
                )
            ) {
                copy(
                    displayName = "M",
                    mood = Mood(
                        text = "Feeling Moody",
                        theme = Mood.Theme(
                            Mood.Theme.Colors(
                                primaryForeground = ColorPalette.white,
                                primaryBackground = ColorPalette.hereEmerald,
                            ),
                            null,
                        ),
                    ),
                )
            }
        }
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            Text("audio 0:")
            // Audio is enabled with no level given, next to the explicit 0.5 and 1 levels below.
            RoomElementPreview(element, audioEnabled = true) {
                copy(displayName = "0")
            }
            Text("audio \u00bd:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.CIRCLE),
                audioLevel = 0.5f,
                audioEnabled = true,
            ) {
                copy(displayName = "\u00bd")
            }
            Text("audio 1:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.TRIANGLE),
                audioLevel = 1f,
                audioEnabled = true,
            ) {
                copy(displayName = "1")
            }
        }
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            Text("Good")
            // GOOD is included to show that no warning border or indicator appears for it, in
            // contrast to Poor and Critical.
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.CIRCLE),
                showNetworkState = true,
                networkState = NetworkState.GOOD
            ) {
                copy(displayName = "G")
            }
            Text("Poor")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.CIRCLE),
                showNetworkState = true,
                networkState = NetworkState.POOR
            ) {
                copy(displayName = "B")
            }
            Spacer(Modifier.height(48.dp))
            Text("Critical")
            // CRITICAL should show the red border, unlike the yellow one for Poor.
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.CIRCLE),
                showNetworkState = true,
                networkState = NetworkState.CRITICAL
            ) {
                copy(displayName = "C")
            }
            Spacer(Modifier.height(48.dp))
        }
    }
}
