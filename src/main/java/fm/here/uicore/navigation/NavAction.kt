/*
 * Defines navigation requests that leave the in-app screen stack: opening a link with an optional
 * forced browser, starting another activity by class, or firing any intent, each as a Parcelize
 * data class passed to a Navigator.
 */
package fm.here.uicore.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import kotlinx.parcelize.Parcelize

/**
 * Allows intent switching / launching activities through a [Navigator]
 */
sealed class NavAction : HereScreen {
    override fun toString(): String = "${this.javaClass.simpleName}"

    @Parcelize
    data class LaunchLink(val url: Uri, val forceBrowser: Boolean) : NavAction()

    @Parcelize
    data class AdjacentActivity(val activityClass: Class<out Activity>) : NavAction()

    @Parcelize
    data class ExternalIntent(val intent: Intent) : NavAction()
}
