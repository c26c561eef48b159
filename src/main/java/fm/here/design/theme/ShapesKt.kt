/*
 * Defines the outlines behind the avatar shapes. The rectangle uses a corner radius that scales
 * with the avatar's size. The triangle, hexagon and star are fixed lists of point pairs in the 0
 * to 1 range. The heart is drawn from two arcs and two lines. A preview draws every avatar entry
 * side by side at 48.dp.
 */
@file:JvmName("ShapesKt")

package fm.here.design.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import kotlin.math.sqrt
import fm.here.design.util.PreviewDesign

/**
 * Share of the avatar's [Size.minDimension] used as the corner radius.
 */
private const val AVATAR_RECTANGLE_CORNER_RATIO = 0.1f

internal val AvatarRectangleShape = object : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        // Scales with the shorter side, so a 48 by 40 avatar gets a radius of 4 on every corner.
        val cornerRadius = size.minDimension * AVATAR_RECTANGLE_CORNER_RATIO
        return Outline.Rounded(
            RoundRect(size.toRect(), cornerRadius, cornerRadius),
        )
    }
}

/**
 * The first coordinate of each point runs across and the second runs down, both between 0 and 1.
 */
internal val TriangleShape = PointListShape(
    Point(0.0f, 0.1f),
    Point(1.0f, 0.1f),
    Point(0.5f, 1.0f),
)

internal val HexagonShape = PointListShape(
    Point(1.0f, 0.5f),
    Point(0.75f, 0.93f),
    Point(0.25f, 0.93f),
    Point(0.0f, 0.5f),
    Point(0.25f, 0.07f),
    Point(0.75f, 0.07f),
)

/**
 * The list holds 24 points going around the centre, alternating between outer and inner positions.
 */
internal val StarShape = PointListShape(
    Point(1.0f, 0.5f),
    Point(0.91f, 0.61f),
    Point(0.93f, 0.75f),
    Point(0.8f, 0.8f),
    Point(0.75f, 0.93f),
    Point(0.61f, 0.91f),
    Point(0.5f, 1.0f),
    Point(0.39f, 0.91f),
    Point(0.25f, 0.93f),
    Point(0.2f, 0.8f),
    Point(0.07f, 0.75f),
    Point(0.09f, 0.61f),
    Point(0.0f, 0.5f),
    Point(0.09f, 0.39f),
    Point(0.07f, 0.25f),
    Point(0.2f, 0.2f),
    Point(0.25f, 0.07f),
    Point(0.39f, 0.09f),
    Point(0.5f, 0.0f),
    Point(0.61f, 0.09f),
    Point(0.75f, 0.07f),
    Point(0.8f, 0.2f),
    Point(0.93f, 0.25f),
    Point(0.91f, 0.39f),
)

internal val HeartShape = object : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        // Trace for a 100 by 100 size: radius 25. The left arc runs clockwise from about (12.3,
        // 52.7) to (47.7, 17.3). A line goes to the dip at (50, 20). The right arc runs from
        // (52.3, 17.3) to (87.7, 52.7). A line goes to the tip at (50, 95), and close returns to
        // the start.
        val path = Path()
        val dX = size.width * 0.4
        val dY = size.height * 0.3
        // Based on the Pythagorean theorem, half the hypotenuse (which is greater than either dX or dY) is used as the arc radius
        val radius = sqrt(dX * dX + dY * dY).toFloat() / 2
        val leftArcArea =
            Rect(center = Offset(x = size.width * 0.3f, y = size.height * 0.35f), radius = radius)
        // On an empty path, arcTo with forceMoveTo false begins the path at the arc's start point,
        // which is why no separate moveTo is needed.
        path.arcTo(rect = leftArcArea, startAngleDegrees = 135f, sweepAngleDegrees = 180f, forceMoveTo = false)
        path.lineTo(x = size.width / 2, y = size.height * 0.2f)
        val rightArcArea =
            Rect(center = Offset(x = size.width * 0.7f, y = size.height * 0.35f), radius = radius)
        // Starting at 225 degrees and sweeping 180 degrees clockwise mirrors the left arc, ending
        // down and to the right at 45 degrees.
        path.arcTo(rect = rightArcArea, startAngleDegrees = 225f, sweepAngleDegrees = 180f, forceMoveTo = false)
        path.lineTo(x = size.width * 0.5f, y = size.height * 0.95f)
        path.close()
        return Outline.Generic(path)
    }
}

@PreviewDesign
@Composable
fun AvatarShapePreview() = PreviewSurface(padding = 8.dp) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Entries are iterated in declaration order, so the preview row matches the enum order.
        Shapes.Avatar.entries.forEach { shape ->
            Box(
                Modifier
                    .clip(shape)
                    .size(48.dp)
                    .background(MaterialTheme.colorScheme.primary),
            )
        }
    }
}
