/*
 * Immutable Circuit UI state carrying the start destination, the allowed destination classes and a
 * navigator.
 */
package fm.here.uicore.navigation

import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.Navigator
import kotlin.reflect.KClass
import kotlinx.collections.immutable.ImmutableSet

data class SubNavHostState(
    val initialScreen: Destination,
    val allowedScreens: ImmutableSet<KClass<out Destination>>,
    val navigator: Navigator
) : CircuitUiState
