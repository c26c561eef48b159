/*
 * Holds snapshot state for the friends top bar, so composables that read it recompose when it
 * changes. Counts and the progress flag change only through update, and mode only through set;
 * searchQuery is the only field callers can write directly.
 */
package fm.here.ui.features.friends

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue

class FriendsTopBarState {
	interface Mode {
		data object Default : Mode
		data object Search : Mode
	}
	
	var mode by mutableStateOf<Mode>(Mode.Default)
		private set
	var friendsCount by mutableIntStateOf(0)
		private set
	var requestCount by mutableIntStateOf(0)
		private set
	var searchQuery by mutableStateOf(TextFieldValue())
	var searchInProgress by mutableStateOf(false)
		private set
	
	fun update(friends: Int, requests: Int, searchInProgress: Boolean) {
		friendsCount = friends
		requestCount = requests
		this.searchInProgress = searchInProgress
	}
	
	fun set(mode: Mode) {
		this.mode = mode
		// Every mode switch starts with an empty query, even when the new mode is the same as the
		// current one.
		searchQuery = TextFieldValue()
	}
}
