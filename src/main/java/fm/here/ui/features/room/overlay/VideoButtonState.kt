/*
 * Three video button states; only On carries a NetworkState, while Off and Disabled are singleton
 * objects.
 */
package fm.here.ui.features.room.overlay

import fm.here.core.features.room.data.NetworkState

sealed interface VideoButtonState {
    data object Off : VideoButtonState
    data class On(
        val networkState: NetworkState
    ) : VideoButtonState
    data object Disabled : VideoButtonState
}
