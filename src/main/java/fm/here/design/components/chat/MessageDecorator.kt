/*
 * Holds a chat-message decoration image and its placement settings as Compose snapshot state, and
 * draws the image inside the bubble or as a strip along one outer edge. rememberMessageDecorator
 * keeps one decorator across recompositions and copies its arguments into that state on every
 * pass. It also loads the painter in a coroutine. Until that load succeeds the painter is null,
 * and Inside and Outside each render only an empty Box. LocalMessageDecorator lets descendants
 * read the decorator and yields null when none is provided.
 */
package fm.here.design.components.chat

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.drawscope.inset
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import fm.here.design.media.LocalImageLoaders
import fm.here.design.media.MediaSource
import fm.here.design.media.loadImage
import fm.here.design.media.toPainterOrThrow
import fm.here.design.painter.tiling
import fm.here.design.painter.withDensity
import fm.here.uibase.util.div
import fm.here.uibase.util.Zero
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Every field is backed by snapshot state, so composables that read it recompose when it changes.
 */
class MessageDecorator internal constructor(
    initialInside: Boolean,
    initialAnchor: Anchor,
    initialInset: DpRect,
    initialOffset: DpOffset,
    initialSectionFont: String?,
    initialSystemFont: String?,
) {

    companion object {

        /**
         * Divisor that turns inset and offset values into dp, so an inset of 36 becomes 12.dp.
         */
        const val NativeDensity = 3f

        /**
         * Its painter starts null and nothing here assigns one, so both draw methods render only
         * an empty Box for it.
         */
        val EMPTY: MessageDecorator = MessageDecorator(
            initialInside = false,
            initialAnchor = Anchor.Bottom,
            initialInset = DpRect.Zero,
            initialOffset = DpOffset.Zero,
            initialSectionFont = null,
            initialSystemFont = null,
        )
    }

    /**
     * Stays null while loading or after a failed load; when the load restarts, the previous image
     * stays until the new result is assigned.
     */
    internal var painter: Painter? by mutableStateOf(null)
    internal var inside: Boolean by mutableStateOf(initialInside)
    internal var anchor: Anchor by mutableStateOf(initialAnchor)
    internal var inset: DpRect by mutableStateOf(initialInset)
    internal var offset: DpOffset by mutableStateOf(initialOffset)

    var sectionFont: String? by mutableStateOf(initialSectionFont)
        internal set

    var systemFont: String? by mutableStateOf(initialSystemFont)
        internal set

    /**
     * Derived state recomputes only when inside or anchor change; an outside decoration anchored
     * Top or Bottom reserves 12.dp on that side, and every other case reserves nothing.
     */
    val bubblePadding: PaddingValues by derivedStateOf {
        if (inside) return@derivedStateOf PaddingValues()
        when (anchor) {
            Anchor.Top -> PaddingValues(top = 12.dp)
            Anchor.Bottom -> PaddingValues(bottom = 12.dp)
            Anchor.Left -> PaddingValues()
            Anchor.Right -> PaddingValues()
        }
    }

    @Composable
    fun Inside(modifier: Modifier = Modifier) {
        val painter = painter
        // Returning a Box keeps the caller's modifier, so the layout slot keeps its size while
        // nothing is drawn.
        if (!inside || painter == null) return Box(modifier)
        // Top and Bottom scale the image to the full width and pin it to that edge, while Left and
        // Right scale it to the full height; clipToBounds cuts off whatever overflows the other
        // axis.
        Image(
            modifier = modifier.clipToBounds(),
            painter = painter,
            contentDescription = null,
            contentScale = if (anchor == Anchor.Top || anchor == Anchor.Bottom)
                ContentScale.FillWidth
            else
                ContentScale.FillHeight,
            alignment = when (anchor) {
                Anchor.Top -> Alignment.TopCenter
                Anchor.Bottom -> Alignment.BottomCenter
                Anchor.Left -> AbsoluteAlignment.CenterLeft
                Anchor.Right -> AbsoluteAlignment.CenterRight
            },
        )
    }

    @Composable
    fun Outside(modifier: Modifier = Modifier) {
        val painter = painter
        // Keyed on the painter, so the tiled wrapper is rebuilt only when a new image arrives and
        // not on every recomposition.
        val tiled = remember(painter) {
            painter?.tiling()
        }
        if (inside || tiled == null) return Box(modifier)
        Canvas(
            modifier = modifier,
        ) {
            // Inset and offset are given in native (3x) density units
            val scaledInset = inset / NativeDensity
            // Shrinks the drawing area before anchoring, so with a left inset of 30 the strip's
            // reference edge moves 10.dp inward.
            inset(
                left = scaledInset.left.toPx(),
                top = scaledInset.top.toPx(),
                right = scaledInset.right.toPx(),
                bottom = scaledInset.bottom.toPx(),
            ) {
                val scaledOffset = offset / NativeDensity
                translate(scaledOffset.x.toPx(), scaledOffset.y.toPx()) {
                    // The strip's thickness comes from the tile's intrinsic size; without one, the
                    // whole inset area is used.
                    val tiledSize = if (tiled.intrinsicSize.isSpecified) {
                        tiled.intrinsicSize
                    } else {
                        // TODO: Smarter tiling aspect ratio
                        size
                    }
                    // Each branch moves the origin just past the matching edge. The strip then
                    // spans the full edge length with tile thickness, so a Top strip of height
                    // 20px is drawn from y = -20 up to the area's top edge.
                    when (anchor) {
                        Anchor.Top -> translate(0f, -tiledSize.height) {
                            with(tiled) { draw(size.copy(height = tiledSize.height)) }
                        }
                        Anchor.Bottom -> translate(0f, size.height) {
                            with(tiled) { draw(size.copy(height = tiledSize.height)) }
                        }
                        Anchor.Left -> translate(-tiledSize.width, 0f) {
                            with(tiled) { draw(size.copy(width = tiledSize.width)) }
                        }
                        Anchor.Right -> translate(size.width, 0f) {
                            with(tiled) { draw(size.copy(width = tiledSize.width)) }
                        }
                    }
                }
            }
        }
    }

    enum class Anchor {
        Top,
        Bottom,
        Left,
        Right,
    }
}

/**
 * A compositionLocalOf default of null means there is no decorator unless an ancestor provides
 * one.
 */
val LocalMessageDecorator: ProvidableCompositionLocal<MessageDecorator?> = compositionLocalOf { null }

@Composable
fun rememberMessageDecorator(
    source: MediaSource,
    inside: Boolean,
    anchor: MessageDecorator.Anchor,
    inset: DpRect,
    offset: DpOffset,
    sectionFont: String?,
    systemFont: String?,
): MessageDecorator {
    // Without remember keys the instance is created once, so later argument changes reach it only
    // through the assignments below.
    val decorator = remember {
        MessageDecorator(
            initialInside = inside,
            initialAnchor = anchor,
            initialInset = inset,
            initialOffset = offset,
            initialSectionFont = sectionFont,
            initialSystemFont = systemFont,
        )
    }

    // These writes run on every recomposition; mutableStateOf's default structural-equality policy
    // means equal values do not invalidate readers.
    decorator.inside = inside
    decorator.anchor = anchor
    decorator.inset = inset
    decorator.offset = offset
    decorator.sectionFont = sectionFont
    decorator.systemFont = systemFont

    val context = LocalContext.current
    val density = LocalDensity.current
    val loaders = LocalImageLoaders.current

    // Load the decoration image; any failure except cancellation leaves no painter.
    LaunchedEffect(source, density) {
        // LaunchedEffect restarts when source or density changes, which cancels any load still in
        // progress.
        decorator.painter =
            try {
                loadImage(context, loaders, source).toPainterOrThrow().withDensity(density, 3f)
            } catch (_: TimeoutCancellationException) {
                null
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (_: Throwable) {
                null
            }
    }

    return decorator
}
