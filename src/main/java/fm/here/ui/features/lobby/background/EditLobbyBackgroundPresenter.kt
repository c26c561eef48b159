/*
 * Drives the lobby background editor by reading the user's profile, exposing the current
 * background and a saving flag, and handling two events. Picking a preset writes it to the profile
 * directly. Picking upload opens an image picker through an answering navigator; the picked image
 * is uploaded, and the returned value is then written to the profile. Both paths share isSaving,
 * setting it true before their repository calls and false once they finish.
 */
package fm.here.ui.features.lobby.background

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.screen.Screen
import fm.here.base.coroutines.mapState
import fm.here.core.analytics.Analytics
import fm.here.core.data.UpdatableField
import fm.here.core.features.profile.UserProfileRepository
import fm.here.design.media.MediaSource
import fm.here.ui.features.imagepicker.ImagePickerSheet
import fm.here.ui.features.imagepicker.PickedMedia
import fm.here.uicore.config.Config
import fm.here.uicore.data.toCore
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentableScreen
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.launch

class EditLobbyBackgroundPresenter(
    private val analytics: Analytics,
    private val config: Config,
    private val navigator: Navigator,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<EditLobbyBackground.State> {
    @Composable
    override fun present(): EditLobbyBackground.State {
        val scope = rememberCoroutineScope()
        // The profile stays null until the repository holds a result, so the state below falls
        // back to the configured default background.
        val profile by rememberStateFlowAsState {
            userProfileRepository
                .observe()
                .mapState { it.result }
        }

        var isSaving by remember { mutableStateOf(false) }


        // The callback runs with the picker's PickedMedia. If the upload fails, it clears isSaving
        // and leaves the coroutine via return@launch, so getOrThrow is only reached with a
        // successful value.
        val answeringNavigator = rememberAnsweringNavigator<PickedMedia>(navigator) { image ->
            scope.launch {
                isSaving = true
                userProfileRepository.uploadLobbyBackground(image.uri)
                    .onFailure {
                        isSaving = false
                        return@launch
                    }
                    .getOrThrow()
                    .let {
                        // An update failure is not surfaced. Analytics fires only on success, with
                        // true marking an uploaded image, and isSaving is cleared either way.
                        userProfileRepository.update(lobbyBackground = UpdatableField.update(it)).onSuccess {
                            analytics.lobbyBackgroundChanged(true)
                        }
                        isSaving = false
                    }
            }
        }
        // Without a back stack the fallback navigator is returned and results can't be delivered
        check(navigator != answeringNavigator) {
            "No LocalBackStack, which means no results delivery. Need to use a NavigableCircuitContent"
        }

        // Keyed on answeringNavigator so the wrapper always forwards to the current instance.
        val imagePickerNavigator = remember(answeringNavigator) {
            object : GoToNavigator {
                override fun goTo(screen: Screen) {
                    // Swap the Destination that the Presenter will emit, into the object
                    // that the nav system can work with
                    val presentableScreen = when (screen) {
                        is Destination -> PresentableScreen(screen)
                        is PresentableScreen -> screen
                        else -> error("Not a screen that could be for results")
                    }
                    // Forwarding through the answering navigator is what routes the picker's
                    // result back to the callback above.
                    answeringNavigator.goTo(presentableScreen)
                }
            }
        }

        // For example, when the profile has no lobbyBackground, currentBackground becomes
        // config.lobbyBackgroundConfig.defaultBackground.
        return EditLobbyBackground.State(
            backgroundConfig = config.lobbyBackgroundConfig,
            currentBackground = profile?.lobbyBackground?.toDesign(
                MediaSource.AssetType.UiAsset, true
            )
                ?: config.lobbyBackgroundConfig.defaultBackground,
            isSaving = isSaving,
        ) { event ->
            when (event) {
                is EditLobbyBackground.Event.OnBackgroundClick -> {
                    scope.launch {
                        // This path shares isSaving with the upload path, and false in the
                        // analytics call marks a preset choice rather than an upload.
                        isSaving = true
                        userProfileRepository.update(
                            lobbyBackground = UpdatableField.update(event.image.toCore())
                        ).onSuccess {
                            analytics.lobbyBackgroundChanged(false)
                        }
                        isSaving = false
                    }
                }

                is EditLobbyBackground.Event.OnUploadImageClick -> {
                    // Goes through the wrapper rather than navigator so the picked image comes
                    // back as a result.
                    imagePickerNavigator.goTo(ImagePickerSheet())
                }
            }
        }
    }
}
