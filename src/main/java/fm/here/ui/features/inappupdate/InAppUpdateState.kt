/*
 * Runs the Google Play in-app update flow for a Compose screen. rememberInAppUpdateState turns the
 * feature flag into a Play update type and builds an InAppUpdateState bound to the hosting
 * Activity. A caller then runs checkForUpdate from a coroutine, which queries Play and may start a
 * flexible or immediate flow. For flexible updates, a listener sets isReadyToInstall once the
 * download finishes, and the UI then calls completeUpdate or completeUpdateLater. The last offered
 * version is kept in StoredPrefs, so a flexible prompt is not repeated for a version already
 * offered.
 */
package fm.here.ui.features.inappupdate

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import fm.here.base.data.AppVersion.Companion.toAppVersion
import fm.here.base.data.AppVersion.Companion.toAppVersionOrNull
import fm.here.core.config.FeatureFlags
import fm.here.core.prefs.StoredPrefs
import java.util.concurrent.CancellationException
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import timber.log.Timber

/**
 * Holds one update session; appUpdateType is a Play AppUpdateType constant that is expected to be
 * FLEXIBLE or IMMEDIATE.
 */
class InAppUpdateState(
    private val activity: Activity,
    private val appUpdateManager: AppUpdateManager,
    private val appUpdateType: Int,
    private val scope: CoroutineScope,
    private val storedPrefs: StoredPrefs,
) {
    /**
     * Compose state that triggers recomposition when changed; only the listener sets it to true.
     */
    var isReadyToInstall by mutableStateOf(false)
        private set

    /**
     * Only DOWNLOADED changes state; other install statuses are ignored.
     */
    private val installStateListener =
        InstallStateUpdatedListener { state: InstallState ->
            when (state.installStatus()) {
                InstallStatus.DOWNLOADED -> {
                    isReadyToInstall = true
                }
            }
        }

    /**
     * Fetches AppUpdateInfo and starts a flow according to availability and the configured type;
     * every failure is logged rather than thrown, except non-timeout cancellation.
     */
    suspend fun checkForUpdate() {
        // Timeouts are reported as failures, other cancellations are rethrown.
        val infoResult =
            try {
                Result.success(appUpdateManager.appUpdateInfo.await())
            } catch (e: TimeoutCancellationException) {
                Result.failure(e)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
        infoResult
            .onFailure {
                log.e("Getting update info failed: ${it.message}")
                // Non-local return that leaves checkForUpdate itself, not just the lambda.
                return
            }
            .onSuccess { appUpdateInfo ->
                when (appUpdateInfo.updateAvailability()) {
                    UpdateAvailability.UPDATE_NOT_AVAILABLE -> {
                        log.i("Update is not available.")
                    }
                    // An interrupted flow is resumed with the configured type; the listener is not
                    // registered here, and the result of startUpdate is ignored.
                    UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                        log.i("Resuming in-progress update: version=${getAvailableAppVersion(appUpdateInfo)}")
                        startUpdate(appUpdateInfo)
                    }
                    UpdateAvailability.UPDATE_AVAILABLE -> {
                        when (appUpdateType) {
                            AppUpdateType.FLEXIBLE -> {
                                // For example, if the stored version equals the offered one, no
                                // prompt is shown and the listener is not registered.
                                if (shouldPromptFlexible(appUpdateInfo)) {
                                    log.i("Starting flexible update: version=${getAvailableAppVersion(appUpdateInfo)}")
                                    appUpdateManager.registerListener(installStateListener)
                                    startUpdate(appUpdateInfo)
                                }
                            }
                            AppUpdateType.IMMEDIATE -> {
                                log.i("Starting immediate update: version=${getAvailableAppVersion(appUpdateInfo)}")
                                // A disallowed type, a failed call or any result other than
                                // RESULT_OK closes the task and ends the process, so the app does
                                // not keep running on the old version.
                                if (!startUpdate(appUpdateInfo)) {
                                    activity.finishAndRemoveTask()
                                    exitProcess(0)
                                }
                            }
                            else -> error("Unexpected appUpdateType.")
                        }
                    }
                    else -> log.e("Unknown: updateAvailability=${appUpdateInfo.updateAvailability()}")
                }
            }
    }

    /**
     * Installs the downloaded update from the shared scope; the listener is unregistered and the
     * flag cleared whether or not the install call fails.
     */
    fun completeUpdate() {
        scope.launch {
            val completeResult =
                try {
                    Result.success(appUpdateManager.completeUpdate().await())
                } catch (e: TimeoutCancellationException) {
                    Result.failure(e)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
            completeResult.onFailure { e ->
                log.e("Failed to completeUpdate: ${e.message}")
            }
            appUpdateManager.unregisterListener(installStateListener)
            isReadyToInstall = false
        }
    }

    /**
     * Only hides the prompt; the listener stays registered.
     */
    fun completeUpdateLater() {
        isReadyToInstall = false
    }

    /**
     * Returns true only when the flow reports Activity.RESULT_OK.
     */
    private suspend fun startUpdate(appUpdateInfo: AppUpdateInfo): Boolean {
        if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
            log.e("Update type $appUpdateType is not allowed.")
            return false
        }
        // Save the offered version right away so a later flexible update for it
        // can be skipped.
        storedPrefs.lastFlexibleVersion.set(getAvailableAppVersion(appUpdateInfo).toString())
        val flowResult =
            try {
                val appUpdateOptions = AppUpdateOptions.newBuilder(appUpdateType).build()
                Result.success(
                    appUpdateManager
                        .startUpdateFlow(appUpdateInfo, activity, appUpdateOptions).await(),
                )
            } catch (e: TimeoutCancellationException) {
                Result.failure(e)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
        val resultCode =
            flowResult.getOrElse {
                    e ->
                log.e("Failed to startUpdateFlow: ${e.message}")
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED
            }
        log.i("Update flow completed with $resultCode for type $appUpdateType")
        // A failed startUpdateFlow call maps to RESULT_IN_APP_UPDATE_FAILED above, so it returns false here.
        return resultCode == Activity.RESULT_OK
    }

    /**
     * Prompts when no stored version exists or it cannot be parsed (null falls through to true),
     * or when the stored version compares below the available one.
     */
    private suspend fun shouldPromptFlexible(appUpdateInfo: AppUpdateInfo): Boolean {
        val lastVersion =
            storedPrefs.lastFlexibleVersion.get()?.toAppVersionOrNull()
        val shouldPrompt =
            lastVersion?.let {
                it < getAvailableAppVersion(appUpdateInfo)
            } ?: true
        if (shouldPrompt) {
            log.i("Allowing flexible update: lastVersion=$lastVersion")
        } else {
            log.i("Not allowing flexible update: lastVersion=$lastVersion")
        }
        return shouldPrompt
    }

    companion object {
        /**
         * A getter, so each log call builds a freshly tagged Timber tree.
         */
        private val log get() = Timber.tag("InAppUpdate")
        private fun getAvailableAppVersion(appUpdateInfo: AppUpdateInfo) =
            appUpdateInfo.availableVersionCode().toAppVersion()
    }
}

/**
 * Returns null when the flag is NONE, so no Play flow can be started.
 */
@Composable
public fun rememberInAppUpdateState(
    featureFlags: FeatureFlags,
    storedPrefs: StoredPrefs,
): InAppUpdateState? {
    val context = LocalContext.current
    val appUpdateManager = remember(context) {
        AppUpdateManagerFactory.create(context)
    }
    // Unwraps the context until the hosting Activity is found.
    val activity = run {
        var current: Context = context
        // Walks the baseContext chain; the !! below throws NullPointerException if no Activity is
        // found.
        while (current is ContextWrapper) {
            if (current is Activity) return@run current
            current = current.baseContext
        }
        null
    }!!

    val scope = rememberCoroutineScope()

    val showInAppUpdate by featureFlags.showInAppUpdate.collectAsState()
    // FORCED becomes a blocking immediate update, and PROMPT a dismissible flexible one.
    val updateType = when (showInAppUpdate) {
        FeatureFlags.InAppUpdateType.FORCED -> AppUpdateType.IMMEDIATE
        FeatureFlags.InAppUpdateType.PROMPT -> AppUpdateType.FLEXIBLE
        FeatureFlags.InAppUpdateType.NONE -> null
    }

    return updateType?.let { type ->
        remember(activity, appUpdateManager, scope) {
            InAppUpdateState(
                activity,
                appUpdateManager,
                type,
                scope,
                storedPrefs
            )
        }
    }
}
