/*
 * Mirrors the call session's available audio outputs and its selected output into the controller's
 * state. Both flows are combined, so a change in either one produces a single state update. Each
 * update is applied only while joinCurrent(version) returns true.
 */
package fm.here.ui.features.welcome

import fm.here.webrtc.CallSession
import fm.here.webrtc.rtc.media.audio.AudioDeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine

internal class AudioOutputWatcher(
    private val created: CallSession,
    private val controller: RevivedCallController,
    private val version: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        combine(
            created.availableAudioOutputs,
            created.selectedAudioOutput,
        ) { outputs, selected ->
            outputs to selected
        }.collect { (outputs, selected) ->
            controller.takeIf { it.joinCurrent(version) }?.let { current ->
                current.mutableState.value = current.state.value.copy(
                    audioOutputs = outputs
                        .filterNot { it == AudioDeviceType.UNKNOWN }
                        .distinct()
                        .sortedBy { it.ordinal },
                    selectedAudioOutput = selected,
                )
            }
        }
    }
}
