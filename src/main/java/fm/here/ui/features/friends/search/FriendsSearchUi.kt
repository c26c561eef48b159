/*
 * Plugs the friend search screen into Circuit by rendering each State through FriendsSearchContent
 * with the caller's modifier.
 */
package fm.here.ui.features.friends.search

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.slack.circuit.runtime.ui.Ui

import fm.here.ui.features.friends.search.FriendsSearch.State

object FriendsSearchUi : Ui<State> {
    @Composable
    override fun Content(state: State, modifier: Modifier) {
        FriendsSearchContent(state, modifier)
    }
}
