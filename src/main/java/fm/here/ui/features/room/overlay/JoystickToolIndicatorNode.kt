/*
 * A modifier node that turns each touch on a joystick tool into a tap, a repeating hold or a drag,
 * all applied to a JoystickToolState. Each gesture consumes the first unconsumed down and, when a
 * spam callback exists, launches a timer that calls state.onStartBlasting after the long-press
 * timeout and then ticks every 200 ms. Movement is converted to dp and passed to state.onDrag once
 * it exceeds the touch slop. When the gesture ends, the timer is cancelled, onTap may fire, and
 * state.reset runs.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalViewConfiguration
import fm.here.uibase.util.toDp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Combined joystick indicator + input node.
 *
 * Tap: calls [onTap] and resets.
 * Hold (only when [onSpamTick] is set): after the long-press timeout starts blasting and
 * calls [onSpamTick] every 200ms, stops on release.
 * Drag: calls [JoystickToolState.onDrag] for indicator movement.
 */
internal class JoystickToolIndicatorNode(
    var state: JoystickToolState,
    var onTap: () -> Unit,
    var onSpamTick: (() -> Unit)?,
) : DelegatingNode(),
    CompositionLocalConsumerModifierNode {

    val pointerInput = delegate(
        SuspendingPointerInputModifierNode {
            // These values are read once when this pointer block starts, not again for each
            // gesture.
            val viewConfiguration = currentValueOf(LocalViewConfiguration)
            val longPressDelay = viewConfiguration.longPressTimeoutMillis
            val touchSlop = viewConfiguration.touchSlop
            val spamInterval = 200L

            // This scope gives the hold timer a parent, so the timer runs alongside the drag loop.
            coroutineScope {
                awaitEachGesture {
                    val down = awaitFirstDown(requireUnconsumed = true)
                    down.consume()

                    // Hold behavior only when a spam callback is set
                    val isSpammable = onSpamTick != null
                    var tapped = true
                    // The callback is checked for null only at the down, but it is read again on
                    // each tick, so replacing it during a hold takes effect on the next tick.
                    val longPressJob = if (isSpammable) {
                        launch {
                            delay(longPressDelay)
                            tapped = false
                            state.onStartBlasting()
                            // Ticks start immediately, so holding 1000 ms past the timeout gives
                            // about five or six ticks.
                            while (isActive) {
                                onSpamTick?.invoke()
                                delay(spamInterval)
                            }
                        }
                    } else {
                        null
                    }

                    var totalDrag = Offset.Zero
                    var isDragging = false
                    var released = false

                    try {
                        // The call returns true only when the pointer lifts; a gesture cancelled
                        // or consumed elsewhere returns false and never counts as a tap.
                        released = drag(down.id) { change ->
                            val dragAmount = change.positionChange()
                            change.consume()
                            if (!isDragging) {
                                totalDrag += dragAmount
                                // With an 8 px slop, moves of 3, 3 and 3 px reach 9 px and are
                                // sent together as one 9 px drag.
                                if (totalDrag.getDistance() > touchSlop) {
                                    isDragging = true
                                    // Apply the whole movement accumulated while within the slop
                                    state.onDrag(totalDrag.toDp(this@awaitEachGesture))
                                }
                            } else {
                                tapped = false
                                state.onDrag(dragAmount.toDp(this@awaitEachGesture))
                            }
                        }
                    } finally {
                        // The finally block runs on release, cancellation or failure, so the timer
                        // cannot keep ticking and the state is always reset.
                        longPressJob?.cancel()
                        if (tapped && released) onTap()
                        state.reset()
                    }
                }
            }
        },
    )
}
