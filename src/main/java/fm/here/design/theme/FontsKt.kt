/*
 * Builds font families that ask the shared Google Fonts provider for a name in all nine weights,
 * adding a bundled font for a weight when LocalFonts has one. It also checks whether that provider
 * can be used on this device.
 */
@file:JvmName("FontsKt")

package fm.here.design.theme

import android.content.Context
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.googlefonts.Font
import androidx.compose.ui.text.googlefonts.GoogleFont
import androidx.compose.ui.text.googlefonts.isAvailableOnDevice
import timber.log.Timber

private val allWeights = listOf(
    FontWeight.W100, FontWeight.W200, FontWeight.W300,
    FontWeight.W400, FontWeight.W500, FontWeight.W600,
    FontWeight.W700, FontWeight.W800, FontWeight.W900,
)

/**
 * Any exception from the check is logged as a warning with its stack trace and as an error with
 * its message, and the fonts are reported as unavailable.
 */
val Context.areGoogleFontsAvailable: Boolean get() = try {
    GoogleFonts.provider.isAvailableOnDevice(this)
} catch (e: Exception) {
    log.w(e, "Failed to check for google fonts")
    log.e("Failed to check for google fonts ${e.message}")
    false
}

/**
 * Each of the nine weights yields one or two fonts, so a family holds 9 to 18 entries.
 */
internal fun makeFontFamily(name: String) = FontFamily(
    allWeights.flatMap { weight ->
        makeFonts(name, weight)
    }
)

/**
 * The downloadable font comes first, and the bundled font follows it only when one exists for this
 * name and weight.
 */
private fun makeFonts(name: String, weight: FontWeight): List<Font> =
    listOfNotNull(
        Font(
            googleFont = GoogleFont(name),
            fontProvider = GoogleFonts.provider,
            weight = weight,
        ),
        LocalFonts.fonts[name]?.get(weight),
    )

private val log get() = Timber.tag("Fonts")
