/*
 * Uploads the picked media as the card background and, on success, saves the returned value as the
 * card's background URL.
 */
package fm.here.ui.features.usercards

import androidx.compose.runtime.MutableState
import fm.here.core.data.UpdatableField
import fm.here.ui.features.imagepicker.PickedMedia

internal suspend fun backgroundPickerUpload(
    presenter: EditUserCardPresenter,
    media: PickedMedia,
    isBackgroundUpdating: MutableState<Boolean>
) {
    isBackgroundUpdating.value = true
    presenter.roomRepository.uploadBackground(presenter.cardId, media.uri)
        .onSuccess { presenter.roomRepository.update(presenter.cardId, backgroundUrl = UpdatableField.update(it)) }
    // Cleared whether the upload result is a success or a failure.
    isBackgroundUpdating.value = false
}
