/*
 * Reads the language and country codes of the default locale, using the first entry of the locale
 * list on API 24 and later.
 */
package fm.here.base.util

import android.os.Build
import android.os.LocaleList
import java.util.Locale

fun getCurrentLanguageCode(): String =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) LocaleList.getDefault().get(0).language ?: ""
    else Locale.getDefault().language ?: ""

fun getCurrentCountryCode(): String =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) LocaleList.getDefault().get(0).country ?: ""
    else Locale.getDefault().country ?: ""
