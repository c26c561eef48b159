/*
 * A fixed Clock whose now() always returns the same instant, plus a helper that combines that
 * instant's UTC date with a given local time.
 */
package fm.here.design.util

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

object PreviewClock : Clock {
  private val now: Instant = Instant.fromEpochSeconds(1647358447)
  override fun now(): Instant = now
  fun todayAtLocalTime(time: LocalTime): Instant {
    // Both conversions use UTC, so the result does not depend on the device time zone.
    return now.toLocalDateTime(TimeZone.UTC).date.atTime(time).toInstant(TimeZone.UTC)
  }
}
