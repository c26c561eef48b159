/*
 * Builds the Person list for a chat's shortcut by asking the ShareManager about each member.
 */
package fm.here.ui.features.share

import androidx.core.app.Person
import fm.here.core.features.chat.data.ChatSummary
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Resolves every chat member to a Person concurrently.
suspend fun ChatSummary.shortcutForChatPersons(manager: ShareManager): List<Person> =
	coroutineScope {
		// Results keep the order of the members, and if one lookup fails, coroutineScope cancels
		// the rest.
		members.all().map { uuid ->
			async { manager.personForUser(uuid) }
		}.awaitAll()
	}
