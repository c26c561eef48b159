/*
 * Draws one HeadHandsButton for each hand type in a top-aligned row with 8dp gaps, and gives each
 * button its own remembered JoystickToolState; every click handler is empty, so pressing a button
 * changes nothing.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import fm.here.core.features.room.data.RoomEvent

@Composable
fun HeadHandsButtonRow() {
	Row(
		horizontalArrangement = Arrangement.spacedBy(8.dp),
		verticalAlignment = Alignment.Top,
	) {
		for (type in RoomEvent.HandPosition.HandType.entries) {
			// Keying by type ties each remembered JoystickToolState to its hand type, not to its
			// position in the loop.
			key(type) {
				val toolState = remember {
					JoystickToolState()
				}
				// Only Scissors is shown selected.
				HeadHandsButton(
					joystickToolState = toolState,
					type = type,
					selected = type == RoomEvent.HandPosition.HandType.Scissors,
					onClick = {},
				)
			}
		}
	}
}
