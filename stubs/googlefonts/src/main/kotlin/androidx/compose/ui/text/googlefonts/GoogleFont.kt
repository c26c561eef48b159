/*
 * Stand-in for Compose's Google Fonts provider (androidx.compose.ui.text.googlefonts, not served on Maven
 * Central); only the members this app calls. Downloadable fonts are a device service: a font is asked of
 * the font provider named by GoogleFont.Provider through androidx.core's FontsContractCompat, so where no
 * such provider is installed (as under Robolectric) isAvailableOnDevice is false, every load yields no
 * typeface, and Compose falls back to the next font of the family (the bundled ones).
 */
package androidx.compose.ui.text.googlefonts

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import androidx.annotation.ArrayRes
import androidx.compose.ui.text.font.AndroidFont
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontLoadingStrategy
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A font family by its name on the provider. */
class GoogleFont(val name: String) {

    /** The font provider: a content provider of [providerPackage] at [providerAuthority], signed by [certificates]. */
    class Provider(
        val providerAuthority: String,
        val providerPackage: String,
        @ArrayRes val certificates: Int,
    )
}

/** A font of [googleFont] in [weight], loaded asynchronously from [fontProvider]. */
fun Font(
    googleFont: GoogleFont,
    fontProvider: GoogleFont.Provider,
    weight: FontWeight = FontWeight.W400,
): Font = GoogleFontImpl(googleFont.name, fontProvider, weight)

/** True when a content provider is installed at the provider's authority and belongs to its package. */
fun GoogleFont.Provider.isAvailableOnDevice(context: Context): Boolean =
    context.packageManager.resolveContentProvider(providerAuthority, 0)?.packageName == providerPackage

private class GoogleFontImpl(
    val name: String,
    val provider: GoogleFont.Provider,
    override val weight: FontWeight,
) : AndroidFont(FontLoadingStrategy.Async, ProviderLoader, FontVariation.Settings(weight, FontStyle.Normal)) {
    override val style: FontStyle get() = FontStyle.Normal

    /** The provider's query for this family, weight and style. */
    fun request(): FontRequest = FontRequest(
        provider.providerAuthority,
        provider.providerPackage,
        "name=$name&weight=${weight.weight}&italic=0&besteffort=true",
        provider.certificates,
    )

    override fun toString(): String = "Font(GoogleFont(\"$name\"), weight=$weight)"
}

private object ProviderLoader : AndroidFont.TypefaceLoader {
    /** Null when the provider is missing or answers with anything but fonts. */
    override fun loadBlocking(context: Context, font: AndroidFont): Typeface? {
        val request = (font as GoogleFontImpl).request()
        val result = try {
            FontsContractCompat.fetchFonts(context, null, request)
        } catch (_: PackageManager.NameNotFoundException) {
            return null
        }
        if (result.statusCode != FontsContractCompat.FontFamilyResult.STATUS_OK || result.fonts.isEmpty()) return null
        return FontsContractCompat.buildTypeface(context, null, result.fonts)
    }

    override suspend fun awaitLoad(context: Context, font: AndroidFont): Typeface? =
        withContext(Dispatchers.IO) { loadBlocking(context, font) }
}
