/*
 * Converts HTTPS URLs between API, core, String and Uri forms. The nullable builders return null
 * for non-HTTPS input, while toHttpsUrl throws.
 */
package fm.here.core.data

import android.net.Uri
import java.util.Locale

fun fm.here.api.data.HttpsUrl.toCore(): HttpsUrl = HttpsUrl(stringValue = stringValue)

fun HttpsUrl.toApi(): fm.here.api.data.HttpsUrl =
  fm.here.api.data.HttpsUrl(stringValue = stringValue)

fun String.toHttpsUrlOrNull(): HttpsUrl? {
  if (!lowercase(Locale.ROOT).startsWith("https://")) return null
  return HttpsUrl(stringValue = this)
}

fun String.toHttpsUrl(): HttpsUrl =
  checkNotNull(
    value = toHttpsUrlOrNull(),
    lazyMessage = { "URL is not HTTPS." }
  )

fun HttpsUrl.toUri(): Uri = Uri.parse(stringValue)

fun Uri.toHttpsUrlOrNull(): HttpsUrl? {
  // The scheme check ignores case, like the String overload, so "HTTPS" is accepted here.
  if (!scheme.equals("https", ignoreCase = true)) return null
  return HttpsUrl(stringValue = toString())
}
