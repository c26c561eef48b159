package fm.here.ui.features.usercards

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.slack.circuit.runtime.ui.Ui

object EditUserCardUi : Ui<EditUserCard.State> {
    /**
     * One instance, set up as editable, is shared by every Content call.
     */
    private val cardUi = UserCardUi(editable = true)

    @Composable
    override fun Content(
        state: EditUserCard.State,
        modifier: Modifier,
    ) {
        EditUserCardContent(
            state = state,
            cardUi = cardUi,
            modifier = modifier,
        )
    }
}
