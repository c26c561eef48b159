package fm.here.design.theme

import android.content.Context

import androidx.compose.ui.text.font.FontFamily

/**
 * Selectable UI font. The selection is only applied when the device's Google Fonts provider is
 * available (see [resolve]); otherwise the bundled Inter family is used instead.
 *
 * [googleName] is the family name looked up on Google Fonts.
 */
enum class UiFont(val googleName: String) {

    /** Inter — the app's default UI font. */
    Inter("Inter"),

    /** Bitter, offered as a selectable alternative. */
    Bitter("Bitter"),
    /**
     * Each entry builds its Google Fonts family once at enum initialisation, even when resolve
     * later falls back to the bundled Inter.
     */
    ;

    /** This entry's family backed by the Google Fonts provider, created once per entry. */
    private val family: FontFamily = makeFontFamily(googleName)

    /**
     * The [FontFamily] to actually apply, falling back to the bundled [LocalFonts.inter] whenever
     * [context] has no Google Fonts provider to download the selection from.
     */
    fun resolve(context: Context): FontFamily =
        if (context.areGoogleFontsAvailable) family else LocalFonts.inter

    companion object {
        /** The UI font used when nothing else has been selected. */
        val Default: UiFont = Inter
    }
}
