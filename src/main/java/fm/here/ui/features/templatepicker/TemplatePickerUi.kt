package fm.here.ui.features.templatepicker

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Being stateless, one shared object serves every TemplatePickerScreen the module resolves.
 */
object TemplatePickerUi : Ui<TemplatePicker.State> {
    @Composable
    override fun Content(
        state: TemplatePicker.State,
        modifier: Modifier,
    ) {
        TemplatePickerContent(
            state = state,
            modifier = modifier,
        )
    }
}
