package fm.here.design.components.chat

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * BorderParts holds one value per border side and corner, together with a density.
 * Any part may be null.
 */
data class BorderParts<T>(
    val top: T?,
    val bottom: T?,
    val left: T?,
    val right: T?,
    val topLeft: T?,
    val topRight: T?,
    val bottomLeft: T?,
    val bottomRight: T?,
    val partDensity: Float
) {
    /**
     * Maps each of the 8 border parts with [block]. Null parts are skipped and stay null;
     * the density is carried over unchanged.
     */
    fun <R> map(block: (T) -> R): BorderParts<R> {
        // Block runs in declaration order, sides before corners, and never receives null.
        return BorderParts(
            top = top?.let(block),
            bottom = bottom?.let(block),
            left = left?.let(block),
            right = right?.let(block),
            topLeft = topLeft?.let(block),
            topRight = topRight?.let(block),
            bottomLeft = bottomLeft?.let(block),
            bottomRight = bottomRight?.let(block),
            partDensity = partDensity
        )
    }

    /**
     * Asynchronous variant of [map].
     * Processes the 8 parts concurrently via coroutines.
     */
    suspend fun <R> mapAsync(block: suspend (T) -> R): BorderParts<R> = coroutineScope {
        // All eight start before any is awaited. Inside coroutineScope, a failure in one block
        // cancels the others and is rethrown to the caller. Whether they run on parallel threads
        // depends on the caller's dispatcher.
        val pTop = async { top?.let { block(it) } }
        val pBottom = async { bottom?.let { block(it) } }
        val pLeft = async { left?.let { block(it) } }
        val pRight = async { right?.let { block(it) } }
        val pTopLeft = async { topLeft?.let { block(it) } }
        val pTopRight = async { topRight?.let { block(it) } }
        val pBottomLeft = async { bottomLeft?.let { block(it) } }
        val pBottomRight = async { bottomRight?.let { block(it) } }

        // Awaiting in field order does not serialize the work; it only waits until every part has
        // finished.
        BorderParts(
            top = pTop.await(),
            bottom = pBottom.await(),
            left = pLeft.await(),
            right = pRight.await(),
            topLeft = pTopLeft.await(),
            topRight = pTopRight.await(),
            bottomLeft = pBottomLeft.await(),
            bottomRight = pBottomRight.await(),
            partDensity = partDensity
        )
    }
}
