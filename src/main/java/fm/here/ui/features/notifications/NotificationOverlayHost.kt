/*
 * Draws the notification overlay on top of the given screen content, using a presenter taken from
 * the root Koin scope for the navigator.
 */
package fm.here.ui.features.notifications

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import fm.here.base.koin.rootScope
import fm.here.uicore.navigation.HereNavigator
import org.koin.core.parameter.parametersOf

@Composable
fun NotificationOverlayHost(
    navigator: HereNavigator,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Box(modifier, propagateMinConstraints = true) {
        // Content is emitted first so the overlay, drawn after it in the same box, sits above it.
        content()
        // Keyed on navigator, so a new presenter is fetched only when the navigator changes.
        val presenter = remember(navigator) {
            rootScope.get<NotificationOverlayPresenter> { parametersOf(navigator) }
        }
        NotificationOverlayUi.Content(
            state = presenter.present(),
            modifier = Modifier.fillMaxSize(),
        )
    }
}
