package fm.here.ui.features.lobby.groups

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui
import fm.here.ui.features.lobby.boids.BoidsUi

class GroupsUi(
	private val boidsUi: BoidsUi,
) : Ui<Groups.State> {
	@Composable
	override fun Content(
		state: Groups.State,
		modifier: Modifier,
	) {
		// All rendering goes to GroupsContent; this class only passes along the injected boids UI.
		GroupsContent(
			state = state,
			boidsUi = boidsUi,
			modifier = modifier,
		)
	}
}
