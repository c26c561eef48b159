package fm.here.design.components.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpRect
import fm.here.design.media.LocalImageLoaders
import fm.here.design.media.MediaSource
import fm.here.design.media.loadImage
import fm.here.design.media.toPainterOrThrow
import fm.here.design.painter.withDensity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Defaults to null, so code reading this local must handle the case where no decorator has been
 * provided.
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
    // Created once per call site with no keys; later argument changes reach it through the
    // assignments below instead of replacing the instance and its loaded painter.
    val decorator = remember {
        MessageDecorator(
            inside = inside,
            anchor = anchor,
            inset = inset,
            offset = offset,
            sectionFont = sectionFont,
            systemFont = systemFont,
        )
    }

    // Runs on every recomposition, so the remembered decorator always carries the latest
    // arguments.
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
        // The effect restarts when source or density changes; the previous painter stays until the
        // new load finishes.
        decorator.painter =
            try {
                loadImage(context, loaders, source).toPainterOrThrow().withDensity(density, 3f)
            } catch (_: TimeoutCancellationException) {
                null
            } catch (cancel: CancellationException) {
                // Rethrown so the effect stops when its keys change or it leaves composition.
                throw cancel
            } catch (_: Throwable) {
                null
            }
    }

    return decorator
}
