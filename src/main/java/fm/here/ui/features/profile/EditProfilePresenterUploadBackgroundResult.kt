/*
 * Uploads the chosen background image, if any, through the repository, logging a failure and
 * returning the same Result to the caller.
 */
package fm.here.ui.features.profile

import android.net.Uri
import androidx.compose.runtime.MutableState
import fm.here.core.data.ImageData

private suspend fun EditProfilePresenter.uploadBackgroundResult(
  newBackgroundUri: MutableState<Uri?>,
): Result<ImageData?> {
  return when (val newBackgroundUriValue = newBackgroundUri.value) {
      // No chosen background counts as success with a null image.
      null -> Result.success(null)
      else -> userProfileRepository.uploadBackground(newBackgroundUriValue)
          .onFailure { EditProfilePresenter.log.e("Failed to upload background: ${it.message}") }
  }
}
