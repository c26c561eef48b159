/*
 * Sets up Sentry reporting for store-signed builds only and plants a Timber tree that sends app
 * logs to it. Info and warning logs become breadcrumbs with logcat-style prefixes. Error logs are
 * wrapped in a new Error, stripped of logging-library stack frames and captured as exceptions. All
 * of this happens in the constructor, so creating an instance is what turns reporting on. Builds
 * with any other signer neither initialise Sentry nor plant the tree.
 */
package fm.here.app.log

import android.content.Context
import android.util.Log
import fm.here.base.data.BuildConfig
import fm.here.core.config.EnvironmentConfig
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import timber.log.Timber

class SentryLogger(
    buildConfig: BuildConfig,
    context: Context,
    environmentConfig: EnvironmentConfig,
    loggerClassNames: List<String>,
) {

    companion object {
        private const val MAX_ERROR_STACK_FRAMES = 5

        private val shouldEnableForSignedBy = setOf(
            BuildConfig.SignedBy.AMAZON_APP_STORE,
            BuildConfig.SignedBy.GOOGLE_PLAY_STORE,
            BuildConfig.SignedBy.GOOGLE_PLAY_STORE_INTERNAL_APP_SHARING,
        )
    }

    /**
     * Frames from these classes count as logging plumbing; Timber.Forest is always added, so calls
     * through Timber's static methods are trimmed even if the given list is empty.
     */
    private val allLoggerClassNames = (loggerClassNames + Timber.Forest::class.java.name).toSet()

    private val tree = object : Timber.Tree() {
        // Debug, verbose and assert priorities match no branch, so they are never sent to Sentry.
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            when (priority) {
                Log.INFO -> {
                    val fullMessage = buildString {
                        if (tag == null) {
                            append("I: ")
                        } else {
                            append("I/").append(tag).append(": ")
                        }
                        append(message)
                    }
                    Sentry.addBreadcrumb(fullMessage)
                }
                Log.WARN -> {
                    val fullMessage = buildString {
                        if (tag == null) {
                            append("W: ")
                        } else {
                            append("W/").append(tag).append(": ")
                        }
                        append(message)
                    }
                    Sentry.addBreadcrumb(fullMessage)
                }
                Log.ERROR -> {
                    val fullMessage = buildString {
                        if (tag != null) {
                            append(tag).append(": ")
                        }
                        append(message)
                    }
                    // Any logged throwable becomes the cause. The new Error's own trace starts
                    // inside this logging call, which is why it is trimmed below.
                    val error = Error(fullMessage, t)

                    // Trim off the Timber stack frames from the error by finding the most recent
                    // Timber frame and starting from there, limiting to the MAX_ERROR_STACK_FRAMES newest frames.
                    val startingIndex = error.stackTrace.indexOfLast { it.className in allLoggerClassNames } + 1
                    // minOf keeps the end inside the array when fewer than five frames follow the
                    // start.
                    val endingIndex = minOf(startingIndex + MAX_ERROR_STACK_FRAMES, error.stackTrace.size)
                    error.stackTrace = error.stackTrace.sliceArray(startingIndex until endingIndex)

                    Sentry.captureException(error)
                }
            }
        }
    }

    init {
        if (buildConfig.signedBy in shouldEnableForSignedBy) {
            SentryAndroid.init(context) { options ->
                options.dsn = environmentConfig.sentryDsn
                // Returning null drops DEBUG-level events before they are sent; other events go
                // out unchanged.
                options.setBeforeSend { event, _ ->
                    if (event.level == SentryLevel.DEBUG) null else event
                }

                // Organize crashes based on the build.
                options.dist = buildConfig.signedBy.name

                options.environment = environmentConfig.id.stringValue

                // Release joins the semantic version and the build qualifier with a plus sign.
                options.release =
                    "android@${buildConfig.appVersion.toSemanticVersion()}+${buildConfig.appVersion.qualifier}"

                // Breadcrumbs should come from here Logger instead
                options.isEnableActivityLifecycleBreadcrumbs = false
            }
            // The tree is planted only after Sentry is set up, so forwarded logs always reach an
            // initialised client.
            Timber.plant(tree)
        }
    }
}
