package fm.here.ui.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui
import fm.here.ui.features.profile.ThemePicker.State

/**
 * Holds no state; it renders whatever state the presenter supplies.
 */
object ThemePickerUi : Ui<State> {

    @Composable
    override fun Content(state: State, modifier: Modifier) =
        ThemePickerContent(
            state = state,
            modifier = modifier,
        )
}
