package fm.here.ui.features.friends

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.slack.circuit.runtime.ui.Ui

object FriendsUi : Ui<Friends.State> {
	@Composable
	override fun Content(state: Friends.State, modifier: Modifier) {
		// Circuit renders Friends.State here; all layout lives in FriendsContent.
		FriendsContent(state, modifier)
	}
}
