/*
 * Parcelable singleton destination whose State object carries no data.
 */
package fm.here.ui.features.welcome

import com.slack.circuit.runtime.CircuitUiState
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object InitialScreen : Destination() {
    object State : CircuitUiState
}
