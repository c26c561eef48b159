package fm.here.uicore.navigation

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.slack.circuit.runtime.Navigator
import fm.here.uicore.circuit.asDestinationOrNull
import fm.here.uicore.circuit.asPresentableScreenOrThrow
import kotlin.reflect.KClass

/**
 * Returns the [Destination] or `null` if there is none on top of the backstack
 */
fun Navigator.peekDestination(): Destination? {
    return peek()?.asDestinationOrNull()
}

/**
 * Checks if the current [Destination] equals the [Destination] of [target]
 */
fun Navigator.isCurrentDestination(target: HereScreen): Boolean {
    return peekDestination() == target.asDestinationOrNull()
}

/**
 * Evaluates the given [predicate] on the current [Destination],
 * `false` if there is none
 */
fun Navigator.isCurrentDestination(
    predicate: (Destination) -> Boolean
): Boolean {
    return peekDestination()?.let { predicate(it) } ?: false
}

/**
 * Evaluates the given [predicate] on the [Destination] of the first backstack entry
 * that is presented as a screen, `false` if there is none
 */
fun Navigator.isCurrentScreen(
    predicate: (Destination) -> Boolean
): Boolean {
    // The sequence is lazy, so entries after the first screen are never converted. An entry before
    // it that is not presentable throws.
    val firstScreen = peekBackStack()
        .asSequence()
        .map { it.asPresentableScreenOrThrow() }
        .firstOrNull { it.presentationInfo is PresentationInfo.Screen }
    // The comparison with true maps "no screen found" to false.
    return firstScreen?.destination?.let { predicate(it) } == true
}

/**
 * Checks if any [Destination] in the backstack satisfies the given [predicate]
 */
fun Navigator.anyInBackstack(predicate: (Destination) -> Boolean): Boolean {
    return peekBackStack().any { it.asDestinationOrNull()?.let { destination -> predicate(destination) } == true }
}

/**
 * Signal to have [Navigator] open [url], optionally forcing a browser
 */
fun Navigator.launchLink(url: Uri, forceBrowser: Boolean) {
    goTo(NavAction.LaunchLink(url, forceBrowser))
}

/**
 * Navigate to [first] followed by [rest] by resetting the entire [Destination] stack
 */
fun Navigator.goTo(first: Destination, vararg rest: Destination) {
    // This replaces the whole backstack instead of pushing onto it.
    goTo(ComplexNavigation.ResetBackstack(first, *rest))
}

/**
 * Signal to have [Navigator] start an activity with target [activityClass]
 */
fun Navigator.launchAdjacent(activityClass: KClass<out Activity>) {
    goTo(NavAction.AdjacentActivity(activityClass.java))
}

/**
 * Signal to have [Navigator] start an intent with action [Settings.ACTION_APPLICATION_DETAILS_SETTINGS]
 */
fun Navigator.launchAppSettings(packageName: String) {
    goTo(
        NavAction.ExternalIntent(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            )
        )
    )
}

/**
 * Navigate to [Intent.ACTION_SEND] for | text/plain that will be consumed by everything but here's activities
 * [message] - text to share
 * [email] - supports any email regardless of validity
 * [phone] - supports any phone # regardless of validity
 * [subject] - subject text
 */
fun Navigator.launchTextShareChooser(
    message: String,
    subject: String? = null,
    email: String? = null,
    phone: String? = null
) {
    val builder = Intent(Intent.ACTION_SEND).apply {
        email?.let {
            // EXTRA_EMAIL takes a String array, so the single address is wrapped.
            putExtra(Intent.EXTRA_EMAIL, arrayOf(it))
        }
        phone?.let {
            putExtra("address", "sms:$it")
        }
        putExtra(Intent.EXTRA_TEXT, message)
        subject?.let {
            putExtra(Intent.EXTRA_SUBJECT, it)
        }
        type = "text/plain"
    }

    // A null title leaves the chooser with its default title.
    val chooserIntent = Intent.createChooser(builder, null)

    // The exclude-components extra was added in API 24, so older choosers can still list the app's
    // own share activity.
    if (Build.VERSION.SDK_INT >= 24) {
        chooserIntent.putExtra(
            Intent.EXTRA_EXCLUDE_COMPONENTS,
            arrayOf(
                ComponentName("fm.here.android", "fm.here.ui.features.share.ShareActivity"),
                ComponentName("fm.here.android.debug", "fm.here.ui.features.share.ShareActivity")
            )
        )
    }
    goTo(NavAction.ExternalIntent(chooserIntent))
}
