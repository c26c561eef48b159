/*
 * Opens a URI with a view intent, optionally pinned to one browser app, and finds a wrapped
 * context of a given type. Forcing a browser first targets the package that handles the shared
 * web-link probe intent by default. If no usable package is found, it shows a chooser over every
 * enabled, exported handler of that intent.
 */
package fm.here.uicore.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.Intent.EXTRA_INITIAL_INTENTS
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import timber.log.Timber

fun Context.launchLink(url: Uri, forceBrowser: Boolean) {
    val intent =
        if (forceBrowser) {
            val packageName = getDefaultBrowserPackage()
            if (packageName != null) {
                Intent(ACTION_VIEW, url)
                    .setPackage(packageName)
            } else {
                // The chooser path starts its own activity and returns, so the try block below
                // never sees it; a null list means no browser matched.
                getBrowserPackages()?.let { packageNames ->
                    launchBrowserChooser(
                        packageNames,
                        url
                    )
                } ?: log.e("Unable to find browsers.")
                return
            }
        } else {
            // Without forcing, no package is set, and the system picks a handler or asks the user
            // for one.
            Intent(ACTION_VIEW, url)
        }

    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        log.e("Failed to launch browser: ${e.message}")
    }
}

private fun Context.launchBrowserChooser(
    packageNames: List<String>,
    url: Uri
) {
    val intents = packageNames.map { packageName ->
        Intent(ACTION_VIEW, url).setPackage(packageName)
    }

    // The first intent becomes the chooser's target and the rest are added as extra initial
    // choices; with three browsers, one is the target and two go in the extra.
    val currentIntent = Intent.createChooser(intents.first(), "Choose a browser:")

    if (intents.size > 1) {
        currentIntent.putExtra(EXTRA_INITIAL_INTENTS, intents.subList(1, intents.size).toTypedArray())
    }

    startActivity(currentIntent)
}

private fun Context.getBrowserPackages(): List<String>? {
    val browserPackages = queryIntentActivities(EXAMPLE_BROWSER_INTENT)
        .map { it.activityInfo }
        .map { it.packageName }
    // An empty list is turned into null, so the caller's elvis branch logs that no browser was
    // found.
    return if (browserPackages.isEmpty()) {
        null
    } else {
        browserPackages
    }
}

/**
 * Queries with MATCH_ALL, so matches outside the default category are included, then keeps only
 * enabled, exported activities.
 */
fun Context.queryIntentActivities(intent: Intent): List<ResolveInfo> {
    return packageManager.queryIntentActivities(
        intent,
        PackageManager.MATCH_ALL
    ).filter {
        it.activityInfo.enabled && it.activityInfo.exported
    }
}

private fun Context.getDefaultBrowserPackage(): String? {
    // Skip resolver and chooser packages that are not browsers
    val packageName = packageManager.resolveActivity(EXAMPLE_BROWSER_INTENT, PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo
            ?.takeIf { it.enabled }
            ?.takeIf { it.exported }
            ?.packageName
            ?.takeIf { it != "android" }
            ?.takeIf { it != "com.huawei.android.internal.app" }
            ?.takeIf { it != "org.cyanogenmod.resolver" }
            ?.takeIf { it != "smartisanos" }
    return packageName
}

inline fun <reified T : Context> Context.find(): T? {
    var currentContext = this

    // Unwraps baseContext one level at a time and returns the first match. Only ContextWrapper
    // instances are tested, so the loop yields null once it reaches a context that is not a
    // wrapper.
    while (currentContext is ContextWrapper) {
        if (currentContext is T) {
            return currentContext
        }
        @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        currentContext = currentContext.baseContext
    }
    return null
}

@Suppress("RemoveRedundantQualifierName")
private val EXAMPLE_BROWSER_INTENT = Intent(ACTION_VIEW, Uri.parse("https://www.example.com"))

private val log: Timber.Tree
    get() = Timber.tag("ContextExtensions")
