/*
 * Builds the room's board as layers stacked in one Box: the viewport with its element, reaction,
 * hand and cursor items; effects that clear old lines and drawn-back hands; a canvas that draws
 * the lines in board coordinates; a touch layer for tools; and particle layers. Children later in
 * the Box are drawn above earlier ones and are hit by touches first, so the tool layer, when
 * present, gets touches before the viewport. Items and lines are read from the passed state
 * holders, and removals go back to them through their remove calls.
 */
package fm.here.ui.features.room.canvas.layout

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.data.BpOffset
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.features.room.data.RoomEvent
import fm.here.design.particles.particles
import fm.here.ui.features.board.BpRect
import fm.here.ui.features.board.center
import fm.here.ui.features.board.minus
import fm.here.ui.features.board.plus
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardToolsState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.Room
import fm.here.ui.features.room.canvas.HandTarget
import fm.here.ui.features.room.canvas.MaxSize
import fm.here.ui.features.room.canvas.RainingParticlesSpawner
import fm.here.ui.features.room.canvas.RoomCursor
import fm.here.ui.features.room.canvas.RoomHeadHandState
import fm.here.ui.features.room.canvas.RoomReaction
import fm.here.ui.features.room.canvas.elements.ElementScopeFactory
import fm.here.ui.features.room.canvas.state.RoomCursorsState
import fm.here.ui.features.room.canvas.state.RoomDrawingsState
import fm.here.ui.features.room.canvas.state.RoomHeadHandsState
import fm.here.ui.features.room.canvas.state.RoomReactionsState
import fm.here.ui.features.room.canvas.state.RoomViewportState
import fm.here.ui.features.room.canvas.state.asPath
import fm.here.ui.features.room.canvas.state.gesturesModifierBlock
import fm.here.ui.features.room.overlay.tools.RoomCanvasTool
import fm.here.ui.shared.particles.PartyJsParticlesSpawner
import fm.here.ui.shared.pathsimplification.simplify
import fm.here.uibase.data.PxDensity
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

/**
 * The room's board: its elements, the reactions, head-hands and cursors on it, and the lines drawn
 * on it, in the viewport, which pans and zooms with two fingers. Taps on the empty board go to
 * [send]; while a tool needs the canvas, touches draw or move the hand instead.
 */
@Composable
internal fun RoomCanvas(
    cursors: RoomCursorsState,
    drawings: RoomDrawingsState,
    elements: BoardElementsState,
    headHands: RoomHeadHandsState,
    particles: PartyJsParticlesSpawner,
    outsideReactions: RainingParticlesSpawner,
    reactions: RoomReactionsState,
    viewport: BoardViewportState,
    selection: BoardSelectionState,
    elementScopeFactory: ElementScopeFactory,
    tools: BoardToolsState<RoomCanvasTool>,
    send: (Room.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Order matters here: the line canvas draws over the viewport items, the tool layer covers
    // both, and the particle layers come last, above everything.
    Box(modifier) {
        // Pan and zoom gestures apply only when the viewport is a RoomViewportState; for any other
        // type that pointerInput block does nothing. Taps on the empty board go to
        // CanvasTapHandler, which restarts whenever send changes. The overlay adds gestures for
        // the selected element across the whole viewport.
        RoomViewport(
            viewport = viewport,
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(viewport) { (viewport as? RoomViewportState)?.gesturesModifierBlock(this, this) }
                .pointerInput(send, CanvasTapHandler(send)),
            overlay = { elementGestures(elements, selection, viewport) },
        ) {
            // Elements are keyed by id token, so each one keeps its composition while the list
            // changes. Cameras, screenshares and media players stay composed even outside the
            // visible bounds.
            items(
                elements.elements,
                key = { "element:" + it.element.id.token },
                bounds = SmoothBoundsProperty,
                rotation = RotationProperty,
                alwaysCompose = { it.element.alwaysCompose },
            ) { elementState ->
                RoomElement(elementState, selection, viewport, elements, tools, elementScopeFactory, send)
            }
            // A reaction's box moves with its animated translate. For example, offset (100, 100)
            // with translate (20, -10) puts a 48 by 48 box at (120, 90).
            items(
                reactions.all,
                key = { "reaction:" + it.id },
                bounds = { reaction -> BpRect(reaction.offset + reaction.translate, ReactionSize) },
                rotation = { it.rotation },
            ) { reaction ->
                RoomReaction(reaction, onRemove = { reactions.remove(reaction) }, Modifier.fillMaxSize())
            }
            // Only hands with a position are laid out, so the zero fallback in bounds only
            // satisfies the nullable type. The box is centred on the position: (200, 300) gives a
            // 64 by 64 box from (168, 268).
            items(
                headHands.all.filter { (_, hand) -> hand.position != null },
                key = { "hand:" + it.first },
                bounds = { (_, hand) -> BpRect((hand.position ?: BpOffset.Zero) - HandSize.center, HandSize) },
            ) { (handKey, hand) ->
                RoomHeadHand(hand, onRemoved = { headHands.remove(handKey) })
            }
            // Cursors are pinned, so they keep their own size instead of scaling with the zoom.
            // They are only placed at their origin's viewport position, and they stay composed
            // when out of view.
            items(
                cursors.all,
                key = { "cursor:" + it.first.token },
                bounds = { (_, cursor) -> BpRect(cursor.origin, MaxSize) },
                pin = { true },
            ) { (userId, cursor) ->
                RoomCursor(cursor, viewport, onRemove = { cursors.remove(userId) })
            }
        }
        // The point count is a key, so the effect restarts with every new point and each line is
        // removed three seconds after its last point. key(lineId) keeps each line's timer separate
        // as lines come and go.
        drawings.all.forEach { (lineId, drawing) ->
            key(lineId) {
                // A canvas line goes once nothing has been added to it for a while.
                LaunchedEffect(lineId, drawing.positions.size) {
                    delay(LineLifetime)
                    drawings.remove(lineId)
                }
            }
        }
        // A drawn-back hand has no position, so it is already left out of the viewport items; this
        // effect removes it from the state too.
        headHands.all.forEach { (handKey, hand) ->
            // A hand that has been drawn back goes from the board.
            if (hand.target == HandTarget.AnimateOut) {
                // The "hand" part keeps these keys from clashing with the line keys above, which
                // share this composition.
                key("hand", handKey) {
                    LaunchedEffect(handKey, hand.target) { headHands.remove(handKey) }
                }
            }
        }
        Canvas(Modifier.fillMaxSize()) {
            // Nothing is drawn until the viewport knows its visible bounds.
            val bounds = viewport.bounds ?: return@Canvas
            val scale = viewport.scale
            // This is pixels per board unit at the current zoom: density 2.75 at scale 2 gives
            // 5.5. Translating by the visible left and top times that value moves the board point
            // at the viewport's top-left to the canvas origin, so left 100 shifts drawing by -550
            // px.
            val pixelDensity = PxDensity(density * scale)
            translate(-bounds.left.value * pixelDensity.value, -bounds.top.value * pixelDensity.value) {
                drawings.all.forEach { (_, drawing) ->
                    val points = if (drawings.optimizeDrawings) drawing.positions.simplify(OptimizationTolerance) else drawing.positions
                    // The stroke is 6 dp times the zoom, so lines thicken as the board is zoomed
                    // in, like the items under them.
                    drawPath(
                        path = points.asPath(startIndex = 0, pixelDensity = pixelDensity),
                        color = drawing.color,
                        style = Stroke(LineWidth.toPx() * scale, cap = StrokeCap.Round, join = StrokeJoin.Round),
                    )
                }
            }
        }
        // This layer exists only while the active tool needs the canvas. It sits above the
        // viewport, so touches land here instead of on the board.
        if (tools.toolRequiresGestures) {
            Box(
                Modifier
                    .fillMaxSize()
                    .pointerInput(tools) {
                        awaitEachGesture {
                            // Each gesture starts with its first down, which is consumed and
                            // passed to the tool before any moves.
                            val down = awaitFirstDown()
                            down.consume()
                            tools.onToolGesture(down, this@pointerInput)
                            // The change of every pressed pointer goes to the tool until no
                            // pointer is pressed. The final release is not passed on;
                            // onToolGestureEnd then closes the gesture.
                            do {
                                val event = awaitPointerEvent()
                                event.changes.filter { it.pressed }.forEach { change ->
                                    change.consume()
                                    tools.onToolGesture(change, this@pointerInput)
                                }
                            } while (event.changes.any { it.pressed })
                            tools.onToolGestureEnd()
                        }
                    },
            )
        }
        Box(
            Modifier
                .fillMaxSize()
                .particles(particles)
                .particles(outsideReactions),
        )
    }
}

/** A hand reaching out on the board; it goes once it is drawn back. */
@Composable
private fun RoomHeadHand(hand: RoomHeadHandState, onRemoved: () -> Unit) {
    // The effect is keyed on the target, so the check runs again each time the hand's target
    // changes.
    LaunchedEffect(hand.target) {
        if (hand.target == HandTarget.AnimateOut) onRemoved()
    }
    // wrapContentSize inside fillMaxSize centres the text in the item's box.
    Text(
        text = hand.handType.emoji,
        fontSize = 48.sp,
        modifier = Modifier.fillMaxSize().wrapContentSize(),
    )
}

/** Where a hand is, while it is out. */
private val RoomHeadHandState.position: BpOffset?
    get() = when (val target = target) {
        is HandTarget.ImmediateTo -> target.endPosition
        is HandTarget.SmoothTo -> target.endPosition
        else -> null
    }

/**
 * Each hand type maps to the text the hand shows. The when has no else branch, so any new hand
 * type must be added here.
 */
private val RoomEvent.HandPosition.HandType.emoji: String
    get() = when (this) {
        RoomEvent.HandPosition.HandType.Paper -> "\u270B"
        RoomEvent.HandPosition.HandType.Rock -> "\u270A"
        RoomEvent.HandPosition.HandType.Scissors -> "\u270C\uFE0F"
        RoomEvent.HandPosition.HandType.MiddleFinger -> "\uD83D\uDD95"
        RoomEvent.HandPosition.HandType.Mitten -> "\uD83E\uDDE4"
    }

private val ReactionSize = BpSize(48.bp, 48.bp)
private val HandSize = BpSize(64.bp, 64.bp)
/**
 * LineWidth is in dp and is scaled by the zoom when drawn. The tolerance is in board units, so
 * simplification does not depend on the zoom.
 */
private val LineWidth = 6.dp
private val OptimizationTolerance = 1.bp
private val LineLifetime = 3.seconds
