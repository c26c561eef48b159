package fm.here.ui.features.room.canvas.layout

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fm.here.core.data.BpOffset
import fm.here.design.gestures.detectDragGestures
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.height
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardToolsState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.board.state.Corner
import fm.here.ui.features.board.width
import fm.here.ui.features.room.Room
import fm.here.ui.features.room.canvas.elements.ElementPlacement
import fm.here.ui.features.room.canvas.elements.ElementScopeFactory
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Lays out board items in the [viewport]: each item is measured at its board size (one board unit
 * per dp), then scaled to the viewport's zoom and rotated around its middle. Pinned items keep their
 * own size and are only placed. Items out of view are not composed unless they ask to be.
 * [overlay] adds pointer handling to the whole viewport.
 */
@Composable
fun RoomViewport(
    viewport: BoardViewportState,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    overlay: Modifier.() -> Modifier = { this },
    content: RoomViewportScope.() -> Unit,
) {
    val density = LocalDensity.current
    val visible = viewport.bounds
    val items = RoomViewportScopeImpl().apply(content).allItems.filter { item ->
        visible == null || item.pin() || item.alwaysCompose() || item.bounds().let { bounds ->
            bounds.left < visible.right && bounds.right > visible.left &&
                bounds.top < visible.bottom && bounds.bottom > visible.top
        }
    }
    Layout(
        modifier = modifier
            .clipToBounds()
            .padding(contentPadding)
            .onSizeChanged { size ->
                with(density) { viewport.onLayoutSize(DpSize(size.width.toDp(), size.height.toDp())) }
            }
            .overlay(),
        content = {
            items.forEach { item ->
                key(item.key()) { Box { item.content() } }
            }
        },
    ) { measurables, constraints ->
        layout(constraints.maxWidth, constraints.maxHeight) {
            measurables.forEachIndexed { index, measurable ->
                val item = items[index]
                val bounds = item.bounds()
                val topLeft = viewport.toLayout(BpOffset(bounds.left, bounds.top))
                val x = topLeft.x.roundToPx()
                val y = topLeft.y.roundToPx()
                if (item.pin()) {
                    measurable.measure(Constraints(maxWidth = constraints.maxWidth, maxHeight = constraints.maxHeight))
                        .place(x, y)
                } else {
                    val width = bounds.width.value.dp.roundToPx().coerceAtLeast(0)
                    val height = bounds.height.value.dp.roundToPx().coerceAtLeast(0)
                    val scale = viewport.scale
                    val rotation = item.rotation().degrees
                    // Scaling around the middle moves the top-left corner inwards; placing it that much
                    // further out puts it where the viewport shows it.
                    val shiftX = (width * (1 - scale) / 2).roundToInt()
                    val shiftY = (height * (1 - scale) / 2).roundToInt()
                    measurable.measure(Constraints.fixed(width, height)).placeWithLayer(x - shiftX, y - shiftY) {
                        transformOrigin = TransformOrigin.Center
                        scaleX = scale
                        scaleY = scale
                        rotationZ = rotation
                    }
                }
            }
        }
    }
}

/**
 * An element on the canvas that can be selected and changed: a tap highlights or focuses it, a
 * long press selects it, and a selected element shows corner handles that resize it.
 */
@Composable
fun RoomElement(
    elementState: BoardElementState<*>,
    selectionState: BoardSelectionState,
    viewport: BoardViewportState,
    elementsState: BoardElementsState,
    toolsState: BoardToolsState<*>,
    scope: ElementScopeFactory,
    onEvent: (Room.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    val element = elementState.element
    val elementScope = remember(elementState, scope) { scope.scopeFor(elementState) }
    val isSelected = selectionState.isSelected(element.id)
    val isHighlighted = selectionState.isHighlighted(element.id)
    Box(modifier.fillMaxSize()) {
        elementScope.Content(
            placement = ElementPlacement.OnCanvas(asPlaceholder = false),
            modifier = Modifier
                .fillMaxSize()
                .then(if (isSelected || isHighlighted) Modifier.highlightBorder(RectangleShape, viewport::toBoard) else Modifier)
                .pointerInput(elementState, toolsState.toolRequiresGestures) {
                    // While a tool draws on the canvas, touches go to the tool, not the elements.
                    if (!toolsState.toolRequiresGestures) {
                        detectTapGestures(
                            onTap = { handleTap(selectionState, elementState, viewport, elementState.element, it) },
                            onLongPress = { handleLongPress(selectionState, elementState, viewport, elementState.element, it) },
                        )
                    }
                },
        )
        if (isSelected) {
            Corner.entries.forEach { corner ->
                Box(
                    Modifier
                        .align(corner.alignment)
                        .size(HandleSize)
                        .pointerInput(elementState, corner) {
                            coroutineScope {
                                detectDragGestures(
                                    onDragEnd = { elementsState.transformDone(elementState) },
                                    onDragCancel = { elementsState.transformDone(elementState) },
                                    onDrag = { change, dragAmount ->
                                        change.consume()
                                        launch { transformDrag(elementsState, elementState, corner, dragAmount) }
                                    },
                                )
                            }
                        },
                )
            }
        }
    }
}

/** An element shown as it is, without selection or gestures. */
@Composable
fun RoomElement(
    elementState: BoardElementState<*>,
    scope: ElementScopeFactory,
    placement: ElementPlacement,
    modifier: Modifier = Modifier,
) {
    val elementScope = remember(elementState, scope) { scope.scopeFor(elementState) }
    elementScope.Content(placement = placement, modifier = modifier.fillMaxSize())
}

/**
 * Pans, pinches and twists anywhere on the viewport move, resize and rotate the selected element.
 */
fun Modifier.elementGestures(
    elements: BoardElementsState,
    selection: BoardSelectionState,
    viewport: BoardViewportState,
): Modifier {
    val selectedElementState = elements[selection.selectedElementId] ?: return this
    return pointerInput(selectedElementState) {
        coroutineScope {
            with(ElementGestureHandler(this@pointerInput, elements, selectedElementState, viewport)) {
                this@coroutineScope.invoke()
            }
        }
    }
}

/**
 * Cameras, screenshares and media players keep running while out of view, so they stay composed.
 */
val BoardElement.alwaysCompose: Boolean
    get() = this is BoardElement.Camera || this is BoardElement.Screenshare || this is BoardElement.MediaPlayer

private val HandleSize = 24.dp

private val Corner.alignment: Alignment
    get() = when (this) {
        Corner.TopLeft -> Alignment.TopStart
        Corner.TopRight -> Alignment.TopEnd
        Corner.BottomLeft -> Alignment.BottomStart
        Corner.BottomRight -> Alignment.BottomEnd
    }
