package fm.here.ui.features.room.waitlist

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state, so one instance serves every screen; rendering delegates to RoomWaitlistContent.
 */
object RoomWaitlistUi : Ui<RoomWaitlist.State> {
    @Composable
    override fun Content(
        state: RoomWaitlist.State,
        modifier: Modifier,
    ) = RoomWaitlistContent(state, modifier)
}
