/*
 * Converts URLs among core, API and Uri forms, with an empty API URL becoming null, and adds or
 * strips the image proxy prefix.
 */
package fm.here.core.data

import android.net.Uri

fun fm.here.api.data.Url.toCore() = if (isEmpty) null else Url(stringValue)

fun Url.toApi() = fm.here.api.data.Url(stringValue)

fun Url.toUri() = Uri.parse(stringValue)

private const val IMAGE_PROXY = "https://imageproxy.example/"

fun Url.withoutImageProxy() = Url(stringValue.removePrefix(IMAGE_PROXY))

/**
 * Checks for the prefix first, so the proxy is never prepended twice.
 */
fun Url.withImageProxy() = if (stringValue.startsWith(IMAGE_PROXY)) this else Url(IMAGE_PROXY + stringValue)
