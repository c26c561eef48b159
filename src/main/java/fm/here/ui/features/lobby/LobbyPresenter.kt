/*
 * Builds the lobby state for a Circuit screen. It reads the user's profile as observable state,
 * takes the background from that profile or from the config default, and returns a State whose
 * send callback passes sub-navigation events to the navigator. On Android 13 and later it also
 * asks once for the notification permission, two seconds after first composition, if that
 * permission is denied.
 */
package fm.here.ui.features.lobby

import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.slack.circuit.foundation.onNavEvent
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.core.features.profile.UserProfileRepository
import fm.here.design.media.MediaSource
import fm.here.uicore.config.Config
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

class LobbyPresenter(
    private val config: Config,
    private val navigator: Navigator,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<Lobby.State> {
    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    override fun present(): Lobby.State {
        // Ask for the notification permission shortly after entering the lobby if it is denied
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationPermission = rememberPermissionState(
                permission = "android.permission.POST_NOTIFICATIONS",
            )
            // Keyed on Unit, so this runs once each time the presenter enters composition; status
            // is read only at launch, and leaving composition during the delay cancels the
            // request.
            LaunchedEffect(Unit) {
                val status = notificationPermission.status
                if (status is PermissionStatus.Denied) {
                    delay(2.seconds)
                    notificationPermission.launchPermissionRequest()
                }
            }
        }

        val profile by rememberStateFlowAsState {
            userProfileRepository
                .observe()
                .mapState { it.result }
        }

        // A missing profile or a missing lobbyBackground falls back to the configured default
        // background.
        val background = profile?.lobbyBackground?.toDesign(MediaSource.AssetType.UiAsset, true)
            ?: config.lobbyBackgroundConfig.defaultBackground

        return Lobby.State(
            lobbyBackground = background,
            send = { event ->
                when (event) {
                    is Lobby.Event.SubNavHostEvent -> navigator.onNavEvent(event.event)
                }
            },
        )
    }
}
