/*
 * Turns the profile's card ids into produced state for the profile screen. snapshotFlow watches
 * the profile State. For each new id list, transformLatest cancels the previous
 * presenter.userCards flow and starts a new one. Each result it emits replaces the value.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import fm.here.core.data.BoardId
import fm.here.core.features.profile.data.UserProfile
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import timber.log.Timber

// Follows the profile's card ids and reloads the cards whenever they change.
internal suspend fun ProduceStateScope<PersistentList<Pair<BoardId, String>>>.collectUserCards(
  profileDelegate: State<UserProfile?>,
  presenter: ProfilePresenter
) {
  // snapshotFlow emits only when the list differs by equality from the last one it emitted, and a
  // null profile counts as an empty list.
  snapshotFlow { profileDelegate.value?.cardIds.orEmpty() }
    .transformLatest { cardIds ->
      emitAll(presenter.userCards(cardIds = cardIds))
    }
    .collect { (cards, errors) ->
      errors.forEach {
        Timber.e(it, " user cards failed")
      }
      // Failed cards are only logged, and the cards that did load still replace the value.
      value = cards.toPersistentList()
    }
}
