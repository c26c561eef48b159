package fm.here.api.features.room.service

import kotlin.math.absoluteValue
import okhttp3.MediaType.Companion.toMediaType

internal val OCTET_STREAM = "application/octet-stream".toMediaType()

const val MAX_SNAPSHOT_ELEMENTS = 200

const val MAX_ROOM_TITLE_LENGTH = 99

/** Long edge [boardSize] scales a board image to. */
const val BOARD_IMAGE_SIZE = 350.0

/** Smallest edge [boardSize] returns. */
const val MIN_ELEMENT_SIZE = 20.0

/** Largest edge [boardSize] returns. */
const val MAX_ELEMENT_SIZE = 20000.0

const val MAX_GIF_QUERY = 50

/** Items asked for per GIF page. */
const val GIF_PAGE = 24

private const val MAX_GIF_OFFSET = 4999

private const val MAX_MESSAGE_REACTIONS = 50

private const val MAX_REACTION_EMOJI_LENGTH = 64

private const val ROOM_FULL = "room-full"

/**
 * Scales a size so its long edge becomes [BOARD_IMAGE_SIZE], never enlarging it
 * when [keepSmall] is set. Each side is rounded to two decimals and clamped to
 * [MIN_ELEMENT_SIZE]..[MAX_ELEMENT_SIZE].
 */
fun boardSize(width: Double, height: Double, keepSmall: Boolean = false): Pair<Double, Double> {
    // Range checks also reject NaN and infinities.
    require(
        width.absoluteValue <= Double.MAX_VALUE &&
            height.absoluteValue <= Double.MAX_VALUE &&
            width > 0 && height > 0,
    ) {
        "Invalid size"
    }
    var scale = BOARD_IMAGE_SIZE / maxOf(width, height)
    if (keepSmall) {
        // Images already smaller than BOARD_IMAGE_SIZE keep their size, e.g. 100×50 stays 100×50
        // instead of becoming 350×175.
        scale = minOf(1.0, scale)
    }
    // Rounding keeps two decimals. Clamping can change the aspect ratio: 10000×10 scales by 0.035
    // to 350×0.35, and the short side is raised to 20.
    fun side(value: Double) = ((Math.round(scale * value * 100) / 100.0).coerceIn(MIN_ELEMENT_SIZE, MAX_ELEMENT_SIZE))
    return side(width) to side(height)
}
