package fm.here.design.theme

import androidx.compose.ui.text.googlefonts.GoogleFont
import fm.here.design.R

/**
 * The downloadable-fonts provider of Google Play services, checked against its signing certificates.
 */
internal object GoogleFonts {
    val provider = GoogleFont.Provider(
        providerAuthority = "com.google.android.gms.fonts",
        providerPackage = "com.google.android.gms",
        certificates = R.array.com_google_android_gms_fonts_certs,
    )
}
