/*
 * Runs the create-card action through the presenter's repository, analytics and navigator. It sets
 * a busy flag before the repository call and clears it afterwards so the UI can reflect progress.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import fm.here.core.data.BoardId
import fm.here.ui.features.usercards.EditUserCardScreen
import fm.here.uicore.navigation.PresentableScreen
import fm.here.uicore.navigation.PresentationInfo

import kotlinx.collections.immutable.PersistentList

// Creates a new user card and opens it for editing as an overlay.
internal class CreateUserCard(private val presenter: ProfilePresenter) {

    suspend operator fun invoke(
        isCreatingUserCard: MutableState<Boolean>,
        userCards: State<PersistentList<Pair<BoardId, String>>?>,
    ) = with(presenter) {
        isCreatingUserCard.value = true

        // The count is taken before the card exists, so analytics gets the number of cards that
        // existed before it. A null list counts as zero; three existing cards report 3.
        val currentNumberOfUserCards = userCards.value?.size ?: 0
        userProfileRepository.createUserCard()
            .onSuccess { boardId ->
                analytics.userCardAdded(boardId.token, currentNumberOfUserCards)
                analytics.userCardEnteredEdit(boardId.token)
                navigator.goTo(
                    PresentableScreen(
                        EditUserCardScreen(boardId),
                        PresentationInfo.Overlay,
                    )
                )
            }
        // A failed result skips analytics and navigation, because only onSuccess is handled, but
        // the flag is still cleared here.
        isCreatingUserCard.value = false
    }
}
