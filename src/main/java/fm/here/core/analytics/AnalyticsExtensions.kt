/*
 * Adds a pageLoaded overload that takes an Activity, reads its configuration and window mode into
 * a ScreenInfo, and forwards that to the interface method. A null Activity sends null screen info.
 */
package fm.here.core.analytics

import android.app.Activity
import android.content.res.Configuration
import android.os.Build

fun Analytics.pageLoaded(
    title: String,
    activity: Activity?,
) {
    pageLoaded(
        title = title,
        screenInfo = activity?.getScreenInfo()
    )
}

/**
 * Any orientation other than portrait or landscape, such as undefined, becomes null.
 */
private fun Activity.getScreenInfo(): ScreenInfo {
    val configuration: Configuration = resources.configuration
    val orientation: String? = when (configuration.orientation) {
        Configuration.ORIENTATION_PORTRAIT -> {
            "portrait"
        }
        Configuration.ORIENTATION_LANDSCAPE -> {
            "landscape"
        }
        else -> {
            null
        }
    }

    // isInMultiWindowMode exists only from API 24 (N), so older devices report false.
    val multiWindowMode: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        isInMultiWindowMode
    } else {
        false
    }

    val fontScale: Float = configuration.fontScale

    return ScreenInfo(
        orientation = orientation,
        fontScale = fontScale,
        multiWindowMode = multiWindowMode
    )
}
