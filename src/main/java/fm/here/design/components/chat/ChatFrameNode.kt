/*
 * Draws a decorative frame of border images behind a node's content. Each border piece is given as
 * a media source, loaded asynchronously when the node attaches or when reload is called, and
 * turned into painters. Finished painters are kept in snapshot state, so the draw pass picks them
 * up. Until a load succeeds, or if it fails, only the content is drawn.
 */
package fm.here.design.components.chat

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity

import coil.request.ImageResult
import coil.request.SuccessResult

import com.google.accompanist.drawablepainter.DrawablePainter

import fm.here.design.media.LocalImageLoaders
import fm.here.design.media.MediaSource
import fm.here.design.media.loadImage
import fm.here.design.painter.tiling
import fm.here.design.painter.withDensity

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * parts and edgeMode are mutable, but changing them has no effect until reload runs again.
 */
internal class ChatFrameNode(
    var parts: BorderParts<MediaSource>,
    var edgeMode: EdgeMode
) : Modifier.Node(), DrawModifierNode, CompositionLocalConsumerModifierNode {
    /**
     * Holds the in-flight load so a later reload can cancel it before starting a new one.
     */
    private var currentUpdate: Job? = null
    /**
     * Snapshot state, so assigning it from the coroutine invalidates drawing; null means nothing
     * has loaded yet or the load failed.
     */
    private var painters: BorderParts<Painter>? by mutableStateOf(null)

    override fun onAttach() {
        reload()
    }

    /**
     * Calls before attach are ignored, because the coroutine scope and composition locals are only
     * available while attached. Clearing painters first hides the previous frame while the new one
     * loads.
     */
    fun reload() {
        if (!isAttached) return
        currentUpdate?.cancel()
        painters = null

        // Locals are read once here and captured, so a later change to them needs another reload.
        val context = currentValueOf(LocalContext)
        val imageLoaders = currentValueOf(LocalImageLoaders)
        val density = currentValueOf(LocalDensity)
        currentUpdate = coroutineScope.launch {
            // A result that is not a SuccessResult fails the cast. The generic Throwable catch
            // below turns that into a null frame.
            fun ImageResult.toPainterOrThrow(): Painter =
                DrawablePainter((this as SuccessResult).drawable)

            // Timeouts count as a failed load; any other cancellation propagates.
            painters = try {
                Result.success(
                    parts.mapAsync { source ->
                        loadImage(context, imageLoaders, source)
                            .toPainterOrThrow()
                            .withDensity(density, parts.partDensity)
                            .let { if (edgeMode == EdgeMode.Repeating) it.tiling() else it }
                    }
                )
            } catch (e: TimeoutCancellationException) {
                // This catch must come before the CancellationException catch, because a timeout
                // is a subclass of it and would otherwise be rethrown.
                Result.failure(e)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling a stale load ends the coroutine without touching
                // painters.
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }.getOrNull()
        }
    }

    /**
     * When painters are present, edges are drawn first and the four corners last.
     */
    override fun ContentDrawScope.draw() {
        val painters = painters
        if (painters != null) {
            when (edgeMode) {
                // In repeating mode the edge painters were wrapped for tiling, so each edge is
                // given an orientation to fill.
                EdgeMode.Repeating -> {
                    drawAligned(painters.top, Alignment.TopCenter, Orientation.Horizontal)
                    drawAligned(
                        painters.left,
                        AbsoluteAlignment.CenterLeft,
                        Orientation.Vertical
                    )
                    drawAligned(
                        painters.right,
                        AbsoluteAlignment.CenterRight,
                        Orientation.Vertical
                    )
                    drawAligned(
                        painters.bottom,
                        Alignment.BottomCenter,
                        Orientation.Horizontal
                    )
                }

                EdgeMode.Centered -> {
                    drawAligned(painters.top, Alignment.TopCenter)
                    drawAligned(painters.left, AbsoluteAlignment.CenterLeft)
                    drawAligned(painters.right, AbsoluteAlignment.CenterRight)
                    drawAligned(painters.bottom, Alignment.BottomCenter)
                }
            }


            // Corners are drawn after the edges, so they paint over the ends of the edges.
            drawAligned(painters.topLeft, AbsoluteAlignment.TopLeft)
            drawAligned(painters.topRight, AbsoluteAlignment.TopRight)
            drawAligned(painters.bottomLeft, AbsoluteAlignment.BottomLeft)
            drawAligned(painters.bottomRight, AbsoluteAlignment.BottomRight)
        }
        // Called after the frame and also when no frame is present, so content always sits on top.
        drawContent()
    }
}
