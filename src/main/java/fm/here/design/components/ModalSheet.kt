/*
 * Draws screen content under an optional scrim and a sheet that is dragged or animated between a
 * hidden and an expanded position along one axis. ModalSheetLayout reads a ModalSheetState, whose
 * swipeableState supplies the current offset, and once the sheet is measured it computes the two
 * anchors from the available size, the padding and the sheet's own size. The scrim tap and the
 * accessibility dismiss action take the same path: confirmValueChange must approve Hidden before
 * hide() is launched on the layout's coroutine scope. A nested scroll connection passes scrolls
 * and flings from the sheet's content into the same draggable state, so dragging a list past its
 * edge moves the sheet.
 */
package fm.here.design.components

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.dismiss
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.Velocity
import fm.here.design.R
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Dimensions
import fm.here.design.theme.Shapes
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.roundToInt

/** Lays out [content] full screen with a modal sheet that slides in from [origin]. */
@Composable
public fun ModalSheetLayout(
    sheetContent: @Composable () -> Unit,
    origin: ModalSheetOrigin,
    modifier: Modifier = Modifier,
    sheetState: ModalSheetState = rememberModalSheetState(ModalSheetValue.Hidden),
    sheetShape: Shape =
        when (origin) {
            // Only the bottom origin gets the bottom-sheet shape, and every other origin gets the
            // generic sheet shape.
            ModalSheetOrigin.Bottom -> Shapes.bottomSheet
            else -> Shapes.sheet
        },
    scrimColor: Color = ColorPalette.screenScrim,
    sheetPadding: PaddingValues = PaddingValues(),
    content: @Composable () -> Unit,
) {
    // hide() is a suspending call, so the dismiss callbacks, which run outside composition, launch
    // it in this scope tied to the layout.
    val scope = rememberCoroutineScope()
    // The drag axis follows the origin, and the nested scroll connection uses the same value to
    // pick which component of offsets and velocities it reads.
    val orientation =
        when (origin) {
            ModalSheetOrigin.Bottom -> Orientation.Vertical
            ModalSheetOrigin.End -> Orientation.Horizontal
        }

    // This box fills the entire screen.
    Box(modifier = modifier.fillMaxSize()) {

        // Drawn first so the scrim and the sheet paint over it.
        content()

        // The scrim fades out when the sheet is hidden and only intercepts taps while fully visible.
        Scrim(
            state = sheetState,
            color = scrimColor,
            onDismiss = {
                if (sheetState.confirmValueChange(ModalSheetValue.Hidden)) {
                    scope.launch { sheetState.hide() }
                }
            },
        )

        // Padding is applied here, so constraints and fullSize below describe the area inside
        // sheetPadding, not the whole box.
        BoxWithConstraints(modifier = Modifier.fillMaxSize().padding(sheetPadding)) {
            val fullSize = Size(constraints.maxWidth.toFloat(), constraints.maxHeight.toFloat())
            val density = LocalDensity.current
            // The padding on the drag axis is added to the Hidden anchor, so a hidden sheet moves
            // past the padded edge and fully leaves the screen.
            val verticalPadding =
                density.run { sheetPadding.calculateTopPadding().toPx() + sheetPadding.calculateBottomPadding().toPx() }
            val horizontalPadding =
                density.run {
                    val ld = LocalLayoutDirection.current
                    sheetPadding.calculateLeftPadding(ld).toPx() + sheetPadding.calculateRightPadding(ld).toPx()
                }

            // The sheet is laid out at the start of its drag axis, top for Bottom and start for
            // End, and the offset then pushes it along that axis to its anchor.
            val alignment =
                when (origin) {
                    ModalSheetOrigin.Bottom -> Alignment.TopCenter
                    ModalSheetOrigin.End -> Alignment.CenterStart
                }
            val alignedSheetModifier =
                Modifier.widthIn(max = Dimensions.maxSheetWidth(maxWidth)).align(alignment)

            // Rebuilt only when the draggable state or the axis changes, so the connection always
            // drives the state that owns the anchors.
            val nestedScroll =
                remember(sheetState.swipeableState, orientation) {
                    ConsumeSwipeWithinBottomSheetBoundsNestedScrollConnection(sheetState.swipeableState, orientation)
                }
            // Passing a lambda to offset reads swipeableState.offset during placement, so each
            // drag frame moves the sheet without recomposing this layout.
            val offset: Density.() -> IntOffset =
                remember(sheetState, origin) {
                    {
                        // Fall back to 0 while the offset is not finite.
                        val offsetValue = sheetState.swipeableState.offset
                        // The offset is null or not finite until anchors exist, for example before
                        // the first measurement, so the sheet is placed at 0 until then.
                        val sheetOffset =
                            if (offsetValue != null && offsetValue.isFinite()) offsetValue.roundToInt() else 0
                        when (origin) {
                            ModalSheetOrigin.Bottom -> IntOffset(0, sheetOffset)
                            ModalSheetOrigin.End -> IntOffset(sheetOffset, 0)
                        }
                    }
                }
            // Dragging is turned off while the sheet rests at Hidden, so the sheet can only be
            // brought in through the state, not by a drag.
            val adaptiveSizeModifier =
                alignedSheetModifier
                    .nestedScroll(nestedScroll)
                    .offset(offset)
                    .anchoredDraggable(
                        state = sheetState.swipeableState,
                        orientation = orientation,
                        enabled = sheetState.swipeableState.currentValue != ModalSheetValue.Hidden,
                    )
                    .onSizeChanged(
                        remember(sheetState, origin, fullSize, verticalPadding, horizontalPadding) {
                            { sheetSize: IntSize ->
                                if (sheetSize.width > 0 && sheetSize.height > 0) {
                                    // Anchors are set only for a measured, non-empty sheet, and
                                    // passing targetValue keeps the sheet heading to the same
                                    // value when the anchors move, such as after its content
                                    // changes size.
                                    sheetState.swipeableState.updateAnchors(
                                        DraggableAnchors {
                                            when (origin) {
                                                ModalSheetOrigin.Bottom -> {
                                                    // Example with a 2000 px tall area, 100 px of
                                                    // vertical padding and an 800 px sheet: Hidden is at
                                                    // 2100 and Expanded at 1200, so the expanded sheet's
                                                    // bottom meets the area's bottom edge.
                                                    ModalSheetValue.Hidden at (fullSize.height + verticalPadding)
                                                    ModalSheetValue.Expanded at
                                                        // Clamped at 0, so a sheet taller than the area, say
                                                        // 2500 px in 2000, expands to the top edge and not
                                                        // above it.
                                                        max(0f, fullSize.height - sheetSize.height)
                                                }
                                                ModalSheetOrigin.End -> {
                                                    // The same rule on the horizontal axis: the hidden
                                                    // sheet sits past the far edge plus padding, and the
                                                    // expanded one ends flush with that edge.
                                                    ModalSheetValue.Hidden at (fullSize.width + horizontalPadding)
                                                    ModalSheetValue.Expanded at
                                                        max(0f, fullSize.width - sheetSize.width)
                                                }
                                            }
                                        },
                                        sheetState.targetValue,
                                    )
                                }
                            }
                        }
                    )

            // Accessibility services get the dismiss action only while the sheet is fully visible,
            // which is also when the scrim accepts taps.
            val modalSemantics =
                if (sheetState.isFullyVisible) {
                    adaptiveSizeModifier.semantics {
                        dismiss {
                            if (sheetState.confirmValueChange(ModalSheetValue.Hidden)) {
                                scope.launch { sheetState.hide() }
                            }
                            // The action is reported as handled even when confirmValueChange
                            // refuses to hide.
                            true
                        }
                    }
                } else {
                    adaptiveSizeModifier
                }

            // Clipping after the offset and drag modifiers clips the content to sheetShape at its
            // moved position.
            Column(modifier = modalSemantics.clip(sheetShape)) {
                sheetContent()
            }
        }
    }
}

/** Remembers a saveable [ModalSheetState]. */
@Composable
public fun rememberModalSheetState(
    initialValue: ModalSheetValue,
    confirmValueChange: (ModalSheetValue) -> Boolean = { true },
): ModalSheetState {
    // The state converts between dp and px with this density, and the saver gets the same density
    // so a restored state uses it too.
    val density = LocalDensity.current
    // initialValue and the confirmValueChange instance act as keys, so a change to either one
    // discards the remembered state and builds a new one.
    return rememberSaveable(
        initialValue,
        confirmValueChange,
        saver = ModalSheetState.Saver(density, confirmValueChange),
    ) {
        ModalSheetState(density, initialValue, confirmValueChange)
    }
}

/**
 * Covers the area with color and fades it in step with the sheet, and taps or the accessibility
 * click dismiss only while the sheet is fully visible; nothing is drawn when color is Unspecified.
 */
@Composable
private fun Scrim(state: ModalSheetState, color: Color, onDismiss: () -> Unit) {
    if (color != Color.Unspecified) {
        // Alpha follows targetValue, not currentValue, so the fade starts as soon as a show or
        // hide begins instead of after the sheet settles.
        val alpha by
            animateFloatAsState(
                targetValue = if (state.targetValue != ModalSheetValue.Hidden) 1f else 0f,
                animationSpec = TweenSpec<Float>(),
                label = "scrim alpha",
            )
        val close = stringResource(R.string.close)
        // While the sheet is not fully visible the scrim has no tap handler or click semantics and
        // only draws.
        val scrimModifier =
            if (state.isFullyVisible) {
                Modifier.fillMaxSize()
                    .pointerInput(onDismiss) { detectTapGestures { onDismiss() } }
                    .semantics(mergeDescendants = true) {
                        contentDescription = close
                        onClick {
                            onDismiss()
                            true
                        }
                    }
            } else {
                Modifier.fillMaxSize()
            }
        // alpha scales the color's own alpha, so at 0 the canvas stays in the layout but draws
        // nothing visible.
        Canvas(scrimModifier) { drawRect(color = color, alpha = alpha) }
    }
}

/**
 * Lets the sheet consume nested scroll and fling events so it can be dragged by scrollable content.
 */
private fun ConsumeSwipeWithinBottomSheetBoundsNestedScrollConnection(
    state: AnchoredDraggableState<*>,
    orientation: Orientation,
): NestedScrollConnection {
    // Negative deltas move the sheet toward its smaller anchor, Expanded, because the anchors
    // above place Hidden at the larger position.
    return object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            val delta = available.toFloat()
            // Before the content scrolls, only user drags toward Expanded go to the sheet, so a
            // partly shown sheet opens fully before its list scrolls, and drags the other way
            // reach the content first.
            return if (delta < 0 && source == NestedScrollSource.UserInput) {
                state.dispatchRawDelta(delta).toOffset()
            } else {
                Offset.Zero
            }
        }

        /**
         * After the content scrolls, whatever it left over in either direction drags the sheet, so
         * pulling a list that is already at its start moves the sheet toward Hidden.
         */
        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset =
            if (source == NestedScrollSource.UserInput) {
                state.dispatchRawDelta(available.toFloat()).toOffset()
            } else {
                Offset.Zero
            }

        /**
         * A fling toward Expanded while the sheet is still above its smallest anchor settles the
         * sheet instead of flinging the content.
         */
        override suspend fun onPreFling(available: Velocity): Velocity {
            val toFling = available.toFloat()
            // Example: with the sheet at 1400, Expanded at 1200 and a velocity of -3000, the sheet
            // settles and the full velocity is returned, so the content gets none of it.
            return if (toFling < 0 && state.requireOffset() > state.anchors.minPosition()) {
                state.settle(toFling)
                // Consume the whole fling so it does not travel further.
                available
            } else {
                Velocity.Zero
            }
        }

        /**
         * Called with whatever velocity the content left, which may be zero, so the sheet settles
         * on an anchor even when nothing is left to fling.
         */
        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
            state.settle(available.toFloat())
            // Report the remaining velocity as consumed.
            return available
        }

        /**
         * Puts a scalar back on the drag axis with zero on the other axis, matching the component
         * that toFloat reads.
         */
        private fun Float.toOffset(): Offset =
            Offset(x = if (orientation == Orientation.Horizontal) this else 0f, y = if (orientation == Orientation.Vertical) this else 0f)

        /**
         * The JVM name keeps this extension apart from Offset.toFloat below, since both compile
         * into the same class.
         */
        @JvmName("velocityToFloat") private fun Velocity.toFloat() = if (orientation == Orientation.Horizontal) x else y

        private fun Offset.toFloat(): Float = if (orientation == Orientation.Horizontal) x else y
    }
}
