/*
 * Turns instants and durations into locale-aware text for chat lists, feeds, long dates and
 * elapsed timers. The date formatters are built once from the given locale. Instants are converted
 * to local date-time in the given time zone before formatting, and the clock is read only to
 * measure message age.
 */
package fm.here.design.util

import java.time.format.FormatStyle
import java.util.Locale
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toLocalDateTime

class DateTimeFormatter(
    private val locale: Locale,
    private val timeZone: TimeZone,
    private val clock: Clock,
) {

    private val shortTimeFormatter = java.time.format.DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
        .withLocale(locale)

    private val shortDateFormatter = java.time.format.DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
        .withLocale(locale)

    private val weekdayFormatter = java.time.format.DateTimeFormatter.ofPattern("eeee")
        .withLocale(locale)

    private val feedFormatter = java.time.format.DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
        .withLocale(locale)

    private val longDateFormatter = java.time.format.DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
        .withLocale(locale)

    /**
     * Chooses a format by age against the clock. A negative age gives a fixed string, under 24
     * hours the short time, under 6 days the full weekday name, and otherwise the short date; a
     * message 30 hours old shows its weekday.
     */
    fun chatLastMessageTime(instant: Instant): String {
        val now = clock.now()
        val age = now - instant
        val formatter = instant.toLocalDateTime(timeZone).toJavaLocalDateTime()

        return when {
            age.isNegative() -> "Future \uD83D\uDD2E"
            age < 24.hours -> shortTimeFormatter.format(formatter)
            age < 6.days -> weekdayFormatter.format(formatter)
            else -> shortDateFormatter.format(formatter)
        }
    }

    fun longDateFormat(instant: Instant): String {
        val localDateTime = instant.toLocalDateTime(timeZone)
        return longDateFormatter.format(localDateTime.toJavaLocalDateTime())
    }

    fun feedTimestamp(instant: Instant): String {
        return feedFormatter.format(
            instant.toLocalDateTime(timeZone).toJavaLocalDateTime(),
        )
    }

    /**
     * Seconds and minutes wrap at 60, hours are unbounded, and the hour field appears only when
     * hours is positive, so 3725s gives 01:02:05. With roundUp, only a positive duration under one
     * second changes, showing 00:01 instead of 00:00.
     */
    fun formatElapsedTime(duration: Duration, roundUp: Boolean = false): String {
        val seconds = if (roundUp && duration > Duration.ZERO) {
            if (duration < 1.seconds) 1L else duration.inWholeSeconds % 60
        } else {
            duration.inWholeSeconds % 60
        }
        val minutes = duration.inWholeMinutes % 60
        val hours = duration.inWholeHours

        return if (hours > 0) {
            String.format(locale, elapsedHoursFormat, hours, minutes, seconds)
        } else {
            String.format(locale, elapsedMinutesFormat, minutes, seconds)
        }
    }

    companion object {
        private const val elapsedMinutesFormat = "%02d:%02d"
        private const val elapsedHoursFormat = "%02d:%02d:%02d"
    }
}
