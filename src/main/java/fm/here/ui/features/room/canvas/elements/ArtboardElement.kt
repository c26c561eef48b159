/*
 * Renders an artboard board element as a Compose box with a background colour, an optional centred
 * image, placeholder text when it is empty, and a canvas that strokes each stored line as a path.
 * Lines are read from `drawings` by element id and painted in key order, so later strokes cover
 * earlier ones. Erase strokes are painted in the background colour with a wider stroke. The
 * placement chooses the corner shape and, in focus mode with optimisation on, whether points are
 * simplified before drawing. A preview builds a scope with two sample lines and renders it on the
 * canvas.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.core.data.BoardElementId
import fm.here.core.data.BpOffset
import fm.here.core.data.bp
import fm.here.core.data.toImmutableList
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.Line
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.ui.features.board.BoardLimits
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.room.canvas.RoomDrawingState
import fm.here.ui.features.room.canvas.state.RoomDrawingsState
import fm.here.ui.features.room.canvas.state.asPath
import fm.here.ui.shared.pathsimplification.simplify
import fm.here.uibase.data.PxDensity
import fm.here.uicore.data.toDesign

/**
 * Public scale applied to both axes inside the canvas transform, so stored line coordinates are
 * drawn at half size.
 */
const val ArtboardScale = 0.5f

/**
 * Passed to `simplify` only when optimisation applies; otherwise the tolerance is `0.bp` and the
 * points are drawn exactly as stored.
 */
private val DefaultOptimizationTolerance = 10.bp
private val StrokeWidth = 6.dp
/**
 * Four times the drawing width (24 dp against 6 dp), so one erase stroke covers a wider band than
 * the lines it paints over.
 */
private val EraseWidth = 24.dp

private val ArtboardElementShape = RoundedCornerShape(16.dp)
/**
 * Focus mode draws with square corners, while placement on the canvas uses the 16 dp rounded shape
 * above.
 */
private val ArtboardFocusedShape: Shape = RectangleShape

@Composable
internal fun ArtboardElementScope.ArtboardElementContent(
    element: BoardElement.Artboard,
    placement: ElementPlacement,
    modifier: Modifier = Modifier,
) {
    // Simplification needs both the global `optimizeDrawings` flag and focus mode; on the canvas,
    // lines always keep every point.
    val shouldOptimize = drawings.optimizeDrawings && placement is ElementPlacement.InFocusMode
    val optimizationTolerance = if (shouldOptimize) DefaultOptimizationTolerance else 0.bp

    // `derivedStateOf` re-reads `drawings.get(element.id)` when the state it reads changes. Keying
    // `remember` on the id rebuilds the derivation if this composable is reused for another
    // element.
    val drawingStates by remember(element.id) { derivedStateOf { drawings.get(element.id) } }
    val backgroundColor = element.backgroundColor ?: ColorPalette.white

    // Sorting by key fixes the paint order, which matters because an erase stroke only hides lines
    // drawn before it. The list is rebuilt whenever the map instance changes.
    val sortedDrawings = remember(drawingStates) {
        drawingStates.entries.sortedBy { it.key }.map { (_, drawing) -> drawing }.toImmutableList()
    }
    val shape = remember(placement) {
        when (placement) {
            is ElementPlacement.OnCanvas -> ArtboardElementShape
            is ElementPlacement.InFocusMode -> ArtboardFocusedShape
        }
    }
    // The mirror scale comes before the background and clip in the chain, so the image and strokes
    // are flipped horizontally together.
    Box(
        modifier = modifier
            .let { if (element.isMirrored) it.scale(scaleX = -1f, scaleY = 1f) else it }
            .background(backgroundColor, shape)
            .clip(shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // The hint shows only when there is no image, no lines and the placement is not focus
        // mode.
        if (element.image == null && sortedDrawings.isEmpty() && placement !is ElementPlacement.InFocusMode) {
            Text(
                text = "Tap to start drawing",
                modifier = Modifier.align(Alignment.Center),
                color = ColorPalette.halfBlack,
                fontSize = 24.sp,
                fontWeight = FontWeight.W700,
            )
        }

        val image = element.image
        if (image != null) {
            // With `ContentScale.None`, the image keeps its intrinsic size and is centred; any
            // part beyond the box is clipped by the shape.
            val imageSource = image.toDesign(MediaSource.AssetType.RoomAsset)
            Image(
                source = imageSource,
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center),
                contentScale = ContentScale.None,
            )
        }

        Canvas(modifier = Modifier.fillMaxSize()) {
            // Draw at half scale with the origin moved to the artboard center.
            withTransform({
                scale(ArtboardScale, ArtboardScale)
                translate(size.width / 2f, size.height / 2f)
            }) {
                sortedDrawings.forEach { drawing ->
                    val points = when {
                        // A larger tolerance drops more points. With the 10 bp default, points
                        // close to the simplified line are removed before the path is built.
                        optimizationTolerance > 0.bp -> drawing.positions.simplify(optimizationTolerance)
                        else -> drawing.positions
                    }

                    // Passing the draw scope's density lets `asPath` turn bp coordinates into
                    // pixels; start index 0 includes every point.
                    val path = points.asPath(startIndex = 0, pixelDensity = PxDensity(density))
                    val color = when (drawing.mode) {
                        Line.Mode.DRAW -> drawing.color
                        Line.Mode.UNKNOWN -> drawing.color
                        // Erase paints the background colour rather than clearing pixels, so it
                        // also covers the image drawn beneath the canvas.
                        Line.Mode.ERASE -> backgroundColor
                    }

                    val strokeWidth = when (drawing.mode) {
                        Line.Mode.DRAW -> StrokeWidth.toPx()
                        // `UNKNOWN` lines are treated exactly like `DRAW`, using the line's own
                        // colour and the normal width.
                        Line.Mode.UNKNOWN -> StrokeWidth.toPx()
                        Line.Mode.ERASE -> EraseWidth.toPx()
                    }

                    drawPath(
                        path = path,
                        color = color,
                        style = Stroke(strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round),
                    )
                }
            }
        }
    }
}

@Composable
fun ArtboardElementPreview() {
    // Uses the empty artboard, so the image is null and only the two sample lines are drawn.
    val element = BoardElement.Artboard.EMPTY
    val elementState = remember(element) {
        BoardElementState(element)
    }
    val scope = remember(elementState) {
        ArtboardElementScope(
            drawings = RoomDrawingsState(
                mutableMapOf<Int, RoomDrawingState>(),
                mutableMapOf<ArtboardLineId, ArtboardLineState>().apply {
                    val id = ArtboardLineId(BoardElementId.EMPTY, 0)
                    set(
                        id,
                        ArtboardLineState(ColorPalette.hereEmerald, Line.Mode.DRAW).apply {
                            positions.addAll(
                                listOf(
                                    BpOffset(0.bp, 0.bp),
                                    BpOffset(100.bp, 100.bp),
                                    BpOffset((-100).bp, 100.bp),
                                    BpOffset((-100).bp, 200.bp),
                                    BpOffset(200.bp, 200.bp),
                                )
                            )
                        },
                    )
                    val redId = ArtboardLineId(BoardElementId.EMPTY, 1)
                    set(
                        redId,
                        ArtboardLineState(ColorPalette.hereRed, Line.Mode.DRAW).apply {
                            positions.addAll(
                                listOf(
                                    BpOffset(0.bp, 0.bp),
                                    BpOffset((-50).bp, (-50).bp),
                                    BpOffset(50.bp, (-50).bp),
                                    BpOffset(50.bp, 0.bp),
                                    BpOffset(0.bp, 50.bp),
                                )
                            )
                        },
                    )
                },
                { },
                true,
                true,
            ),
            elementState = elementState,
        )
    }
    // `OnCanvas` gives the rounded shape and skips simplification, because optimisation applies
    // only in focus mode.
    scope.Content(ElementPlacement.OnCanvas(false), modifier = Modifier)
}
