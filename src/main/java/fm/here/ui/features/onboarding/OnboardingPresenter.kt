/*
 * Runs the onboarding flow in Compose. present() builds a fresh State on each recomposition from
 * retained holders: the page index, display name, username, avatar URI and saving flag, plus the
 * invite-contacts presenter's state. The send callback either changes those holders directly or
 * launches coroutines that save through UserProfileRepository. A successful save moves to the next
 * page, and a failed one adds an error. Two LaunchedEffects first fill in a generated username and
 * then keep validating whichever username is current. Photo picking goes through an answering
 * navigator that delivers the picked image back here.
 */
package fm.here.ui.features.onboarding

import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.Color

import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.screen.Screen

import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.ImageSize
import fm.here.core.data.UpdatableField
import fm.here.core.data.emptyImmutableSet
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.profile.UserProfileManager
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.profile.data.Username
import fm.here.ui.features.contacts.InviteContacts
import fm.here.ui.features.contacts.InviteContactsPresenter
import fm.here.ui.features.groups.CreateGroupScreen
import fm.here.ui.features.lobby.LobbyScreen
import fm.here.ui.features.onboarding.Onboarding.Event
import fm.here.ui.features.onboarding.Onboarding.State
import fm.here.ui.features.photopicker.PhotoPicker
import fm.here.ui.features.photopicker.PhotoPickerSheet
import fm.here.uicore.config.Config
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentableScreen
import fm.here.uicore.navigation.goTo

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class OnboardingPresenter(
  private val analytics: Analytics,
  private val authManager: AuthManager,
  val config: Config,
  private val contactsPresenter: InviteContactsPresenter,
  private val navigator: Navigator,
  private val userId: UserId,
  private val userProfileManager: UserProfileManager,
  private val userProfileRepository: UserProfileRepository,
) : Presenter<State> {

  /**
   * Picked once per presenter instance, so every save from this instance sends the same color.
   */
  private val defaultColor: Color = userProfileManager.generateRandomDefaultColor()

  @Composable
  override fun present(): State {
    val coroutineScope = rememberCoroutineScope()
    // Retained holders keep their values across configuration changes, while the errors set below
    // uses plain remember and starts empty again.
    val page = rememberRetained { mutableIntStateOf(0) }
    val errors = remember { mutableStateOf(emptyImmutableSet<State.Error>()) }

    val displayName =
      rememberRetained {
        // Prefers the display name in the profile repository's current value and falls back to the
        // auth user's. If both are missing, the name starts as null.
        mutableStateOf<String?>(
          userProfileRepository.observe().value.result?.displayName
            ?: authManager.user.value?.displayName
        )
      }
    val username = rememberRetained { mutableStateOf<Username>(Username.Unchanged("")) }
    val avatarImage = rememberRetained { mutableStateOf<Uri?>(null) }

    val isSaving = rememberRetained { mutableStateOf(false) }

    LaunchedEffect(Unit) {
      // A null display name is passed as an empty string when asking for a generated username.
      val validUsername = userProfileRepository.generateUsername(displayName.value.orEmpty())
      // If the user has already entered a username, don't change it
      if (validUsername != null && username.value.value.isEmpty()) {
        // If the user has typed "x" before generation returns, username.value.value is "x" rather
        // than empty, so the generated name is dropped.
        username.value = validUsername
      }
    }

    // For example, if validation of "ab" finishes after the user has typed "abc", the result for
    // "ab" fails the equality check and is discarded.
    LaunchedEffect(Unit) {
      // Snapshot the username state, and create a flow that will only emit
      // if the snapshot changes (and at the start of collection).
      snapshotFlow { username.value }
        // Pass the flow of new usernames to be validated
        .let { userProfileRepository.validateUsername(it) }
        // We don't want to clear new values coming in if the validation takes a longer time.
        // We will only accept the username if it is the most current when it finishes.
        .collectLatest { validUsername -> if (username.value.value == validUsername.value) { username.value = validUsername } }
    }

    // Answering navigator for photo picker results; screens are wrapped so
    // they can be presented for a result
    val pickPhotoDelegate =
      rememberAnsweringNavigator<PhotoPicker.Result>(navigator) { result ->
        avatarImage.value = result.uri
        // Picking a photo clears every error, including errors from earlier pages.
        errors.value = emptyImmutableSet()
      }
    // Throws when the answering navigator is the plain navigator itself, which the message ties to
    // having no back stack to deliver results.
    check(pickPhotoDelegate != navigator) {
      "No LocalBackStack, which means no results delivery. Need to use a NavigableCircuitContent"
    }
    val pickPhotoNavigator =
      remember(pickPhotoDelegate) {
        object : GoToNavigator {
          override fun goTo(screen: Screen) {
            // Destinations are wrapped so they can return a result, screens that are already
            // wrapped pass through, and any other screen throws.
            val answerableScreen =
              when (screen) {
                is Destination -> PresentableScreen(screen)
                is PresentableScreen -> screen
                else -> error("Not a screen that could be for results")
              }
            pickPhotoDelegate.goTo(answerableScreen)
          }
        }
      }

    // Runs on every recomposition, so the contacts page state stays current and its send can take
    // forwarded events.
    val contactsState = contactsPresenter.present()

    return State(
      userId = userId,
      currentPage = page.intValue,
      avatarImage = avatarImage.value,
      defaultColor = defaultColor,
      displayName = displayName.value,
      errors = errors.value,
      isBuildingRoom = false,
      isSaving = isSaving.value,
      username = username.value,
      contactsPageState = contactsState,
      send = { event ->
        when (event) {
          is Event.CreateGroup -> {
            // Passes LobbyScreen and CreateGroupScreen, in that order, to the goTo helper.
            navigator.goTo(
              LobbyScreen(),
              CreateGroupScreen(true, true, false),
            )
          }

          is Event.NextPage -> page.intValue++

          is Event.PickPhoto ->
            pickPhotoNavigator.goTo(
              PhotoPickerSheet(event.cameraType, ImageSize.Medium),
            )

          is Event.SaveAvatar ->
            coroutineScope.launch {
              // avatarUrl is null when no image was picked, and isSaving is only set to true when
              // an upload actually starts.
              val avatarUrl =
                avatarImage.value?.let { uri ->
                  isSaving.value = true
                  userProfileRepository.uploadAvatar(uri)
                }

              val saveResult =
                when {
                  // Avatar isn't set, treat this as success and move on
                  avatarUrl == null -> Result.success(Unit)

                  // Avatar was set, let's handle it
                  avatarUrl.isSuccess -> {
                    // Color, display name and avatar URL are saved together only after a
                    // successful upload. With no avatar, nothing is written and the flow still
                    // advances.
                    userProfileRepository.update(
                      defaultColor = UpdatableField.update(defaultColor),
                      displayName = UpdatableField.update(displayName.value),
                      avatar = UpdatableField.update(avatarUrl.getOrThrow()),
                    )
                  }

                  else -> Result.failure<Unit>(avatarUrl.exceptionOrNull()!!)
                }
              // Matches the earlier line, so isSaving is reset only when this event set it.
              if (avatarUrl != null) {
                isSaving.value = false
              }

              if (saveResult.isSuccess) {
                // The page advances only on success. A failure adds the error to the set, so
                // repeated failures of the same kind leave a single entry.
                page.intValue++
              } else {
                errors.value =
                  errors.value.add(State.Error.SaveAvatarFailed)
              }
            }

          is Event.SaveDisplayName ->
            coroutineScope.launch {
              // isSaving stays true while the update suspends, and the State built in between
              // reports the save as in progress.
              isSaving.value = true
              val saveResult =
                userProfileRepository.update(
                  defaultColor = UpdatableField.update(defaultColor),
                  displayName = UpdatableField.update(displayName.value),
                )
              isSaving.value = false

              if (saveResult.isSuccess) {
                page.intValue++
              } else {
                errors.value =
                  errors.value.add(State.Error.SaveDisplayNameFailed)
              }
            }

          is Event.SaveUsername ->
            coroutineScope.launch {
              isSaving.value = true
              val saveResult =
                userProfileRepository.update(
                  defaultColor = UpdatableField.update(defaultColor),
                  username = UpdatableField.update(username.value.value),
                )
              isSaving.value = false

              if (saveResult.isSuccess) {
                // Completion is reported to analytics only here, after the username save succeeds.
                analytics.onboardingCompleted()
                page.intValue++
              } else {
                errors.value =
                  errors.value.add(State.Error.SaveUsernameFailed)
              }
            }

          is Event.SetDisplayName -> {
            displayName.value = event.value
            // Any edit to the display name clears all errors, including save failures.
            errors.value = emptyImmutableSet()
          }

          is Event.SetUsername -> {
            // Marking the value as Checking changes the snapshot, so the validating flow above
            // picks it up and replaces it once it is confirmed as current.
            username.value = Username.Checking(event.value)
            errors.value = emptyImmutableSet()
          }

          is Event.RequestContactsPermission -> {
            // The permission request is handed on to the contacts presenter through its own event
            // type.
            contactsState.send(InviteContacts.Event.RequestContactsPermission)
          }
        }
      },
    )
  }
}
