/*
 * Shows its normal content with a second layer drawn on top of it. The second layer comes from a
 * TopLayerState that a composition local hands down to callers. OnTopLayer must run inside a
 * TopLayerHost. For as long as it stays in composition, it keeps an item registered with that
 * state. It updates the item's content after each committed composition and records where its own
 * empty placeholder sits in the root. AnimatedOnTopLayer keeps an OnTopLayer composed until its
 * visibility transition finishes.
 */
package fm.here.design.components

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.util.fastForEach
import androidx.compose.ui.util.fastMap
import java.util.UUID
import kotlin.math.max

/**
 * Null by default, so OnTopLayer can tell when it is used outside a host and fail with a clear
 * error.
 */
private val LocalTopLayer = compositionLocalOf<TopLayerState?> { null }

@Composable
fun TopLayerHost(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Remembered so that registered items and bounds survive recomposition.
    val state = remember { TopLayerState() }
    CompositionLocalProvider(LocalTopLayer provides state) {
        Layout(
            modifier = modifier.onGloballyPositioned {
                state.rootBounds = it.boundsInRoot()
            },
            contents = listOf(content, state.content),
            measurePolicy = remember {
                object : MultiContentMeasurePolicy {
                    override fun MeasureScope.measure(
                        measurables: List<List<Measurable>>,
                        constraints: Constraints
                    ): MeasureResult {
                        // The size fold starts from the maximum constraints, so an unbounded
                        // parent fails here with an IllegalStateException.
                        check(constraints.hasBoundedWidth && constraints.hasBoundedHeight)
                        val normalPlaceables = measurables[0].fastMap { measurable ->
                            measurable.measure(constraints)
                        }
                        // Empty Constraints are unbounded, so top-layer children take their own
                        // preferred size whatever the host's size.
                        val topLayerPlaceables = measurables[1].fastMap { measurable ->
                            measurable.measure(Constraints())
                        }
                        // Takes the larger of the host's maximum size and the largest child in
                        // each direction. For example, 400x800 constraints with a 500x300 child
                        // give 500x800.
                        val size = normalPlaceables.fold(IntSize(constraints.maxWidth, constraints.maxHeight)) { size, placeable ->
                            IntSize(max(size.width, placeable.width), max(size.height, placeable.height))
                        }
                        return layout(size.width, size.height) {
                            normalPlaceables.fastForEach { it.place(IntOffset.Zero) }
                            // Placed after the normal children, so they draw above them.
                            topLayerPlaceables.fastForEach { it.place(IntOffset.Zero) }
                        }
                    }
                }
            },
        )
    }
}

@Composable
fun AnimatedOnTopLayer(
    visible: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable Transition<Boolean>.() -> Unit,
) {
    // Starts hidden, so the first time it is shown it animates in.
    val visibleState = remember { MutableTransitionState(false) }
    visibleState.targetState = visible
    // Stays composed while a hide animation is still running, since currentState is still true. It
    // leaves composition only once both states are false.
    if (visibleState.currentState || visibleState.targetState) {
        OnTopLayer(modifier) {
            content(updateTransition(visibleState, "visible"))
        }
    }
}

@Composable
fun OnTopLayer(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val state = LocalTopLayer.current ?: error("Not in a TopLayerHost")
    // One remembered item per OnTopLayer instance, given a random unique id.
    val id = remember { TopLayerItem(UUID.randomUUID().toString()) }
    // Keyed on state and item, so a change of host removes the item from the old state before
    // adding it to the new one.
    DisposableEffect(state, id) {
        state.add(id)
        onDispose {
            state.remove(id)
        }
    }
    // Runs only after composition is applied, so the item never holds content from a discarded
    // composition.
    SideEffect {
        id.content = content
    }
    Layout(
        content = { },
        modifier = Modifier
            .wrapContentSize(unbounded = true)
            .then(modifier)
            .onGloballyPositioned { coords ->
                id.rootBounds = coords.boundsInRoot()
            },
        measurePolicy = remember {
            object : MeasurePolicy {
                override fun MeasureScope.measure(
                    measurables: List<Measurable>,
                    constraints: Constraints
                ): MeasureResult {
                    // Reports the minimum constraints but never less than 2 pixels a side. With
                    // the unbounded wrapContentSize, the result is 2x2 unless the caller's
                    // modifier sets a minimum.
                    return layout(
                        constraints.minWidth.coerceAtLeast(2),
                        constraints.minHeight.coerceAtLeast(2),
                    ) {
                        // Purposely empty
                    }
                }
            }
        }
    )
}
