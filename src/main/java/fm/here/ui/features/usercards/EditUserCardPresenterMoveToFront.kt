/*
 * Writes the next z-index for the element of a MoveToFront event to the repository.
 */
package fm.here.ui.features.usercards

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class EditUserCardPresenterMoveToFront(
	private val presenter: EditUserCardPresenter,
	private val event: EditUserCard.Event,
	private val nextZIndex: State<Int>,
) {
	suspend operator fun invoke(scope: CoroutineScope) {
		// Any other event type throws ClassCastException at the cast.
		presenter.boardElementRepository.updateZIndex(
			(event as EditUserCard.Event.MoveToFront).elementId,
			nextZIndex.value,
			presenter.cardId,
		)
	}
}
