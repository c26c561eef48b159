/*
 * Circuit presenter that holds no state of its own: on each composition it packs its three
 * constructor arguments into a SubNavHostState, which SubNavHostUi then renders.
 */
package fm.here.uicore.navigation

import androidx.compose.runtime.Composable
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import kotlin.reflect.KClass
import kotlinx.collections.immutable.ImmutableSet

class SubNavHostPresenter(
    private val initialScreen: Destination,
    private val allowedScreens: ImmutableSet<KClass<out Destination>>,
    private val navigator: Navigator
) : Presenter<SubNavHostState> {
    @Composable
    override fun present(): SubNavHostState {
        return SubNavHostState(
            initialScreen = initialScreen,
            allowedScreens = allowedScreens,
            navigator = navigator
        )
    }
}
