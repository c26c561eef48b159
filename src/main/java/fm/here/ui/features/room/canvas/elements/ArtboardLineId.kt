package fm.here.ui.features.room.canvas.elements

import fm.here.core.data.BoardElementId
import kotlin.jvm.JvmInline

/**
 * The unique identity of a [fm.here.core.features.board.data.Line] within an artboard.
 * Artboard line IDs are [BoardElementId.packedValue] + ':' + [Line.id].
 **/
@JvmInline
value class ArtboardLineId private constructor(private val packedValue: String) {
    /**
     * Packs e.g. "abc" and 7 into "abc:7"; elementId must not contain ':' because decoding splits
     * at the first one.
     */
    constructor(elementId: BoardElementId, lineId: Int) : this(elementId.token + SEPARATOR + lineId)

    companion object {
        private const val SEPARATOR = ':'
    }
    val elementId: BoardElementId get() = BoardElementId(packedValue.substringBefore(SEPARATOR))
    val lineId: Int get() = packedValue.substringAfter(SEPARATOR).toInt()
}
