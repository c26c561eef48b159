/*
 * Watches the selected-lens state and hands each settled value to RoomWebRtcPresenterLensCollector
 * for analytics reporting.
 */
package fm.here.ui.features.room.webrtc

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

import fm.here.media.snap.data.Lens

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.flow.debounce

internal suspend fun collectSelectedLens(
    selectedLensDelegate: MutableState<Lens?>,
    presenter: RoomWebRtcPresenter

) {

    // The debounce keeps only a lens that stays selected for 500 ms, so quicker switches are never
    // reported.
    snapshotFlow { selectedLensDelegate.value }
        .debounce(500.toDuration(DurationUnit.MILLISECONDS))
        .collect(RoomWebRtcPresenterLensCollector(presenter))
}
