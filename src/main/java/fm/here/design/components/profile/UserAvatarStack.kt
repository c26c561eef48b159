/*
 * Lays out a row of overlapping user avatars sized to the available height. When the available
 * width cannot hold them all, it shows as many as fit, followed by a "+N" pill counting the rest.
 * UserAvatarStack does the fit arithmetic inside a SubcomposeLayout and composes each avatar and
 * the counter during placement. OverflowCounter draws the pill and uses atLeastSquare so the pill
 * is never narrower than it is tall. The preview drives the stack with sliders for user count,
 * free width, height and overlap.
 */
package fm.here.design.components.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times

import fm.here.base.data.UserId
import fm.here.design.components.Slider
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * The avatar side comes from the incoming max height and the visible count from the max width, so
 * both must be bounded. gapFraction is the share of each avatar hidden under the one before it.
 * Example at 38dp height, gapFraction .375 and 100dp width: the step is 23.75dp and the badge
 * reserve is 9.5dp, so floor((100 - 14.25 - 9.5) / 23.75) = 3 avatars. With 5 users, 2 overflow
 * and the width is 3 * 23.75 + 14.25 + 9.5 = 95dp.
 */
@Composable
fun UserAvatarStack(
    users: ImmutableList<UserSummary>,
    modifier: Modifier = Modifier,
    gapFraction: Float = .375f,
    borderWidth: Dp = 0.dp,
) {
    SubcomposeLayout(modifier = modifier) { constraints ->
        val fullWidth = constraints.maxHeight
        val itemConstraints = Constraints.fixed(width = fullWidth, height = fullWidth)
        val actualSize = constraints.maxWidth
        val numUsers = users.size

        // An empty list still reports a square of the full height, so surrounding layout keeps its
        // height while nothing is drawn.
        if (numUsers == 0) {
            return@SubcomposeLayout layout(fullWidth, fullWidth) {}
        }

        val width = fullWidth.toDp()
        if (width <= 0.dp) {
            return@SubcomposeLayout layout(fullWidth, fullWidth) {}
        }
        val maxAvatarWidth = width
        // A quarter of an avatar is reserved for the overflow badge in the fit calculation.
        val avatarWidthWithOverflow = maxAvatarWidth / 4
        // Raising the width to one avatar plus the reserve makes the fit formula give exactly one
        // avatar at that minimum whenever the step is positive: (A + A/4 + u - A/4) / (A + u) = 1.
        val actualSizeDp = actualSize.toDp()
            .coerceAtLeast(maxAvatarWidth + avatarWidthWithOverflow)
        // Negative step between avatars, so that they overlap
        val unitSize = -maxAvatarWidth * gapFraction
        // How many avatars fit next to the overflow badge
        val maxNumAvatars = floor((actualSizeDp + unitSize - avatarWidthWithOverflow) / (maxAvatarWidth + unitSize))
            .roundToInt()
            .coerceAtMost(numUsers)
        // Zero means everything fits. In that case no width is reserved for the badge and the
        // badge is not composed.
        val overflowCount = numUsers - maxNumAvatars
        val overflowWidth = if (overflowCount <= 0) 0.dp else avatarWidthWithOverflow
        val displayUsers = users.take(maxNumAvatars)
        // n overlapping avatars span (n - 1) steps plus one full avatar. The one-avatar floor
        // covers an empty display list.
        val finalWidth = (displayUsers.size * (maxAvatarWidth + unitSize) - unitSize)
            .coerceAtLeast(maxAvatarWidth) + overflowWidth

        // Avatars and the badge are subcomposed and measured inside this placement block, so the
        // work happens when the layout is placed.
        val render: Placeable.PlacementScope.() -> Unit = {
            displayUsers.forEachIndexed { index, user ->
                val xOffset = index * (maxAvatarWidth + unitSize)
                require(xOffset.isSpecified)
                // Slots are keyed by user id, so each avatar's composition follows its user when
                // the list changes. Every avatar is measured to the same fixed square.
                val avatarPlaceable = subcompose(user.id) {
                    UserAvatar(
                        user = user,
                        borderWidth = borderWidth,
                        borderColor = ColorPalette.white,
                    )
                }.single().measure(itemConstraints)
                // Later avatars are drawn below earlier ones
                avatarPlaceable.placeRelative(
                    x = xOffset.roundToPx(),
                    y = 0,
                    zIndex = -xOffset.toPx(),
                )
            }
            if (overflowCount > 0) {
                // The badge gets a fixed height of half an avatar and an unbounded width, which
                // atLeastSquare turns into a width of at least that height.
                val overFlowPlaceable = subcompose("overflow") {
                    OverflowCounter(overflowCount)
                }.single().measure(Constraints.fixedHeight(fullWidth / 2))
                // The badge is vertically centred at the end edge of the final box. It is at least
                // half an avatar wide but only a quarter is reserved, so it covers part of the
                // last avatar.
                overFlowPlaceable.place(
                    position = Alignment.CenterEnd.align(
                        size = IntSize(overFlowPlaceable.width, overFlowPlaceable.height),
                        space = IntSize(finalWidth.roundToPx(), fullWidth),
                        layoutDirection = layoutDirection,
                    ),
                    zIndex = 0f,
                )
            }
        }

        // The reported width is the computed content width, not the incoming max width, so a
        // wrapping parent can align the stack.
        layout(finalWidth.roundToPx(), fullWidth, placementBlock = render)
    }
}

/**
 * Draws "+number" in a white pill that fills the given height. The text size is half the box
 * height, so the label scales with the avatars.
 */
@Composable
private fun OverflowCounter(
    number: Int,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(
        modifier = modifier
            .background(ColorPalette.white, Shapes.pill)
            .fillMaxHeight()
            .atLeastSquare(),
        contentAlignment = Alignment.Center,
    ) {
        val density = LocalDensity.current
        // Converting the height to sp and halving it keeps the font at half the box height
        // whatever the font scale; for example, a 19dp box gets text about 9.5dp tall.
        val boxHeight = with(density) { maxHeight.toSp().value }
        Text(
            text = "+$number",
            modifier = Modifier.padding(maxHeight / 10),
            textAlign = TextAlign.Center,
            color = ColorPalette.herePurple,
            maxLines = 1,
            style = TextStyle(
                fontSize = (boxHeight / 2).sp,
                fontWeight = FontWeight.W800,
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center,
                    trim = LineHeightStyle.Trim.Both,
                ),
            )
        )
    }
}

// Makes the content at least as wide as it is tall
private fun Modifier.atLeastSquare(): Modifier = layout { measurable, constraints ->
    val length = max(constraints.minWidth, constraints.maxHeight)
    // The value named minWidth holds the minimum height and is passed back as minHeight.
    val minWidth = constraints.minHeight
    // Widening maxWidth to at least maxHeight keeps length within range. length is max(minWidth,
    // maxHeight), and minWidth never exceeds maxWidth, so the copied constraints stay valid.
    val maxWidth = max(constraints.maxWidth, constraints.maxHeight)
    val placeable = measurable.measure(
        constraints.copy(
            minWidth = length,
            maxWidth = maxWidth,
            minHeight = minWidth,
        )
    )
    // The layout reports the child's own size, which can be wider than the incoming maxWidth when
    // the height is larger.
    layout(placeable.width, placeable.height) {
        placeable.place(IntOffset.Zero)
    }
}

/**
 * All four tunables live in remembered state, so moving a slider recomposes the stack with the new
 * value.
 */
@Composable
fun UserAvatarStackPreview() {
    var numberOfUsers by remember { mutableIntStateOf(5) }
    var spaceAvailable by remember { mutableFloatStateOf(.5f) }
    var heightDp by remember { mutableIntStateOf(38) }
    var gapFraction by remember { mutableFloatStateOf(.375f) }
    // derivedStateOf rebuilds the list only when numberOfUsers changes. Seeding Random with the
    // index gives each user the same colour on every rebuild.
    val users by remember { derivedStateOf {
        (0..<numberOfUsers).map {
            UserSummary.EMPTY.copy(
                id = UserId(it.toString()),
                defaultColor = ColorPalette.randomHereColor(Random(it)),
                displayName = it.toString(),
            )
        }.toImmutableList()
    } }

    PreviewSurface(padding = 8.dp) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Takes (1 - spaceAvailable) of the row and leaves the rest to the stack. At 0 the
                // stack gets no width but its minimum still yields one avatar.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth(1f - spaceAvailable)
                        .height(heightDp.dp)
                        .border(1.dp, ColorPalette.hereRed)
                )
                // Height is applied inside the 4dp padding, so heightDp is the avatar size and the
                // pill background is 8dp taller. wrapContentWidth(End) pushes the stack to the end
                // of its weighted slot.
                UserAvatarStack(
                    users = users,
                    modifier = Modifier
                        .weight(1f)
                        .wrapContentWidth(Alignment.End)
                        .background(ColorPalette.faintPurple, Shapes.pill)
                        .clip(Shapes.pill)
                        .padding(4.dp)
                        .height(heightDp.dp),
                    gapFraction = gapFraction,
                    borderWidth = 2.dp,
                )
            }
            Spacer(Modifier.size(8.dp))
            Text(text = "Number Of Users: $numberOfUsers")
            Slider(value = numberOfUsers.toFloat(), onValueChange = { numberOfUsers = it.roundToInt() }, ColorPalette.white, Modifier.fillMaxWidth(), valueRange = 0f..30f)
            Spacer(Modifier.size(8.dp))
            Text(text = "Space Available: ${(spaceAvailable * 100).roundToInt()}%")
            Slider(value = spaceAvailable, onValueChange = { spaceAvailable = it }, ColorPalette.white, Modifier.fillMaxWidth())
            Spacer(Modifier.size(8.dp))
            // The ".dp" is literal text after the number, e.g. "Height: 38.dp".
            Text(text = "Height: $heightDp.dp")
            Slider(value = heightDp.toFloat(), onValueChange = { heightDp = it.roundToInt() }, ColorPalette.white, Modifier.fillMaxWidth(), valueRange = 16f..72f)
            Spacer(Modifier.size(8.dp))
            Text(text = "Overlap: ${(gapFraction * 100).roundToInt()}%")
            // Negative values make the step longer than an avatar, so avatars are spaced apart
            // instead of overlapping.
            Slider(value = gapFraction, onValueChange = { gapFraction = it }, ColorPalette.white, Modifier.fillMaxWidth(), valueRange = -.5f .. .5f)
        }
    }
}
