/*
 * Runs a three-step profile setup (display name, then username, then avatar) for one account by
 * keeping Compose state, feeding it to the shared onboarding UI and turning its events into
 * profile manager calls. Until the manager holds a loaded profile for this same account, only a
 * loading indicator or a retry-and-skip message is shown. Usernames are checked locally first,
 * then after a pause through the manager. A save records which step is in flight, and a separate
 * effect waits for the manager to stop being busy, then advances or records that step's failure.
 */
package fm.here.ui.features.welcome

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fm.here.api.features.profile.service.LocalAvatarImage
import fm.here.base.data.UserId
import fm.here.core.data.toImmutableSet
import fm.here.core.features.auth.RevivedAccountManager
import fm.here.core.features.auth.RevivedProfileManager
import fm.here.core.features.profile.data.Username
import fm.here.design.components.Button
import fm.here.design.components.defaultBackground
import fm.here.design.theme.ColorPalette
import fm.here.ui.R
import fm.here.ui.features.onboarding.Onboarding
import fm.here.ui.features.onboarding.OnboardingUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.random.Random

/**
 * Pause after the latest username edit before calling checkUsername; a newer edit restarts the
 * effect and cancels the pending check.
 */
private const val USERNAME_CHECK_DELAY_MS = 400L

/**
 * Returns the string resource of the first local rule broken, or null. Length is tested before
 * characters: "  ab " trims to "ab" (2) and is too short, "a!" is also reported as too short, and
 * "abc!" fails the character pattern.
 */
fun localUsernameProblem(username: String): Int? {
  val name = username.trim()
  return if (name.length < 4) R.string.revived_username_short
  else if (!Regex("[A-Za-z0-9_-]+").matches(name)) R.string.revived_username_characters
  else null
}

@Composable
@Suppress("CyclomaticComplexMethod", "LongMethod")
fun RevivedOnboarding(account: RevivedAccountManager.Account, profiles: RevivedProfileManager, onFinish: () -> Unit) {
  val profileState by profiles.state.collectAsStateWithLifecycle()
  // An identity comparison is used, so state owned by any other account object is replaced by a
  // default State.
  val state = if (profileState.owner === account) profileState else RevivedProfileManager.State()
  val profile = state.profile
  if (profile == null) {
    Column(
      modifier = Modifier.fillMaxSize().defaultBackground().padding(24.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) { if (state.error == null) RevivedLoading() else {
      RevivedStateMessage(
        text = stringResource(R.string.revived_profile_load_failed),
        actionLabel = stringResource(R.string.revived_profile_refresh),
        loading = state.busy,
        onAction = profiles::refresh,
      )
      Button(onFinish, color = ColorPalette.faintWhite, contentColor = ColorPalette.white) {
        Text(stringResource(R.string.revived_skip))
      }
    } }
    // Returning here means the remembered values below are first created only once a profile
    // exists, so they start from its fields.
    return
  }
  // Keyed on account, so a different account starts over. The step and the text fields survive
  // configuration changes, while the username status, errors and the saving marker use plain
  // remember.
  var step by rememberSaveable(account) { mutableStateOf(OnboardingStep.Name) }
  var displayName by rememberSaveable(account) { mutableStateOf(profile.displayName.orEmpty()) }
  var usernameText by rememberSaveable(account) { mutableStateOf(profile.username.orEmpty()) }
  // If the trimmed, lowercased text equals the stored username ("Alice " against "alice"), the
  // status starts as Unchanged and the effect below skips checking.
  var username by remember(account) {
    mutableStateOf<Username>(
      if (usernameText.trim().lowercase(Locale.ROOT) == profile.username) Username.Unchanged(usernameText)
      else Username.Checking(usernameText)
    )
  }
  var avatar by rememberSaveable(account) { mutableStateOf<Uri?>(null) }
  var errors by remember(account) { mutableStateOf(emptySet<Onboarding.State.Error>()) }
  var saving by remember(account) { mutableStateOf<OnboardingStep?>(null) }
  val context = LocalContext.current
  val invalidUsername = stringResource(R.string.revived_username_short)
  val invalidCharacters = stringResource(R.string.revived_username_characters)
  // The effect cannot call stringResource, so the messages are resolved here and looked up by
  // resource id.
  val usernameProblems = mapOf(
    R.string.revived_username_short to invalidUsername,
    R.string.revived_username_characters to invalidCharacters,
  )
  // Restarts on every text change. Cancelling during the delay drops checks for text that has
  // since changed.
  LaunchedEffect(usernameText) {
    if (username is Username.Unchanged) return@LaunchedEffect
    val problem = localUsernameProblem(usernameText)
    if (problem != null) {
      username = Username.Invalid(usernameText, usernameProblems[problem])
      return@LaunchedEffect
    }
    val normalized = usernameText.trim().lowercase(Locale.ROOT)
    if (normalized == profile.username) {
      username = Username.Unchanged(usernameText)
      return@LaunchedEffect
    }
    delay(USERNAME_CHECK_DELAY_MS)
    // Captured so the result is labelled with the text that was actually sent for checking.
    val checked = usernameText
    username = profiles.checkUsername(checked)
      .fold(
        onSuccess = { problem -> if (problem == null) Username.Valid(checked)
          else Username.Invalid(checked, problem.ifEmpty { null }) },
        onFailure = { Username.Invalid(checked, null) },
      )
  }
  // A second save is ignored while one is in flight or the manager is busy; old errors are cleared
  // before the action starts.
  fun saveStep(currentStep: OnboardingStep, action: () -> Unit) { if (saving == null && !state.busy) {
    saving = currentStep
    errors = emptySet()
    action()
  } }
  fun advance() { when (step) {
    OnboardingStep.Name -> step = OnboardingStep.Username
    OnboardingStep.Username -> step = OnboardingStep.Avatar
    OnboardingStep.Avatar -> onFinish()
  } }
  // Once the profile manager settles after a save, move on or record which step failed.
  LaunchedEffect(state.busy, state.completed) { val savingStep = saving ?: return@LaunchedEffect; if (state.busy) return@LaunchedEffect
    saving = null
    if (state.error == null) advance()
    else errors += when (savingStep) {
      OnboardingStep.Name -> Onboarding.State.Error.SaveDisplayNameFailed
      OnboardingStep.Username -> Onboarding.State.Error.SaveUsernameFailed
      OnboardingStep.Avatar -> Onboarding.State.Error.SaveAvatarFailed
    }
  }
  // A cancelled pick (null uri) keeps the earlier selection.
  val pickAvatar = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
    if (uri != null) {
      avatar = uri
      errors = emptySet()
    }
  }
  val contentResolver = context.contentResolver
  OnboardingUi.Content(
    state = Onboarding.State.EMPTY.copy(
      userId = UserId(account.uid.orEmpty()),
      currentPage = step.ordinal,
      avatarImage = avatar,
      defaultColor = ColorPalette.randomHereColor(Random(account.uid.orEmpty().hashCode())),
      displayName = displayName,
      errors = errors.toImmutableSet(),
      isSaving = saving != null,
      username = username,
      revived = true,
      send = { event -> when (event) {
        is Onboarding.Event.SetDisplayName -> {
          // The display name is capped at 130 characters.
          displayName = event.value.take(130)
          errors = emptySet()
        }
        // If the trimmed name equals the stored one, it advances without saving.
        Onboarding.Event.SaveDisplayName -> if (displayName.trim() == profile.displayName) advance()
          else saveStep(OnboardingStep.Name) { profiles.save(displayName, profile.bio.orEmpty()) }
        is Onboarding.Event.SetUsername -> {
          usernameText = event.value
          username = Username.Checking(event.value)
          errors = emptySet()
        }
        // While the username is still being checked or is invalid, this event does nothing.
        Onboarding.Event.SaveUsername -> if (username is Username.Unchanged) advance() else if (username.isValid)
          saveStep(OnboardingStep.Username) { profiles.saveUsername(username.value) }
        is Onboarding.Event.PickPhoto -> pickAvatar.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        Onboarding.Event.SaveAvatar -> {
          val selected = avatar
          if (selected == null) advance()
          else saveStep(OnboardingStep.Avatar) {
            // The image is prepared on the IO dispatcher inside the lambda handed to uploadAvatar.
            profiles.uploadAvatar { withContext(Dispatchers.IO) { LocalAvatarImage.prepare(contentResolver, selected) } }
          }
        }
        Onboarding.Event.NextPage -> advance()
        // This flow has no group or contacts step, so these events are ignored.
        Onboarding.Event.CreateGroup, Onboarding.Event.RequestContactsPermission -> Unit
      } },
    ),
    modifier = Modifier.fillMaxSize(),
  )
}
