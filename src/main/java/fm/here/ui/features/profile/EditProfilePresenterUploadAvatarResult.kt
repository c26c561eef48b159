/*
 * Uploads the chosen avatar image, if any, through the repository, logging a failure and returning
 * the same Result to the caller.
 */
package fm.here.ui.features.profile

import android.net.Uri
import androidx.compose.runtime.MutableState
import fm.here.core.data.ImageData

private suspend fun EditProfilePresenter.uploadAvatarResult(
  newAvatarUri: MutableState<Uri?>,
): Result<ImageData?> {
  return when (val newAvatarUriValue = newAvatarUri.value) {
      // No chosen avatar counts as success with null.
      null -> Result.success(null)
      else -> userProfileRepository.uploadAvatar(newAvatarUriValue)
          .onFailure { EditProfilePresenter.log.e("Failed to upload avatar: ${it.message}") }
  }
}
