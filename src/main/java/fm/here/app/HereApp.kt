/*
 * Sets up the application process and reports JVM heap and device memory figures to analytics at
 * launch and whenever the system asks the app to trim memory. On startup it returns early in the
 * ProcessPhoenix restart process, turns on detailed logging for debug builds, and builds the Koin
 * graph through KoinAppDelegate, whose callback can also turn on logging from a stored user
 * preference. Memory reporting resolves Analytics from the Koin root scope, so the launch report
 * is sent only after that graph exists.
 */
package fm.here.app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.google.android.play.core.splitcompat.SplitCompat
import com.jakewharton.processphoenix.ProcessPhoenix
import fm.here.android.BuildConfig
import fm.here.app.koin.KoinAppDelegate
import fm.here.app.koin.AppModule
import fm.here.base.koin.getInroomScopeOrNull
import fm.here.base.koin.getRootScope
import fm.here.base.log.enableDetailedLogging
import fm.here.core.analytics.Analytics
import fm.here.core.data.BoardId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The main Application class.
 *
 * This is the entry point for the entire application flow and where Koin is initialized.
 */
class HereApp : Application() {
    override fun onCreate() {
        super.onCreate()

        // Skip initialization in the ProcessPhoenix restart process
        if (ProcessPhoenix.isPhoenixProcess(this)) {
            return
        }

        // Turn on detailed logging for debug builds
        if (BuildConfig.DEBUG) {
            enableDetailedLogging()
        }

        // Initialize Koin.
        KoinAppDelegate(
            application = this,
            appModule = AppModule,
            immediateDispatcher = Dispatchers.Main.immediate
        ) { _, _, storedPrefs ->
            // Configure logging based on a user intent.
            runBlocking {
                // runBlocking holds onCreate until the stored preference has been read, so
                // detailed logging is already on before startup continues.
                if (storedPrefs.enableDetailedLogging.get() == true) {
                    enableDetailedLogging()
                }
            }
        }

        // The launch report is not flushed, while trim reports are, so a memory-pressure event is
        // sent promptly.
        logMemoryStats("launch", shouldFlush = false)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs SplitCompat on this application so code and resources from on-demand split
        // modules can be loaded.
        SplitCompat.install(this)
    }

    @Suppress("DEPRECATION")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        @Suppress("KotlinConstantConditions")
        val value = when (level) {
            TRIM_MEMORY_RUNNING_LOW -> "fg:lower"
            TRIM_MEMORY_RUNNING_CRITICAL -> "fg:critical"
            TRIM_MEMORY_RUNNING_MODERATE -> "fg:low"
            TRIM_MEMORY_BACKGROUND -> "bg:low"
            TRIM_MEMORY_MODERATE -> "bg:lower"
            TRIM_MEMORY_COMPLETE -> "bg:critical"
            else -> return
        }
        logMemoryStats(value, shouldFlush = true)
    }

    private fun logMemoryStats(reason: String, shouldFlush: Boolean) {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val runtime = Runtime.getRuntime()
        val freeMemory = runtime.freeMemory()
        val maxMemory = runtime.maxMemory()
        val usedMemory = runtime.totalMemory() - freeMemory
        // Available is the headroom left before the heap limit: with max 256 MB, total 128 MB and
        // free 28 MB, used is 100 MB and available is 156 MB.
        val availableMemory = maxMemory - usedMemory
        val koin = getRootScope()
        val analytics = koin.get<Analytics>()
        analytics.memoryStats(
            isLowRamDevice = activityManager.isLowRamDevice,
            memoryAvailableMB = availableMemory.bytesToMB(),
            memoryFreeMB = freeMemory.bytesToMB(),
            memoryLargeExtraMB = activityManager.largeMemoryClass - activityManager.memoryClass,
            memoryMaxMB = maxMemory.bytesToMB(),
            memoryTotalMB = memoryInfo.totalMem.bytesToMB(),
            memoryUsedMB = usedMemory.bytesToMB(),
            reason = reason,
            roomId = getInroomScopeOrNull()?.get<BoardId>()?.token,
            shouldFlush = shouldFlush,
        )
    }

    companion object {
        /**
         * Shifting right by 20 divides by 1,048,576 and truncates, so 3,500,000 bytes becomes 3.
         */
        private fun Long.bytesToMB(): Int = (this shr 20).toInt()
    }
}
