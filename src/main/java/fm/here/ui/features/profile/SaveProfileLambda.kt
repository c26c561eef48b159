/*
 * Saves the edited profile in stages. First it uploads a new avatar and a new background in
 * parallel, then it sends one update with the edited fields and any uploaded images. The
 * MutableState objects are shared with the presenter. isSaving goes true at the start, and any
 * failure sets hasErrors and resets isSaving. A successful update pops the navigator and leaves
 * isSaving true. The caller must supply a scope in which both async uploads can run.
 */
package fm.here.ui.features.profile

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fm.here.core.data.ImageData
import fm.here.core.data.UpdatableField
import fm.here.core.features.profile.data.Mood
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.Username
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class SaveProfileLambda(
    private val presenter: EditProfilePresenter,
    private val isSaving: MutableState<Boolean>,
    private val newAvatarUri: MutableState<Uri?>,
    private val newBackgroundUri: MutableState<Uri?>,
    private val hasErrors: MutableState<Boolean>,
    private val profile: State<UserProfile?>,
    private val newDisplayName: MutableState<String?>,
    private val newUsername: MutableState<Username?>,
    private val newBio: MutableState<String?>,
    private val newPronouns: MutableState<String?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Set before any work, so the UI disables its fields and shows progress straight away.
        isSaving.value = true

        var userProfile: UserProfile?
        var newAvatarImage: ImageData?
        var newBackgroundImage: ImageData?
        var oldMood: Mood?
        var responses: Result<Unit>

        // With no new URI the task completes at once with a successful null, so a skipped upload
        // never counts as a failure.
        val uploadAvatarResult = scope.async {
            newAvatarUri.value?.let {
                presenter.userProfileRepository.uploadAvatar(it)
            } ?: Result.success(null)
        }

        val uploadBackgroundResult = scope.async {
            newBackgroundUri.value?.let {
                presenter.userProfileRepository.uploadBackground(it)
            } ?: Result.success(null)
        }

        // Both uploads run in parallel; a failure of either one aborts the save.
        if (uploadAvatarResult.await().isFailure) {
            // On an early return the other upload is still awaited or running in the scope, and
            // its result is ignored.
            hasErrors.value = true
            isSaving.value = false
            return
        }
        if (uploadBackgroundResult.await().isFailure) {
            hasErrors.value = true
            isSaving.value = false
            return
        }

        // Both tasks have already been awaited, so getCompleted cannot throw here. A null means
        // there was no image to upload.
        newAvatarImage = uploadAvatarResult.getCompleted().getOrNull()
        newBackgroundImage = uploadBackgroundResult.getCompleted().getOrNull()

        userProfile = profile.value
        oldMood = userProfile?.mood

        // Each text field passes the edited value next to the current profile value. When no
        // profile is loaded, username, bio and pronouns compare against an empty string. Images
        // are sent only when an upload produced one.
        responses = presenter.userProfileRepository.update(
            displayName = UpdatableField.updateOrIgnore(newDisplayName.value, profile.value?.displayName),
            username = UpdatableField.updateOrIgnore(newUsername.value?.value, profile.value?.username ?: ""),
            bio = UpdatableField.updateOrIgnore(newBio.value, profile.value?.bio ?: ""),
            pronouns = UpdatableField.updateOrIgnore(newPronouns.value, profile.value?.pronouns ?: ""),
            avatar = newAvatarImage?.let { UpdatableField.update(it) } ?: UpdatableField.ignore(),
            background = newBackgroundImage?.let { UpdatableField.update(it) } ?: UpdatableField.ignore(),
        )
        // A failed update sets the error flag and ends saving but keeps the sheet open, so the
        // edits remain.
        if (responses.exceptionOrNull() != null) {
            hasErrors.value = true
            isSaving.value = false
        }
        if (responses.isSuccess) {
            presenter.navigator.pop()
        }
    }
}
