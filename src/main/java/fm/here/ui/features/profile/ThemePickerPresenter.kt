/*
 * Builds the theme picker's state and handles theme selection. The current profile theme id comes
 * from the repository's observed profile. The option list is fetched once into retained state, and
 * it is null until that fetch finishes or if it fails. The id of the option being applied is kept
 * in local state. An OptionSelected event launches a coroutine that does four things in order: it
 * records the old theme name, marks the chosen id as in progress, updates the profile and logs
 * analytics on success. It then clears the in-progress id.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.slack.circuit.retained.produceRetainedState
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.core.analytics.Analytics
import fm.here.core.data.UpdatableField
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.profile.update
import fm.here.core.features.profile.data.ProfileThemeOption
import fm.here.core.features.profile.data.ProfileThemeOptionId
import fm.here.ui.features.profile.ThemePicker.Event
import fm.here.ui.features.profile.ThemePicker.State
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.launch

internal class ThemePickerPresenter(
    private val analytics: Analytics,
    private val navigator: Navigator,
    private val userProfileRepository: UserProfileRepository
) : Presenter<State> {

    @Composable
    override fun present(): State {
        val coroutineScope = rememberCoroutineScope()

        val currentUser by rememberStateFlowAsState {
            userProfileRepository.observe()
                .mapState { it.result }
        }

        // getOrNull turns a failed fetch into null, so a failure looks the same as still loading,
        // and the UI keeps its spinner.
        val options by produceRetainedState<PersistentList<ProfileThemeOption>?>(null) {
            value = userProfileRepository.fetchThemes().getOrNull()
        }

        var selectingId by remember { mutableStateOf<ProfileThemeOptionId?>(null) }

        return State(
            selectedId = currentUser?.profileTheme?.id,
            selectingId = selectingId,
            options = options
        ) { event ->
            when (event) {
                is Event.OptionSelected -> {
                    coroutineScope.launch {
                        // The old name is read before the update so analytics gets the previous
                        // theme. It matches by id token, and if options are null or nothing
                        // matches, the name is null and is sent as an empty string.
                        val oldThemeName = options?.firstOrNull { option ->
                            option.id.token == currentUser?.profileTheme?.id?.token
                        }?.name
                        // Marks the chosen option as in progress so its tile shows a spinner while
                        // the update runs.
                        selectingId = event.option.id
                        if (userProfileRepository.update(profileTheme = UpdatableField.update(event.option)).isSuccess) {
                            analytics.profileThemeChanged(
                                themeName = event.option.name,
                                oldThemeName = oldThemeName.orEmpty(),
                            )
                        }
                        // Cleared after the update whether it succeeded or not, so a failed update
                        // does not leave the spinner showing.
                        selectingId = null
                    }
                }
            }
        }
    }
}
