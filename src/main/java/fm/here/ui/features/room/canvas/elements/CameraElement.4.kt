package fm.here.ui.features.room.canvas.elements

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.base.util.isEven
import fm.here.core.data.Bp
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.NetworkState
import fm.here.design.menus.GenericPopupPositionProvider
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.simpleBorder

// Draws three vertical bars whose height follows the animated audio level.
@Composable
private fun AudioLevelVisualizer(
    level: Float,
    modifier: Modifier = Modifier,
) {
    // A 200 ms tween smooths sudden jumps in the reported level so the bars do not flicker.
    val audioLevel by animateFloatAsState(
        targetValue = level,
        animationSpec = tween(200, easing = EaseInOut),
        label = "audioLevel",
    )

    Canvas(modifier = modifier.fillMaxSize()) {
        // For a 40px-wide canvas: barWidth = 10 and barGap = 5, so the three bars sit at x = 5, 20
        // and 35 and their strokes fill 0–10, 15–25 and 30–40 edge to edge.
        val barWidth = size.width / 4f
        val barGap = barWidth / 2f

        repeat(3) { i ->
            val x = (i * barWidth) + barGap + (i * barGap)
            val heightMultiplier = if (i.isEven) 2f else 1f
            // The line extends barHeight both above and below center, so its length is 2 *
            // barHeight. A multiplier-2 bar at level 0.5 already spans the full canvas height.
            val barHeight = center.y * heightMultiplier * audioLevel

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

private fun showNetworkWarning(networkState: NetworkState): Boolean =
    networkState == NetworkState.POOR || networkState == NetworkState.CRITICAL

fun BoardElement.ClipType.asShape(): Shape = when (this) {
    // BACKGROUND_REMOVAL and UNKNOWN have no shape of their own and fall back to the rectangle.
    BoardElement.ClipType.BACKGROUND_REMOVAL -> Shapes.Avatar.Rectangle
    BoardElement.ClipType.RECTANGLE -> Shapes.Avatar.Rectangle
    BoardElement.ClipType.CIRCLE -> Shapes.Avatar.Circle
    BoardElement.ClipType.TRIANGLE -> Shapes.Avatar.Triangle
    BoardElement.ClipType.HEXAGON -> Shapes.Avatar.Hexagon
    BoardElement.ClipType.STAR -> Shapes.Avatar.Star
    BoardElement.ClipType.HEART -> Shapes.Avatar.Heart
    BoardElement.ClipType.UNKNOWN -> Shapes.Avatar.Rectangle
}

private fun Modifier.networkStateBorder(
    networkState: NetworkState,
    shape: Shape,
): Modifier = if (showNetworkWarning(networkState)) {
    this.simpleBorder(
        color = when (networkState) {
            // Only POOR reaches the else branch, because showNetworkWarning has already filtered
            // out every other state.
            NetworkState.CRITICAL -> ColorPalette.hereRed
            else -> ColorPalette.hereYellow
        },
        width = 4.dp,
        shape = shape,
    )
} else {
    // Good network states leave the modifier chain unchanged, so no border is drawn.
    this
}

private val CameraElementScope.BelowCameraElementStrategy: GenericPopupPositionProvider.Strategy
    @Composable get() = object : GenericPopupPositionProvider.Strategy {
        override val alignment = Alignment.TopCenter
        override val offsetX: Bp = 8.bp
        override val offsetY: Bp = 16.bp
    }

@Composable
@Preview
private fun NetworkBarsPreview() {
    PreviewSurface {
        NetworkBars(
            networkState = NetworkState.POOR,
            tint = ColorPalette.white,
            backgroundTint = ColorPalette.grey500,
        )
    }
}

@Composable
@Preview
fun CameraElementPreview() {
    val element = BoardElement.Camera.EMPTY.copy(size = BpSize(80.bp, 80.bp))
    PreviewSurface(contentPadding = 8.dp) {
        CameraElement(
            element = element,
            isInFocus = false,
            onCameraElementClicked = { _, _ -> },
        )
    }
}
