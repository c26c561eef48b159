/*
 * Mirrors the app's activity lifecycle into three observable sets: activities created but not
 * destroyed, started but not stopped, and resumed but not paused. Lifecycle callbacks are
 * registered on the application in the constructor. Each callback adds the activity on its
 * entering event and removes it on the matching exit event, so collectors see membership change as
 * activities move between states. Unregistration is passed to onCompletion on the supplied scope.
 */
package fm.here.uicore.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import fm.here.base.coroutines.onCompletion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

class ActivityTracker(
    private val application: Application,
    private val coroutineScope: CoroutineScope,
) {
    /**
     * Each update replaces the whole immutable set, so the flow emits a new value. Adding an
     * activity that is already present yields an equal set, and StateFlow emits nothing for it.
     */
    private val _created: MutableStateFlow<Set<Activity>> = MutableStateFlow(emptySet())
    private val _started: MutableStateFlow<Set<Activity>> = MutableStateFlow(emptySet())
    private val _resumed: MutableStateFlow<Set<Activity>> = MutableStateFlow(emptySet())

    /**
     * These are read-only views, and only the lifecycle callbacks below write to them.
     */
    val created: StateFlow<Set<Activity>> = _created
    val started: StateFlow<Set<Activity>> = _started
    val resumed: StateFlow<Set<Activity>> = _resumed

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            log.i("$activity created with ${activity.intent}")
            _created.value += activity
        }

        override fun onActivityStarted(activity: Activity) {
            log.i("$activity started")
            _started.value += activity
        }

        override fun onActivityResumed(activity: Activity) {
            log.i("$activity resumed")
            _resumed.value += activity
        }

        // Pause only leaves the resumed set. The activity stays in started and created until its
        // own stop and destroy events arrive.
        override fun onActivityPaused(activity: Activity) {
            log.i("$activity paused")
            _resumed.value -= activity
        }

        override fun onActivityStopped(activity: Activity) {
            // The config-change flag is only logged. The activity is removed either way, and a
            // recreated instance is a new object that is added again when it is created.
            log.i("$activity stopped. For config change:${activity.isChangingConfigurations}")
            _started.value -= activity
        }

        // Saving state does not change set membership, so this callback does nothing.
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            log.i("$activity destroyed. For config change:${activity.isChangingConfigurations}")
            _created.value -= activity
        }
    }

    /**
     * Activities created before this tracker was constructed never appear in the sets.
     */
    init {
        application.registerActivityLifecycleCallbacks(callbacks)
        coroutineScope.onCompletion {
            application.unregisterActivityLifecycleCallbacks(callbacks)
        }
    }

    companion object {
        /**
         * The getter reapplies the tag on every use, because a Timber tag applies only to the next
         * log call.
         */
        private val log get() = Timber.tag("ActivityTracker")
    }
}
