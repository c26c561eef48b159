/*
 * Registers a SplitInstallManager built from the app Context and a DfmManager that uses it with
 * the activity tracker, coroutine scope and Koin delegate.
 */
package fm.here.app.dfm

import android.content.Context
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import fm.here.app.koin.KoinAppDelegate
import fm.here.core.dfm.DynamicFeatures
import fm.here.uicore.util.ActivityTracker
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.binds
import org.koin.dsl.module

val appDfmModule =
    module {
        single<SplitInstallManager> { SplitInstallManagerFactory.create(get<Context>()) }
        // createdAtStart builds DfmManager as soon as Koin starts, rather than at its first
        // lookup.
        single(createdAtStart = true) {
            DfmManager(
                get<ActivityTracker>(),
                get<CoroutineScope>(),
                get<KoinAppDelegate>(),
                get<SplitInstallManager>(),
            )
        } binds
            // Both DynamicFeatures interfaces, from core and uicore, resolve to this same
            // DfmManager instance.
            arrayOf(
                DynamicFeatures::class,
                fm.here.uicore.dfm.DynamicFeatures::class,
            )
    }
