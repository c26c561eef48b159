// Stand-in for the ConfigCat Kotlin client (not served on Maven Central); only the members this app calls.
package com.configcat

/** When the client refreshes; only manual polling is used, so values change only on forceRefresh(). */
sealed interface PollingMode {
    object Manual : PollingMode
}

fun manualPoll(): PollingMode = PollingMode.Manual
