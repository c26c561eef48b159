/*
 * Keeps a modal sheet's position between Hidden and Expanded in an AnchoredDraggableState and
 * reports its current and target values. The suspending show, hide, expand, animateTo and snapTo
 * calls all move that same state. confirmValueChange can reject a value change, and the Saver
 * hands it to the rebuilt state.
 */
package fm.here.design.components

import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.foundation.gestures.snapTo
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/** State of a modal sheet. */
@OptIn(ExperimentalFoundationApi::class)
class ModalSheetState(
    density: Density,
    initialValue: ModalSheetValue,
    internal val confirmValueChange: (ModalSheetValue) -> Boolean,
) {
    /**
     * A drag settles to the next anchor once it passes 40% of the distance between anchors, for
     * example 160 px of a 400 px span, or when released faster than 250 dp per second converted to
     * pixels with the given density.
     */
    internal val swipeableState = AnchoredDraggableState(
        initialValue = initialValue,
        positionalThreshold = { distance: Float -> distance * 0.40f },
        velocityThreshold = { with(density) { 250.dp.toPx() } },
        snapAnimationSpec = spring(),
        decayAnimationSpec = exponentialDecay(),
        confirmValueChange = confirmValueChange,
    )

    val currentValue: ModalSheetValue
        get() = swipeableState.currentValue

    val targetValue: ModalSheetValue
        get() = swipeableState.targetValue

    internal val lastVelocity: Float
        get() = swipeableState.lastVelocity

    /**
     * True only when settled at Expanded; while animating toward or away from it the target
     * differs, so this is false.
     */
    val isFullyVisible: Boolean
        get() {
            val current = swipeableState.currentValue
            val target = swipeableState.targetValue
            return current == ModalSheetValue.Expanded && target == ModalSheetValue.Expanded
        }

    val isAnimationRunning: Boolean
        get() {
            return swipeableState.isAnimationRunning
        }

    suspend fun show() {
        animateTo(ModalSheetValue.Expanded)
    }

    internal suspend fun expand() {
        // When the anchors hold no position for Expanded, the call does nothing instead of
        // animating.
        if (swipeableState.anchors.hasPositionFor(ModalSheetValue.Expanded)) {
            animateTo(ModalSheetValue.Expanded)
        }
    }

    suspend fun hide() {
        animateTo(ModalSheetValue.Hidden)
    }

    internal suspend fun animateTo(target: ModalSheetValue) {
        swipeableState.animateTo(target)
    }

    internal suspend fun snapTo(target: ModalSheetValue) {
        swipeableState.snapTo(target)
    }

    companion object {
        /**
         * Only the current value is saved; density and the callback are not saveable, so the
         * caller supplies them again on restore.
         */
        fun Saver(
            density: Density,
            confirmValueChange: (ModalSheetValue) -> Boolean,
        ): Saver<ModalSheetState, *> = Saver(
            save = { it.currentValue },
            restore = { ModalSheetState(density, it, confirmValueChange) },
        )
    }
}
