/*
 * Presents the text style picker by reflecting the message style stored in the user profile and
 * writing new picks back through the same repository. Profile changes reach the UI as Compose
 * state and cause recomposition with the new style.
 */
package fm.here.ui.features.textstylepicker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.core.features.profile.UserProfileRepository
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.launch

public class TextStylePickerPresenter(
    private val userProfileRepository: UserProfileRepository,
) : Presenter<TextStylePicker.State> {

    @Composable
    override fun present(): TextStylePicker.State {
        val scope = rememberCoroutineScope()

        val style by rememberStateFlowAsState {
            userProfileRepository.observe().mapState { result ->
                result.result?.messageStyle
            }
        }

        return TextStylePicker.State(style = style) { event ->
            when (event) {
                is TextStylePicker.Event.SetStyle -> {
                    // The launch is tied to this composition's scope, so it is cancelled if
                    // present leaves composition before the update finishes.
                    scope.launch {
                        userProfileRepository.update(event.style)
                    }
                }
            }
        }
    }
}
