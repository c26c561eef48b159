/*
 * Runs the profile-editing screen as a Compose presenter: the stored profile streams from the
 * repository into retained state, and each field the user edits is kept as a saveable pending
 * value. The returned state lays pending values over the loaded profile. UI events update those
 * pending values, open photo picker sheets whose results come back through answering navigators,
 * or run save, which resets the pending values when no error is flagged. hasChanges and canSave
 * are derived states that recompute whenever the pending values, the profile or the saving flag
 * change.
 */
package fm.here.ui.features.profile

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.retained.produceRetainedState
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.data.ResultWithError
import fm.here.core.data.ImageSize
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import fm.here.core.features.profile.data.Username
import fm.here.design.media.MediaSource
import fm.here.ui.features.photopicker.PhotoPicker
import fm.here.ui.features.photopicker.PhotoPickerSheet
import fm.here.uicore.data.toDesign
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import timber.log.Timber

class EditProfilePresenter(
    internal val navigator: Navigator,
    internal val userProfileRepository: UserProfileRepository,
) : Presenter<EditProfile.State> {
    @Composable
    override fun present(): EditProfile.State {
        val scope = rememberCoroutineScope()
        // Retained state outlives configuration changes and stays null until the first emission
        // with a non-null result, because mapNotNull drops emissions that carry none.
        val profile by produceRetainedState<UserProfile?>(null) {
            userProfileRepository.observe()
                .mapNotNull { it.result }
                .collect(::value::set)
        }

        // Keep track of the proposed new values. Set to null when the proposed value is the current value.
        var newDisplayName: String? by rememberSaveable { mutableStateOf(null) }
        var newUsername: Username? by rememberSaveable { mutableStateOf(null) }
        var newBio: String? by rememberSaveable { mutableStateOf(null) }
        var newPronouns: String? by rememberSaveable { mutableStateOf(null) }
        // Picked image Uris, written only by the answering navigators below once a picker sheet
        // returns a result.
        var newAvatarUri by rememberSaveable { mutableStateOf<Uri?>(null) }
        var newBackgroundUri by rememberSaveable { mutableStateOf<Uri?>(null) }
        // Each setter below stores null when the value equals the profile's, so editing a field
        // back to its original clears the change. For example, with bio "hi", typing "hix" and
        // then "hi" leaves newBio null.
        val hasChanges by remember {
            derivedStateOf {
                newDisplayName != null ||
                    newUsername != null ||
                    newBio != null ||
                    newPronouns != null ||
                    newAvatarUri != null ||
                    newBackgroundUri != null
            }
        }

        var isSaving by remember { mutableStateOf(false) }
        // Each per-field check passes when that field has no pending value. For example, a
        // 131-character display name or one of only spaces blocks saving, while an untouched
        // display name never does.
        val canSave by remember {
            derivedStateOf {
                // We must have a profile
                profile != null &&
                    // And there must be something to save
                    hasChanges &&
                    // We can't already be saving
                    !isSaving &&
                    // And any username we're setting must be valid
                    newUsername?.isValid ?: true &&
                    // And we must have a valid display name
                    newDisplayName?.let { !it.isBlank() && it.length <= 130 } ?: true &&
                    // And the bio length must be acceptable
                    newBio?.let { it.length <= 130 } ?: true
            }
        }

        // False while the profile is still loading, so the effect below waits for a loaded
        // profile; a null or empty username counts as missing.
        val isUsernameMissing = profile?.let { it.username.isNullOrEmpty() } ?: false

        // Propose a username to check when the loaded profile doesn't have one.
        LaunchedEffect(isUsernameMissing) {
            // The newUsername == null check keeps a username the user already entered from being
            // overwritten; the display name, or "" without one, becomes the candidate.
            if (isUsernameMissing && profile != null && newUsername == null) {
                newUsername = Username.Checking(profile?.displayName ?: "")
            }
        }

        // Ensure that if a username is selected for checking, the corresponding request is started
        LaunchedEffect(newUsername) {
            // This restarts on every new value. Checking is replaced by Valid with the same
            // input, and the other states stay as they are.
            newUsername?.let {
                // Assigning Valid changes the key and restarts this effect, and because Valid
                // falls to the no-op branch, the restart ends there.
                when (it) {
                    is Username.Checking -> {
                        newUsername = Username.Valid(it.value)
                    }

                    is Username.Invalid -> Unit
                    is Username.Valid -> Unit
                    is Username.Unchanged -> Unit
                }
            }
        }

        // Keeps the navigator's result callback across recompositions, so the Uri picked in the
        // sheet lands in the pending avatar value.
        val avatarNavigator = rememberAnsweringNavigator<PhotoPicker.Result>(navigator) {
            newAvatarUri = it.uri
        }

        val backgroundNavigator = rememberAnsweringNavigator<PhotoPicker.Result>(navigator) {
            newBackgroundUri = it.uri
        }

        var hasErrors by remember { mutableStateOf(false) }

        // Each text field falls back from the pending value to the profile's value to "", and the
        // username falls back to Unchanged wrapping the current one.
        return EditProfile.State(
            profile = profile,
            canSave = canSave,
            isSaving = isSaving,
            displayName = newDisplayName ?: profile?.displayName ?: "",
            username = newUsername ?: Username.Unchanged(profile?.username ?: ""),
            bio = newBio ?: profile?.bio ?: "",
            pronouns = newPronouns ?: profile?.pronouns ?: "",
            mood = profile?.mood,
            avatar = newAvatarUri?.toDesign(MediaSource.AssetType.AvatarAsset) ?: profile?.avatar?.toDesign(
                MediaSource.AssetType.AvatarAsset,
            ),
            background = newBackgroundUri?.toDesign(MediaSource.AssetType.AvatarAsset) ?: profile?.background?.toDesign(
                MediaSource.AssetType.AvatarAsset,
            ),
            hasErrors = hasErrors,
        ) { event ->
            when (event) {
                is EditProfile.Event.EditAvatar -> avatarNavigator.goTo(
                    PhotoPickerSheet(
                        imageSize = ImageSize.Medium,
                    ),
                )

                is EditProfile.Event.EditBackground -> backgroundNavigator.goTo(
                    PhotoPickerSheet(
                        imageSize = ImageSize.Large,
                    ),
                )

                is EditProfile.Event.EditMood -> {
                    // Opened through the plain navigator, so nothing answers back here; the mood
                    // shown comes only from the profile flow.
                    navigator.goTo(EditMoodSheet(profile?.mood))
                }

                is EditProfile.Event.SetUsername -> {
                    // Entering the current username clears the pending value, and any other entry
                    // starts as Checking, which the effect above turns into Valid.
                    newUsername =
                        event.value
                            .takeIf { it != profile?.username }
                            ?.let {
                                Username.Checking(it)
                            }
                }

                is EditProfile.Event.SetDisplayName -> {
                    // While the profile is null, the comparison is against null, so any entered
                    // string stays pending.
                    newDisplayName = event.value.takeIf { it != profile?.displayName }
                }

                is EditProfile.Event.SetBio -> {
                    newBio = event.value.takeIf { it != profile?.bio }
                }

                is EditProfile.Event.SetPronouns -> {
                    newPronouns = event.value.takeIf { it != profile?.pronouns }
                }

                is EditProfile.Event.Save -> scope.launch(start = CoroutineStart.UNDISPATCHED) {
                    // UNDISPATCHED runs this guard at once inside the event callback, and it skips
                    // a second save while one is running or a save before the profile loads.
                    if (isSaving || profile == null) return@launch

                    log.d("Saving changes")
                    // isSaving also feeds canSave, so the save action is disabled while it is
                    // true.
                    isSaving = true

                    hasErrors = false

                    isSaving = false

                    // Clearing the pending values makes every field fall back to the profile
                    // values in the next state.
                    if (!hasErrors) {
                        log.d("Saving changes OK")
                        newDisplayName = null
                        newUsername = null
                        newBio = null
                        newPronouns = null
                        newAvatarUri = null
                        newBackgroundUri = null
                    }
                }

                is EditProfile.Event.ClearErrors -> {
                    hasErrors = false
                }

                is EditProfile.Event.GoBack -> navigator.pop()
            }
        }
    }

    companion object {
        /**
         * A getter, so each access returns Timber's tree tagged with this presenter's name.
         */
        internal val log
            get() = Timber.tag("EditProfilePresenter")
    }
}
