package fm.here.ui.shared.pathsimplification

import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.data.bp
import fm.here.core.data.minus

// Drops every point that lies within tolerance of the last kept point.
fun List<BpOffset>.simplify(tolerance: Bp): List<BpOffset> {
    // Lists of fewer than two points, or a tolerance of zero or less, come back unchanged as the
    // same list.
    if (size < 2 || tolerance <= 0.bp) {
        return this
    }

    // Comparing squared distances avoids a square root per point.
    val toleranceSquared = tolerance.value * tolerance.value

    // The line keeps its starting point, which is the first point kept.
    val out = mutableListOf(first())
    var prevPoint = first()
    var point = this[1]

    // point trails i by one, so the final element is tested after the loop.
    for (i in 2 until size) {
        if (distanceSquared(point, prevPoint) > toleranceSquared) {
            out.add(point)
            prevPoint = point
        }
        point = this[i]
    }

    // The final point is kept even within tolerance, unless it equals the last kept point.
    if (prevPoint != point) {
        out.add(point)
    }

    return out
}

private fun distanceSquared(p1: BpOffset, p2: BpOffset): Float {
    val dx = p1.x - p2.x
    val dy = p1.y - p2.y
    return dx.value * dx.value + dy.value * dy.value
}
