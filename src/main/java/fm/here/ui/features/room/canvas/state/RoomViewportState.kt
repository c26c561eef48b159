/*
 * Keeps the rectangle of board space that a room canvas shows, in bp, and derives the zoom as
 * layout width over board width. Room settings arrive through update and the layout size through
 * onLayoutSize. Both fit a target to the layout's aspect ratio inside the borders; until a layout
 * size exists, fit stores the target unchanged. Finger gestures feed the velocity tracker and run
 * snapBy under a MutatorMutex that the centering animation and the end-of-gesture block share, so
 * a newer mutation cancels the running one. isMoved is set by any move or a restored rectangle,
 * and the default viewport then no longer applies.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatorMutex
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.bp
import fm.here.design.gestures.GestureEvent
import fm.here.design.input.VelocityTracker
import fm.here.ui.features.board.center
import fm.here.ui.features.board.coerceInside
import fm.here.ui.features.board.height
import fm.here.ui.features.board.translate
import fm.here.ui.features.board.width
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.uibase.util.toDp

/**
 * The viewport of a room's canvas: it starts at the room's default viewport, is moved and zoomed
 * by gestures, flings on, and stays inside the room's borders.
 */
@Stable
class RoomViewportState internal constructor(initialBounds: BpRect? = null) : BoardViewportState {
    /**
     * Null until a restore, a room default or a layout size provides one. It is Compose state, so
     * readers recompose on every change.
     */
    override var bounds: BpRect? by mutableStateOf(initialBounds)
        internal set

    /**
     * Every fit, pan and zoom is coerced into this rectangle, and its width also caps zoom-out
     * through maxWidth.
     */
    internal var borders: BpRect? by mutableStateOf(null)
        private set

    /**
     * Only the first non-null value is kept, and it is plain state that is not observed by
     * Compose.
     */
    private var defaultViewport: BpRect? = null

    /** Set once the viewport has been moved or restored; the default viewport then no longer applies. */
    private var isMoved = initialBounds != null

    /**
     * Holds the last positive size from onLayoutSize; both scale and fit depend on it.
     */
    private var layoutSize: DpSize? by mutableStateOf(null)

    internal val velocityTracker = VelocityTracker()

    private val mutex = MutatorMutex()

    /**
     * Layout dp per board bp: a 400 dp layout showing 800 bp gives 0.5. It falls back to 1 while
     * either size is missing or the board width is not positive.
     */
    override val scale: Float
        get() {
            val width = bounds?.width?.value ?: return 1f
            val layoutWidth = layoutSize?.width?.value ?: return 1f
            return if (width > 0f) layoutWidth / width else 1f
        }

    /** Takes the room's viewport settings; the default viewport applies once, before any move. */
    fun update(defaultViewport: BpRect?, borders: BpRect?) {
        this.borders = borders
        // Later defaults are ignored, and the first one moves the viewport only if nothing has
        // moved or restored it yet.
        if (this.defaultViewport == null && defaultViewport != null) {
            this.defaultViewport = defaultViewport
            if (!isMoved) fit(defaultViewport)
        }
    }

    override fun onLayoutSize(size: DpSize) {
        // Repeats are skipped, and so are zero or negative sizes, which would break fit's
        // aspect-ratio division.
        if (size == layoutSize || size.width.value <= 0f || size.height.value <= 0f) return
        layoutSize = size
        // Refits the current rectangle to the new aspect ratio. With no rectangle yet it uses the
        // default viewport, then a rectangle at the origin with the layout's size in bp, which
        // gives scale 1.
        fit(bounds ?: defaultViewport ?: BpRect(0.bp, 0.bp, size.width.value.bp, size.height.value.bp))
    }

    /** Shows [target] whole, centered, with the layout's aspect ratio. */
    private fun fit(target: BpRect) {
        // Without a layout the ratio is unknown, so the target is stored as is and onLayoutSize
        // refits it later.
        val size = layoutSize ?: run {
            bounds = target
            return
        }
        val layoutRatio = size.width.value / size.height.value
        var width = target.width.value
        var height = target.height.value
        // Grows the shorter side so the whole target stays visible. For example, a 200x100 target
        // with a layout ratio of 1 has 2 > 1, so its height becomes 200.
        if (width / height > layoutRatio) height = width / layoutRatio else width = height * layoutRatio
        val center = target.center
        bounds = BpRect(
            (center.x.value - width / 2).bp,
            (center.y.value - height / 2).bp,
            (center.x.value + width / 2).bp,
            (center.y.value + height / 2).bp,
        ).coerceInside(borders)
    }

    /**
     * Does nothing while there are no bounds; otherwise it runs inside the mutex, so a later
     * gesture cancels the animation.
     */
    override suspend fun centerOn(bounds: BpRect) {
        val initialBounds = this.bounds ?: return
        mutex.mutate { animateCenterOnBlock(initialBounds, bounds.center) }
    }

    /** Moves the viewport from [initialBounds] so that [center] ends up in its middle. */
    internal suspend fun animateCenterOnInner(initialBounds: BpRect, center: BpOffset) {
        val from = initialBounds.center
        // Marked before animating, so a default viewport that arrives mid-animation cannot snap
        // back.
        isMoved = true
        animate(0f, 1f, animationSpec = tween()) { fraction, _ ->
            val offset = BpOffset(
                ((center.x.value - from.x.value) * fraction).bp,
                ((center.y.value - from.y.value) * fraction).bp,
            )
            // Each frame translates the start rectangle by a fraction of the full offset instead
            // of adding steps, so the size is kept and the final frame lands on the full offset
            // before clamping.
            bounds = initialBounds.translate(offset).coerceInside(borders)
        }
    }

    /**
     * Moves the board with the fingers by [deltaBoardOffset] and zooms it by [deltaAnimationScale]
     * around [pivot], so the board point under the pivot stays there.
     */
    internal fun snapBy(deltaBoardOffset: DpOffset, deltaAnimationScale: Float, pivot: DpOffset) {
        val current = bounds ?: return
        isMoved = true
        val oldScale = scale
        // Zooming in divides the width: a width of 1000 with a scale change of 2 gives 500. The
        // result is clamped to MIN_WIDTH..maxWidth.
        val newWidth = (current.width.value / deltaAnimationScale).coerceIn(MIN_WIDTH, maxWidth())
        // The zoom actually applied after clamping; the height uses it so the aspect ratio is
        // kept.
        val zoom = current.width.value / newWidth
        val newHeight = current.height.value / zoom
        // The board point under the pivot, converted from dp with the scale before zooming.
        val pivotX = current.left.value + pivot.x.value / oldScale
        val pivotY = current.top.value + pivot.y.value / oldScale
        // Keeps the pivot fixed by scaling its distance to the edge by 1/zoom, then subtracts the
        // pan at the new scale. For example, left 0, pivotX 100, zoom 2 and no pan give a left of
        // 50.
        val left = pivotX - (pivotX - current.left.value) / zoom - deltaBoardOffset.x.value / (oldScale * zoom)
        val top = pivotY - (pivotY - current.top.value) / zoom - deltaBoardOffset.y.value / (oldScale * zoom)
        bounds = BpRect(left.bp, top.bp, (left + newWidth).bp, (top + newHeight).bp).coerceInside(borders)
    }

    /**
     * Never below MIN_WIDTH, because coerceIn throws when borders narrower than that would make an
     * empty range.
     */
    private fun maxWidth(): Float = maxOf(MIN_WIDTH, borders?.width?.value ?: MAX_WIDTH)

    internal fun onGestureStart(change: PointerInputChange) {
        // Each gesture starts a fresh velocity history.
        velocityTracker.resetTracking(change)
    }

    internal suspend fun onGesture(event: GestureEvent, density: Density) {
        velocityTracker.add(event)
        mutex.mutate {
            // Pan, zoom and centroid arrive in pixels and are converted to dp for snapBy.
            snapBy(event.panChange.toDp(density), event.zoomChange, event.centroid.toDp(density))
        }
    }

    internal suspend fun onGestureEnd(density: Density) {
        // Runs in the same mutex, so a new gesture or a centering cancels it.
        mutex.mutate { gestureEndVelocityBlock(density) }
    }

    companion object {
        /**
         * Widths in bp: 100 is the deepest zoom, and 20 000 is the widest when no borders are set.
         */
        private const val MIN_WIDTH = 100f
        private const val MAX_WIDTH = 20_000f

        /** Keeps the visible board rectangle across recreation. */
        fun Saver(): Saver<RoomViewportState, BpRect> = Saver(
            save = { it.bounds },
            restore = { RoomViewportState(it) },
        )
    }
}
