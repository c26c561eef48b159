package fm.here.core.features.profile.data

import fm.here.api.features.board.data.BoardElement
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Convert [BoardElement.AudioNote] to [AudioNote]
 *
 * @see AudioNote
 */
fun BoardElement.AudioNote.toCore() = AudioNote(
    duration = durationSeconds?.toDuration(unit = DurationUnit.SECONDS) ?: Duration.ZERO,
    foregroundColor = foregroundColor?.toCore(),
    backgroundColor = backgroundColor?.toCore(),
    url = url?.toCore()
)

/**
 * Convert [AudioNote] back to [BoardElement.AudioNote], the reverse of [toCore].
 */
fun AudioNote.toApi() = BoardElement.AudioNote(
    backgroundColor = backgroundColor?.toApi(),
    foregroundColor = foregroundColor?.toApi(),
    durationSeconds = duration.inWholeSeconds.toInt(),
    url = url?.toApi()
)
