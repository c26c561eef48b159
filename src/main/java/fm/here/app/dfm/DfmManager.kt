/*
 * Watches which dynamic feature modules are installed and makes each feature usable once its
 * module is present. A coroutine started at construction collects installed-module sets from the
 * split install manager. For each set it registers every module's Koin definitions, publishes the
 * feature through a state flow and reattaches split code to created activities. Callers get the
 * current flow value, or request an install and suspend until that collector fills the flow.
 */
package fm.here.app.dfm

import com.google.android.play.core.ktx.requestInstall
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.android.play.core.splitinstall.SplitInstallManager
import fm.here.app.koin.KoinAppDelegate
import fm.here.base.coroutines.distinctSets
import fm.here.base.coroutines.firstNotNull
import fm.here.base.koin.rootScope
import fm.here.core.dfm.DynamicFeatures
import fm.here.uicore.dfm.Advanced
import fm.here.uicore.util.ActivityTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.core.module.Module
import timber.log.Timber

internal class DfmManager(
    internal val activityTracker: ActivityTracker,
    private val coroutineScope: CoroutineScope,
    internal val koinAppDelegate: KoinAppDelegate,
    private val splitInstallManager: SplitInstallManager,
) : DynamicFeatures, fm.here.uicore.dfm.DynamicFeatures {

    internal val advanced: MutableStateFlow<Advanced?> = MutableStateFlow(null)
    internal val media: MutableStateFlow<Unit?> = MutableStateFlow(null)

    init {
        // UNDISPATCHED runs the block on the constructing thread up to its first suspension, so
        // the module watch starts before the constructor returns.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            splitInstallManager
                .installedModules(coroutineScope = this@DfmManager.coroutineScope)
                .filter { it.isNotEmpty() }
                .onEach { log.i("Installed modules: $it") }
                .distinctSets()
                .map { modules -> modules.map { Dfm.entriesByModuleName.getValue(it) } }
                .collect { installedDfms ->
                    installedDfms.forEach { dfm ->
                        koinAppDelegate.add(dfm.moduleName, dfm.koinModuleGetter.asInvokedMethod<Module>())
                    }
                    // Every module in the set is added to Koin before any feature is resolved, so
                    // rootScope.get below can see all newly added definitions.
                    installedDfms.forEach { dfm ->
                        when (dfm) {
                            Dfm.ADVANCED -> advanced.value = rootScope.get(dfm.mainInterfaceClass)
                            Dfm.MEDIA -> media.value = Unit
                            Dfm.WEBRTC -> Unit
                        }
                    }
                    // Activities created before an install only see the new split's code and
                    // resources after SplitCompat.installActivity runs on them.
                    activityTracker.created.value.forEach { SplitCompat.installActivity(it) }
                }
        }
    }

    override suspend fun getAdvanced(): Result<Advanced> = getOrInstallOnDemand(Dfm.ADVANCED, advanced)

    override suspend fun loadMedia(): Result<Unit> = getOrInstallOnDemand(Dfm.MEDIA, media)

    /**
     * Returns the current value at once; the background install's failure is discarded, and media
     * is filled later by the init collector.
     */
    override fun getMediaOrNull(installOnDemand: Boolean): Unit? = media.value.also { m ->
        if (installOnDemand && m == null) {
            coroutineScope.launch {
                runCatching { requestInstallOnDemand(Dfm.MEDIA) }
            }
        }
    }

    private suspend fun <T : Any> getOrInstallOnDemand(dfm: Dfm, stateFlow: MutableStateFlow<T?>): Result<T> {
        stateFlow.value?.let { return Result.success(it) }
        return runCatching {
            requestInstallOnDemand(dfm)
            // The value comes only from the init collector, not from the install request itself.
            stateFlow.firstNotNull()
        }
    }

    private suspend fun requestInstallOnDemand(dfm: Dfm) {
        log.i("Requesting module [${dfm.moduleName}]..")
        runCatching {
            splitInstallManager.requestInstall(modules = listOf(dfm.moduleName))
        }.onSuccess {
            log.i("Requested module [${dfm.moduleName}] successfully.")
        }.onFailure {
            // getOrThrow rethrows the logged failure so getOrInstallOnDemand's runCatching turns
            // it into a failed Result.
            log.w("Requesting module [${dfm.moduleName}] failed: ${it.message}")
        }.getOrThrow()
    }

    companion object {
        private val log: Timber.Tree
            get() = Timber.tag("DfmManager")

        /**
         * first is a fully qualified class name and second a static no-argument method on it;
         * invoke(null) calls it without an instance and the reified cast throws on a type
         * mismatch.
         */
        private inline fun <reified T> Pair<String, String>.asInvokedMethod(): T =
            Class.forName(first)
                .getDeclaredMethod(second)
                .invoke(null) as T
    }
}
