package fm.here.ui.features.inappupdate

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import fm.here.core.config.FeatureFlags
import fm.here.core.prefs.StoredPrefs

@Composable
public fun rememberInAppUpdateState(
    featureFlags: FeatureFlags,
    storedPrefs: StoredPrefs,
): InAppUpdateState? {
    val context = LocalContext.current
    // Keyed on context so the same manager survives recomposition and a new one is made only when
    // the context changes.
    val appUpdateManager = remember(context) {
        AppUpdateManagerFactory.create(context)
    }
    // Unwraps the context until the hosting Activity is found.
    val activity = run {
        var current: Context = context
        while (current is ContextWrapper) {
            if (current is Activity) return@run current
            current = current.baseContext
        }
        // Reached when no Activity wraps the context; the !! then throws, so this must be called
        // inside an Activity.
        null
    }!!

    val scope = rememberCoroutineScope()

    // Collected as state so a flag change recomposes and re-derives the update type.
    val showInAppUpdate by featureFlags.showInAppUpdate.collectAsState()
    val updateType = when (showInAppUpdate) {
        FeatureFlags.InAppUpdateType.FORCED -> AppUpdateType.IMMEDIATE
        FeatureFlags.InAppUpdateType.PROMPT -> AppUpdateType.FLEXIBLE
        FeatureFlags.InAppUpdateType.NONE -> null
    }

    // Null while the flag is NONE, so callers skip update handling.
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
