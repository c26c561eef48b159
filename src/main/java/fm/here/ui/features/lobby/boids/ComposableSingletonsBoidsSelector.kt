/*
 * Renders design-time previews for the boid selector. One preview stacks a selector in the Friends
 * state above one in the Suggested state. The other stacks four selector buttons that cover every
 * combination of the selected and enabled flags.
 */
package fm.here.ui.features.lobby.boids

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.tooling.preview.Preview
import fm.here.design.theme.Icons

@Preview
@Composable
public fun BoidsSelectorPreview() {
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // The two selectors differ in state and in their third argument, false versus true, so both
    // values show side by side.
    BoidSelector(BoidSelectorState.Friends, {}, false, 0)
    BoidSelector(BoidSelectorState.Suggested, {}, true, 0)
  }
}

@Preview
@Composable
public fun BoidsSelectorButtons() {
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // Only this button passes a nonzero badgeCount, so the badge is previewed once, on the
    // selected enabled button.
    BoidSelectorButton(Icons.friends, "selected enabled", selected = true, enabled = true, badgeCount = 1, onClick = {})
    BoidSelectorButton(Icons.addFriend, "selected disabled", selected = true, enabled = false, badgeCount = 0, onClick = {})
    BoidSelectorButton(Icons.info, "unselected enabled", selected = false, enabled = true, badgeCount = 0, onClick = {})
    BoidSelectorButton(Icons.info, "unselected disabled", selected = false, enabled = false, badgeCount = 0, onClick = {})
  }
}
