/*
 * Reports adjacent launch support only on Android N (API 24) or later, whatever the activity.
 */
package fm.here.uicore.util

import android.app.Activity
import android.os.Build

val Activity.canLaunchAdjacent: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
