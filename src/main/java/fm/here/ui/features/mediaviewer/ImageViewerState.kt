/*
 * Holds the zoom scale and pan offset of a viewer image and turns touch input into changes of
 * them. The gestures modifier sends each pinch or drag step through snapBy, which zooms about the
 * gesture centroid and then clamps the offset with coerceIn. On release it either animates back to
 * the default state or runs a fling built from the tracked velocity; a double tap toggles zoom and
 * a single tap calls onClose. Every change runs inside one MutatorMutex, so a new mutation cancels
 * whatever animation is running, and transform draws the result.
 */
package fm.here.ui.features.mediaviewer

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.EaseOutSine
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntSize

import fm.here.design.gestures.detectTransformGestures
import fm.here.design.input.VelocityTracker
import fm.here.design.util.Zero

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ImageViewerState {

    var scale: Float by mutableFloatStateOf(DEFAULT_ZOOM)
        private set
    /**
     * Translation in pixels of the image's top-left corner, because transform scales about the
     * origin at the top-left.
     */
    private var offset: Offset by mutableStateOf(Offset.Zero)

    /**
     * Reset when a gesture starts, fed every event, then read once on release to get the fling
     * velocity and zoom.
     */
    private val velocityTracker = VelocityTracker()
    private val mutex = MutatorMutex()

    fun Modifier.gestures(onClose: () -> Unit): Modifier = this
        .pointerInput(Unit) {
            coroutineScope {
                detectTransformGestures(
                    onGestureStart = { velocityTracker.resetTracking(it) },
                    onGestureEnd = {
                        launch {
                            mutex.mutate {
                                // Zooming out below 1x is only temporary: releasing at or under
                                // DEFAULT_ZOOM always animates back, even though a pinch can reach
                                // MIN_ZOOM.
                                if (scale <= DEFAULT_ZOOM) {
                                    animateToDefaultPosition()
                                } else {
                                    // The centroid can be null, and Offset.Zero is then used as
                                    // the zoom pivot.
                                    val (centroid, zoomChange) = velocityTracker.calculateZoomChange()
                                    animateFling(
                                        panChange = velocityTracker.calculateVelocity() / 10f,
                                        zoomChange = zoomChange,
                                        centroid = centroid ?: Offset.Zero,
                                        viewportSize = size,
                                    )
                                    // Snap back when the fling ends close to the default zoom
                                    if (scale < 1.05f) {
                                        animateToDefaultPosition()
                                    }
                                }
                            }
                        }
                    },
                    onGesture = { event ->
                        velocityTracker.add(event)
                        launch {
                            // UserInput priority lets each drag step cancel a return or fling
                            // animation that is still running.
                            mutex.mutate(MutatePriority.UserInput) {
                                snapBy(
                                    panChange = event.panChange,
                                    zoomChange = event.zoomChange,
                                    centroid = event.centroid,
                                    viewportSize = size
                                )
                            }
                        }
                    },
                    consumePan = false,
                    consumeZoom = false,
                )
            }
        }
        .pointerInput(Unit) {
            coroutineScope {
                detectTapGestures(
                    onDoubleTap = { centroid ->
                        launch {
                            mutex.mutate(MutatePriority.UserInput) {
                                // From 1x up to just under 2.85x the scale doubles and is capped
                                // at MAX_ZOOM: 1 goes to 2, and 2 goes to 3 instead of 4. At 2.85x
                                // or above, or below 1x, the image returns to the default state.
                                if (scale in DEFAULT_ZOOM ..< 2.85f) {
                                    animateTo(
                                        targetScale = (scale * 2).coerceIn(MIN_ZOOM, MAX_ZOOM),
                                        centroid = centroid,
                                        viewportSize = size,
                                    )
                                } else {
                                    animateToDefaultPosition()
                                }
                            }
                        }
                    },
                    onTap = { onClose() },
                )
            }
        }

    fun Modifier.transform(): Modifier = graphicsLayer {
        // With the origin at zero, the screen position of an image point p is offset + p * scale,
        // which is what the centroid math in snapBy and animateTo relies on.
        transformOrigin = TransformOrigin.Zero
        translationX = offset.x
        translationY = offset.y
        scaleX = scale
        scaleY = scale
    }

    /**
     * Interpolates linearly, and the result is not clamped. For example, starting at scale 3,
     * value 0.5 gives scale 2 and half the start offset. This method does not take the mutex
     * itself; the gesture handlers call it inside mutate.
     */
    suspend fun animateToDefaultPosition() {
        val startOffset = offset
        val startScale = scale
        // Animates from the current state (1) back to the default state (0)
        animate(1f, 0f, animationSpec = ReturnAnimationSpec) { value, _ ->
            scale = (startScale - 1) * value + 1
            offset = startOffset * value
        }
    }

    private suspend fun animateTo(targetScale: Float, centroid: Offset, viewportSize: IntSize) {
        animate(scale, targetScale, animationSpec = FlingAnimationSpec) { newScale, _ ->
            val oldScale = scale
            scale = newScale
            // Scaling the offset about the centroid by the ratio between frames keeps the tapped
            // point still. For example, offset 0, centroid 100 and scale 1→2 give offset -100, and
            // -100 + 100 * 2 = 100.
            offset = coerceIn(
                offset = centroid + (offset - centroid) * (newScale / oldScale),
                viewportSize = viewportSize,
            )
        }
    }

    private suspend fun animateFling(panChange: Offset, zoomChange: Float, centroid: Offset, viewportSize: IntSize) {
        var lastValue = 0f
        animate(0f, 1f, animationSpec = FlingAnimationSpec) { value, _ ->
            val delta = value - lastValue
            // Each frame applies the share of the total pan and zoom given by the eased progress
            // delta. The zoom shares multiply rather than add, so halves of 1.2 give 1.1 * 1.1 =
            // 1.21.
            snapBy(
                panChange = panChange * delta,
                zoomChange = 1 + (zoomChange - 1) * delta,
                centroid = centroid,
                viewportSize = viewportSize,
            )
            lastValue = value
        }
    }

    // Applies pan and zoom around the centroid, keeping the scale and offset within bounds
    private fun snapBy(panChange: Offset, zoomChange: Float, centroid: Offset, viewportSize: IntSize) {
        val oldScale = scale
        // The scale is clamped first, so the offset uses the ratio that was actually applied
        // rather than the requested zoomChange.
        scale = (scale * zoomChange).coerceIn(MIN_ZOOM, MAX_ZOOM)
        offset = coerceIn(
            offset = centroid + ((offset + panChange) - centroid) * (scale / oldScale),
            viewportSize = viewportSize,
        )
    }

    // Keeps the image inside the viewport, allowing a margin of PAN_INSET on each side
    private fun coerceIn(offset: Offset, viewportSize: IntSize): Offset = Offset(
        x = offset.x
            .coerceAtLeast(viewportSize.width * (1 - PAN_INSET - scale))
            .coerceAtMost(viewportSize.width * PAN_INSET),
        y = offset.y
            .coerceAtLeast(viewportSize.height * (1 - PAN_INSET - scale))
            .coerceAtMost(viewportSize.height * PAN_INSET),
    )

    companion object {
        private const val MIN_ZOOM = 0.5f
        private const val MAX_ZOOM = 3f
        private const val AUTO_ZOOM = 2f
        private const val DEFAULT_ZOOM = 1f
        // For example, with width 1000 at scale 2, x is kept between -1250 and 250, leaving a 250
        // px margin beside the 2000 px wide image.
        private const val PAN_INSET = 0.25f

        private val FlingAnimationSpec: AnimationSpec<Float> = tween(easing = EaseOutSine)
        private val ReturnAnimationSpec: AnimationSpec<Float> = tween(easing = EaseInOutSine)
    }
}
