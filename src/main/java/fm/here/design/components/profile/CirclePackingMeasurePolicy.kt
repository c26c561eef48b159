/*
 * Lays out a fixed number of children as touching circles of shrinking size, arranged by a seeded
 * random pack and scaled to fill the incoming constraints. On first measure, packCircles builds
 * the pack once in unscaled units around an origin, and packBounds folds the circles' bounds; both
 * stay cached for the life of the policy. measure then scales every circle by one factor, fixes
 * each child's size to its circle's bounding square, and places it relative to the pack's top-left
 * corner, centered in the layout. The same seed and count give the same arrangement.
 */
package fm.here.design.components.profile

import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.util.fastForEach
import fm.here.base.data.degrees
import fm.here.base.util.nextFloat
import fm.here.uibase.util.Offset
import fm.here.uibase.util.angle
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * The i-th child is paired with the i-th circle, and radii shrink with the index, so the first
 * child gets the largest circle.
 */
internal class CirclePackingMeasurePolicy(
    private val count: Int,
    private val randomSeed: Int,
) : MeasurePolicy {

    /**
     * lazy(NONE) adds no locking around this one-time computation.
     */
    private val pack by lazy(NONE) { packCircles(random = Random(seed = randomSeed), count = count) }

    private val packBounds by lazy(NONE) {
        // Folding from Rect.Zero keeps the origin inside the bounds even where no circle covers
        // it.
        pack.fold(initial = Rect.Zero) { bounds, circle -> bounds union circle.bounds }
    }

    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Children and circles are matched by index, so a size mismatch fails here with
        // IllegalStateException instead of later in the indexing.
        check(value = count == measurables.size)
        // The layout size and scale come from maxWidth and maxHeight, which have no usable value
        // when a side is unbounded.
        check(value = constraints.hasBoundedWidth && constraints.hasBoundedHeight)
        // With count zero the pack is empty, so the layout takes all available space and places
        // nothing.
        if (measurables.isEmpty()) return layout(width = constraints.maxWidth, height = constraints.maxHeight) {}
        val layoutSize = IntSize(width = constraints.maxWidth, height = constraints.maxHeight)
        // Fits the whole pack inside the layout on both sides, e.g. pack bounds 4 by 3 in a 400 by
        // 300 layout give scale 100.
        val scale = min(
            a = layoutSize.toSize().width / packBounds.width,
            b = layoutSize.toSize().height / packBounds.height,
        )
        // Scaling both radius and center about the origin keeps the circles touching exactly as in
        // the unscaled pack.
        val circles = pack.map { (radius, fromCenter) ->
            Circle(radius = radius * scale, fromCenter = fromCenter * scale)
        }
        // The smallest left and top over the scaled circles; subtracting it moves the pack's
        // leftmost and topmost edges to zero before centering.
        val topLeft = circles.fold(initial = Offset.Infinite) { acc, circle ->
            acc.copy(
                x = min(a = acc.x, b = circle.bounds.left),
                y = min(a = acc.y, b = circle.bounds.top),
            )
        }.round()
        // Since scale fits one side exactly, that axis gets roughly zero offset and the other axis
        // splits its leftover space evenly.
        val offset = Alignment.Center.align(
            size = IntSize(
                width = ((packBounds.right - packBounds.left) * scale).roundToInt(),
                height = ((packBounds.bottom - packBounds.top) * scale).roundToInt(),
            ),
            space = layoutSize,
            layoutDirection = layoutDirection,
        )
        val placeables = measurables.mapIndexed { i, m ->
            val c = circles[i]
            // Fixed constraints force each child into its circle's bounding square, e.g. a scaled
            // radius of 50 gives a 100 by 100 child.
            c to m.measure(
                constraints = Constraints.fixed(
                    width = c.bounds.size.width.roundToInt(),
                    height = c.bounds.size.height.roundToInt(),
                ),
            )
        }
        return layout(width = layoutSize.width, height = layoutSize.height) {
            // Position is the circle's top-left in pack coordinates, shifted by -topLeft and then
            // by the centering offset.
            placeables.fastForEach { (circle, placeable) ->
                placeable.place(position = circle.bounds.topLeft.round() - topLeft + offset)
            }
        }
    }

    /**
     * Radii come from scaleFactor, by default 0.9 to the power i, so they run 1, 0.9, 0.81 and so
     * on, and each circle is placed against those already placed.
     */
    private fun packCircles(
        random: Random,
        count: Int,
        scaleFactor: (Int) -> Float = { 0.9f.pow(n = it) },
    ): ImmutableList<Circle> {
        if (count < 1) return persistentListOf()
        val circles = mutableListOf<Circle>()
        repeat(times = count) { i ->
            val radius = scaleFactor(i)
            circles += when (i) {
                // The first circle's center is built from a random angle between 0 and 360 degrees
                // and its own radius.
                0 -> Circle(
                    fromCenter = Offset(
                        random.nextFloat(from = 0f, until = 360f).degrees,
                        radius,
                    ),
                    radius = radius,
                )
                // The second circle sits opposite the first one
                1 -> Circle(
                    fromCenter = Offset(
                        (circles.single().fromCenter.angle() + 180.degrees).normalize(),
                        radius,
                    ),
                    radius = radius,
                )
                else -> {
                    // Candidate centers touch two placed circles: intersections of the circles grown by the new radius
                    val pushedCircles = circles.map { it.copy(radius = it.radius + radius) }
                    // A point on two grown circles is exactly the new radius away from both
                    // originals, e.g. radii 1 and 0.9 grown by 0.81 to 1.81 and 1.71, so a circle
                    // centered there touches both. Pairs are built in both orders, so each point
                    // appears twice. Because sortedBy is stable, the first sort by center distance
                    // only orders candidates that tie in distance from the origin.
                    val intersections = pushedCircles.asSequence()
                        .map { pushedCircle -> (pushedCircles - pushedCircle).map { CirclePair(one = pushedCircle, two = it) } }
                        .flatten()
                        .sortedBy { it.distance }
                        .toImmutableList()
                        .asSequence()
                        .map { it.intersections }
                        .flatten()
                        .filter { it.isSpecified }
                        .sortedBy { it.getDistance() }
                        .toList()
                    // The closest candidate that overlaps no placed circle
                    val mostVisuallyBalancedIntersection = intersections.firstOrNull { intersection ->
                        circles.none { placedCircle -> placedCircle.contains(point = intersection, radius = radius) }
                    } ?: intersections.lastOrNull() ?: Offset.Zero
                    // If every candidate overlaps, the farthest candidate is taken anyway; with no
                    // candidates at all, the circle sits at the origin.
                    Circle(fromCenter = mostVisuallyBalancedIntersection, radius = radius)
                }
            }
        }
        return circles.toImmutableList()
    }

    /**
     * Smallest rectangle enclosing both.
     */
    private infix fun Rect.union(other: Rect) = Rect(
        left = min(a = left, b = other.left),
        top = min(a = top, b = other.top),
        right = max(a = right, b = other.right),
        bottom = max(a = bottom, b = other.bottom),
    )

    // A circle of the given radius at point would overlap this circle (with a small tolerance for touching)
    private fun Circle.contains(point: Offset, radius: Float) =
        (point - fromCenter).getDistance() < this.radius + radius - 0.0001f

    /**
     * bounds is the square of side 2 * radius around fromCenter, computed once per circle.
     */
    private data class Circle(val radius: Float, val fromCenter: Offset) {
        val bounds: Rect by lazy { Rect(center = fromCenter, radius = radius) }
    }

    private data class CirclePair(val one: Circle, val two: Circle) {
        val distance by lazy(NONE) { (one.fromCenter - two.fromCenter).getDistance() }

        // Intersection points of both circles, empty when they don't intersect
        val intersections by lazy(NONE) {
            val x1 = one.fromCenter.x
            val x2 = two.fromCenter.x
            val y1 = one.fromCenter.y
            val y2 = two.fromCenter.y
            val r1 = one.radius
            val r2 = two.radius
            when {
                // Rejects one circle wholly inside the other and circles that are apart; touching
                // circles pass, and since c is then zero, both points coincide.
                abs(x = r1 - r2) > distance || distance > r1 + r2 -> emptyList()
                else -> {
                    val distanceSquared = distance * distance
                    val radiiDifference = r1 * r1 - r2 * r2
                    // The base point between the two intersections is the midpoint moved by a
                    // times the center difference.
                    val a = radiiDifference / (2f * distanceSquared)
                    // c equals twice the half-chord length divided by the center distance, so half
                    // of c times the center difference turned a quarter turn has exactly the
                    // half-chord length.
                    val c = sqrt(
                        x = (r1 * r1 + r2 * r2) * 2f / distanceSquared -
                            radiiDifference * radiiDifference / (distanceSquared * distanceSquared) -
                            1f,
                    )
                    // The first x pairs with the first y, and the second with the second, forming
                    // the base point plus and minus the half-chord.
                    val xs = (
                        ((x1 + x2) / 2f + (x2 - x1) * a + (y2 - y1) * c / 2f) to
                            ((x1 + x2) / 2f + (x2 - x1) * a - (y2 - y1) * c / 2f)
                        )
                    val ys = (
                        ((y1 + y2) / 2f + (y2 - y1) * a + (x1 - x2) * c / 2f) to
                            ((y1 + y2) / 2f + (y2 - y1) * a - (x1 - x2) * c / 2f)
                        )
                    // For example, centers (0,0) and (8,0), both radius 5: a is 0, c is 0.75,
                    // giving (4,-3) and (4,3).
                    listOf(
                        Offset(x = xs.first, y = ys.first),
                        Offset(x = xs.second, y = ys.second),
                    )
                }
            }
        }
    }
}
