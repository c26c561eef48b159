/*
 * Supplies the DateTimeFormatter through a static composition local, which raises an error if read
 * with no provider. The remembered formatter is rebuilt when inspection mode or the configuration
 * locale changes. Previews get US locale, UTC and PreviewClock; otherwise the system time zone and
 * clock are used.
 */
@file:JvmName("DateTimeFormatterKt")

package fm.here.design.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalInspectionMode
import java.util.Locale
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone

val LocalDateTimeFormatter = staticCompositionLocalOf<DateTimeFormatter> {
    error("No DateTimeFormatter provided")
}

@Composable
fun rememberLocalDateTimeFormatter(): DateTimeFormatter {
    val preview = LocalInspectionMode.current
    val currentLocale = LocalConfiguration.current.locale
    return remember(preview, currentLocale) {
        if (preview) {
            DateTimeFormatter(Locale.US, TimeZone.UTC, PreviewClock)
        } else {
            DateTimeFormatter(
                locale = currentLocale,
                timeZone = TimeZone.currentSystemDefault(),
                clock = Clock.System,
            )
        }
    }
}
