package fm.here.ui.features.chats.chat

import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Five minutes plus half a second, 300.5 seconds in total.
 */
internal val MAX_DURATION = 5.toDuration(DurationUnit.MINUTES) + 0.5.toDuration(DurationUnit.SECONDS)
internal val MIN_DURATION = 100.toDuration(DurationUnit.MILLISECONDS)
