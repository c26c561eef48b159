/*
 * Checks whether a room's call can be prepared and stores a string resource id that describes the
 * outcome, then clears the checking flag in every case.
 */
package fm.here.ui.features.welcome

import androidx.compose.runtime.MutableState
import fm.here.api.features.room.service.LocalCallService
import fm.here.ui.R

internal suspend fun runConnectionCheck(
    calls: LocalCallService?,
    roomId: String,
    connectionResult: MutableState<Int?>,
    checking: MutableState<Boolean>,
) {
    try {
        val resultId = if (calls == null) {
            R.string.revived_call_settings_error
        } else {
            // getOrNull turns a failed prepare into null, so that failure shows the same message
            // as a missing service, and settings without a relay get the no-relay message.
            calls.prepare(roomId).getOrNull().let { settings ->
                when {
                    settings == null -> R.string.revived_call_settings_error
                    settings.hasRelay -> R.string.revived_call_settings_ready
                    else -> R.string.revived_call_settings_no_relay
                }
            }
        }
        connectionResult.value = resultId
    } finally {
        // If an exception is thrown, connectionResult keeps its old value, but checking still
        // drops to false.
        checking.value = false
    }
}
