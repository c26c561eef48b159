/*
 * Draws a cursor marker on the room canvas: an arrow-shaped polygon filled with the state's color
 * and outlined in white, with an optional name label beside it. RoomCursor sizes and places it
 * through the viewport, and calls onRemove once three seconds pass with no change to the state's
 * origin. Cursor builds the polygon once with buildCursorPath and paints it twice. A label size
 * bound and a short linear tween for animating cursor offsets are also defined here.
 */
package fm.here.ui.features.room.canvas

import androidx.annotation.VisibleForTesting
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.base.data.degrees
import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.data.bp
import fm.here.core.data.BpSize
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.board.state.rememberBoardViewportState
import fm.here.uibase.util.rotateBy

import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

private val CursorSize = 24.dp
/**
 * Rounds the polygon's corners, but only in the white stroke; the fill keeps sharp corners.
 */
private val CursorPathEffect = PathEffect.cornerPathEffect(4.px)

@Composable
fun RoomCursor(
    state: RoomCursorState,
    viewportState: BoardViewportState,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Because the effect is keyed on origin, each new origin cancels the pending delay and starts
    // it again.
    LaunchedEffect(state.origin) {
        delay(3.seconds)
        onRemove()
    }

    // scaleToScreen is reached through BoardViewportState's companion scope, so it can only be
    // called inside with(BoardViewportState).
    Box(with(BoardViewportState) { modifier.scaleToScreen(viewportState) }) {
        Cursor(state.color, Modifier.size(CursorSize))

        val name = state.name
        // A null or empty name shows no label at all.
        if (!name.isNullOrEmpty()) {
            // With the 24 dp cursor, the padding puts the label 12 dp right and 18 dp down from
            // the tip, clear of the polygon's upper part.
            Text(
                name,
                Modifier
                    .padding(start = CursorSize / 2, top = CursorSize * 0.75f)
                    .clip(RoundedCornerShape(20))
                    .background(ColorPalette.white)
                    .padding(2.dp),
                color = ColorPalette.black,
                fontSize = 10.sp,
                fontWeight = FontWeight.W700,
            )
        }
    }
}

@Composable
private fun Cursor(
    color: Color,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // With no keys, the path is built only from the density at first composition and is not
    // rebuilt if density later changes.
    val path = remember {
        buildCursorPath(with(density) { CursorSize.toPx() })
    }

    Canvas(modifier) {
        drawPath(path, color, style = Fill)

        // Drawn after the fill so the outline sits on top of it.
        drawPath(
            path,
            ColorPalette.white,
            style = Stroke(
                1.dp.toPx(),
                cap = StrokeCap.Round,
                join = StrokeJoin.Round,
                pathEffect = CursorPathEffect,
            ),
        )
    }
}

/**
 * The path starts at (0, 0), the tip, and returns there on close. For size 24, p2 and p4 lie 24
 * from the tip and p3 lies 14.4 from it. p3's shorter radius pulls that vertex inward, forming the
 * notch between the two outer points.
 */
private fun buildCursorPath(size: Float): Path {
    val path = Path()

    val p2 = Offset(0f, size).rotateBy((-12).degrees)
    val p3 = Offset(0f, size * 0.6f).rotateBy((-40).degrees)
    val p4 = p2.rotateBy((-55.5f).degrees)

    path.lineTo(p2.x, p2.y)
    path.lineTo(p3.x, p3.y)
    path.lineTo(p4.x, p4.y)
    path.close()

    return path
}

// If modifying the composable, or animation specs don't forget to check the preview
@Preview
@Composable
fun RoomCursorPreview() {
    PreviewSurface(padding = 8.dp) {
        val viewportState = rememberBoardViewportState()
        RoomCursor(
            RoomCursorState(ColorPalette.herePurple, "User1", BpOffset.Zero),
            viewportState,
            onRemove = {},
        )
    }
}

@VisibleForTesting
internal val MaxSize = BpSize(200.bp, 38.bp)

/**
 * Each offset change runs 50 ms at constant speed, with no easing in or out.
 */
internal val CursorOffsetAnimationSpec = tween<BpOffset>(durationMillis = 50, easing = LinearEasing)
