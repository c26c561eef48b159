/*
 * Wraps the profile repository's stream as a shared status value and, on construction, starts
 * coroutines in the injected scope that each observe the repository and react to the loaded
 * profile. One job signs the user out when loading starts failing, and one keeps the auth display
 * name in step with the profile. Three one-shot jobs wait for the first loaded profile to backfill
 * the display name, avatar and first app version. Another job turns on detailed logging once an
 * internal-tester profile appears. The companion holds field limits, default reactions and default
 * colours.
 */
package fm.here.core.features.profile

import androidx.compose.ui.graphics.Color
import fm.here.base.data.AppVersion
import fm.here.base.data.BuildConfig
import fm.here.base.log.enableDetailedLogging
import fm.here.core.data.Emoji
import fm.here.core.data.ImageData
import fm.here.core.data.UpdatableField
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.profile.data.UserProfileStatus
import fm.here.core.prefs.StoredPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.random.Random

class UserProfileManager(
  internal val authManager: AuthManager,
  private val buildConfig: BuildConfig,
  private val coroutineScope: CoroutineScope,
  private val random: Random,
  private val storedPrefs: StoredPrefs,
  internal val userProfileRepository: UserProfileRepository,
) {

  /**
   * Starts as null; Eagerly begins collecting at construction, so the status stays current even
   * with no subscribers.
   */
  val status: StateFlow<UserProfileStatus?> =
    userProfileRepository.observe().let(::UserProfileStatusFlow)
      .stateIn(coroutineScope, SharingStarted.Eagerly, null)

  init {
    coroutineScope.launch {
      // The error flag is de-duplicated before filtering, so sign-out fires once per change from
      // no error to error, not on every errored emission.
      userProfileRepository
        .observe()
        .dropWhile { it.result == null }
        .map { it.error != null }
        .distinctUntilChanged()
        .filter { it }
        .collect { authManager.signOut() }
    }

    // Fill in the display name from the signed-in user when the loaded profile has none
    coroutineScope.launch {
      // If the first loaded profile already has a name, takeWhile ends the flow empty, firstOrNull
      // gives null and no update is sent; otherwise exactly one update is made.
      userProfileRepository
        .observe()
        .dropWhile { it.result == null }
        .takeWhile { it.result?.displayName == null }
        .firstOrNull()
        ?.let {
          userProfileRepository
            .update(displayName = UpdatableField.update(authManager.user.value!!.displayName))
            .onFailure { log.e("Failed to update displayName: ${it.message}") }
        }
    }

    // Empty results and repeats of the same name are skipped, so the auth call only happens when
    // the name actually changes.
    coroutineScope.launch {
      userProfileRepository
        .observe()
        .mapNotNull { it.result?.displayName }
        .distinctUntilChanged()
        .collect { authManager.setDisplayName(it) }
    }

    // The photo URL is read once here, so a user with no photo at construction gets no avatar job.
    authManager.user.value?.photoUrl?.let { photoUrl ->
      // Fill in the avatar from the signed-in user's photo when the loaded profile has none
      coroutineScope.launch {
        userProfileRepository
          .observe()
          .dropWhile { it.result == null }
          .takeWhile { it.result?.avatar == null }
          .firstOrNull()
          ?.let {
            userProfileRepository
              .update(avatar = UpdatableField.update(ImageData(false, photoUrl, photoUrl)))
              .onFailure { log.e("Failed to update avatar: ${it.message}") }
          }
      }
    }

    // Store the current app version unless the profile already holds this or an older one
    coroutineScope.launch {
      val firstAppVersion: AppVersion? =
        userProfileRepository
          .observe()
          .dropWhile { it.result == null }
          .map { it.result?.firstAppVersion }
          .firstOrNull()
      // The stored value is written when it is missing or when the running build is older; for
      // example, a stored version newer than the current build gets replaced by the current one.
      if (firstAppVersion != null && buildConfig.appVersion >= firstAppVersion) return@launch
      userProfileRepository
        .update(firstAppVersion = UpdatableField.update(buildConfig.appVersion))
        .onFailure { log.e("Failed to update firstAppVersion: ${it.message}") }
    }

    // Turn on detailed logging for internal testers, unless the setting was already chosen
    coroutineScope.launch {
      // Any stored choice, true or false, counts as already decided.
      if (storedPrefs.enableDetailedLogging.get() != null) return@launch
      userProfileRepository
        .observe()
        .mapNotNull { it.result }
        .firstOrNull { it.isInternalTester }
        ?.let {
          storedPrefs.enableDetailedLogging.set(true)
          enableDetailedLogging()
          log.i("Detail logging enabled for internalTester account")
        }
    }
  }

  /**
   * Uses the injected Random, so a seeded instance gives repeatable picks among the nine entries.
   */
  fun generateRandomDefaultColor(): Color = DefaultColor.entries.random(random).color

  companion object {
    const val MAX_BIO_LENGTH = 130
    const val MAX_DISPLAY_NAME_LENGTH = 130
    const val MAX_PRONOUNS_LENGTH = 20
    const val MAX_RECENT_REACTIONS_COUNT = 30

    /**
     * A linked map keeps insertion order, so keys run '1' to '9' and then '0'.
     */
    val defaultReactions =
      linkedMapOf(
        '1' to Emoji("\uD83E\uDD72"),
        '2' to Emoji("\uD83D\uDC96"),
        '3' to Emoji("\uD83C\uDF86"),
        '4' to Emoji("\uD83D\uDC4F"),
        '5' to Emoji("\uD83D\uDC4D"),
        '6' to Emoji("\uD83C\uDF08"),
        '7' to Emoji("\uD83C\uDF49"),
        '8' to Emoji("\uD83E\uDD0C"),
        '9' to Emoji("\uD83E\uDD84"),
        '0' to Emoji("\uD83D\uDE05"),
      )

    /**
     * Each access builds a fresh tagged tree.
     */
    internal val log: Timber.Tree
      get() = Timber.tag("UserProfileManager")

    /**
     * Each value is an ARGB long with full alpha, so every default colour is opaque.
     */
    enum class DefaultColor(val color: Color) {
      Blue(Color(0xFF1B77E4)),
      Green(Color(0xFF22936A)),
      Lime(Color(0xFFA9CE58)),
      Magenta(Color(0xFFA21D81)),
      Orange(Color(0xFFF7675C)),
      Purple(Color(0xFF6B1BE3)),
      Seafoam(Color(0xFF2293AA)),
      Violet(Color(0xFF9668F8)),
      Yellow(Color(0xFFFEB445)),
    }
  }
}
