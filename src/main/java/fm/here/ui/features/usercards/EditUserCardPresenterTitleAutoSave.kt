/*
 * Saves the trimmed card title once it stays unchanged for three seconds, and again when
 * collection ends.
 */
package fm.here.ui.features.usercards

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.text.input.TextFieldValue
import fm.here.core.data.UpdatableField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.seconds

internal class EditUserCardPresenterTitleAutoSave(
	private val cardTitle: MutableState<TextFieldValue>,
	private val presenter: EditUserCardPresenter,
	private val oldCardTitle: State<String>,
) {
	suspend operator fun invoke(scope: CoroutineScope) {
		try {
			// collectLatest cancels a running save when a newer title arrives.
			snapshotFlow { cardTitle.value.text.trim() }
				.debounce(3.seconds)
				.collectLatest(::trySaveTitle)
		} finally {
			// NonCancellable lets the final save finish after cancellation ended the collection.
			withContext(NonCancellable) { trySaveTitle(cardTitle.value.text.trim()) }
		}
	}

	/**
	 * Skips titles equal to oldCardTitle or over CARD_TITLE_LIMIT; over-long titles are not saved
	 * at all.
	 */
	private suspend fun trySaveTitle(newTitle: String) {
		if (newTitle == oldCardTitle.value) return // nothing changed
		if (newTitle.length > EditUserCard.CARD_TITLE_LIMIT) return // too long
		presenter.roomRepository.update(presenter.cardId, UpdatableField.update(newTitle))
	}
}
