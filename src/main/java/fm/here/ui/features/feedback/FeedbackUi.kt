/*
 * Renders feedback state through the shared content composable, handing on the caller's modifier.
 */
package fm.here.ui.features.feedback

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object FeedbackUi : Ui<Feedback.State> {

    @Composable
    override fun Content(
        state: Feedback.State,
        modifier: Modifier,
    ) {
        FeedbackContent(
            state = state,
            modifier = modifier,
        )
    }
}
