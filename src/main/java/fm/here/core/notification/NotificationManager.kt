/*
 * Registers notification channels on Android O and later, then tracks whether push notifications
 * are enabled for the signed-in user. The outer class fixes the starting state: NotSupported when
 * custom Firebase options are configured, otherwise Disabled. The inner Authed class waits for a
 * loaded profile and a first token, writes that token to the profile, then keeps the shared state
 * Enabled only while the current token equals the one the profile stores. Callers feed tokens
 * through setToken and switch the stored token with toggle.
 */
package fm.here.core.notification

import android.content.res.Resources
import android.app.NotificationChannel
import android.os.Build

import fm.here.base.coroutines.firstNotNull
import fm.here.base.coroutines.windowed
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.UpdatableField
import fm.here.core.features.profile.UserProfileRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

import timber.log.Timber

class NotificationManager(private val androidNotificationManager: android.app.NotificationManager,
                      private val environmentConfig: EnvironmentConfig,
                      private val resources: Resources) {

  enum class State { NotSupported, Disabled, Enabled }

  private val _state: MutableStateFlow<State>
  private val isDefaultFirebase: Boolean

  init {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channels = NotificationChannels.entries.map { channel ->
        NotificationChannel(channel.id, resources.getString(channel.nameResId), channel.importance).apply {
          // setAllowBubbles exists only from API 29, so it needs its own check inside the O
          // branch.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) setAllowBubbles(channel.allowBubbles)
          enableVibration(channel.enableVibration)
          setShowBadge(channel.showBadge)
        }
      }
      androidNotificationManager.createNotificationChannels(channels)
    }

    // Any custom Firebase options leave the state NotSupported for good, because Authed then
    // launches no coroutines that could change it.
    isDefaultFirebase = environmentConfig.api.firebaseOptions == null

    // Notifications are only supported with the default Firebase configuration
    _state = MutableStateFlow(
      if (!isDefaultFirebase) State.NotSupported
      else State.Disabled
    )
  }

  fun getState(): StateFlow<State> = _state

  inner class Authed(
    private val coroutineScope: CoroutineScope,
    private val userProfileRepository: UserProfileRepository
  ) {
    /**
     * This is the same flow the outer getState returns, so changes made here reach those observers
     * too.
     */
    val state: StateFlow<State> = this@NotificationManager._state

    /**
     * Declared before the init block, whose undispatched coroutine may read it at once.
     */
    private val _token = MutableStateFlow<String?>(null)

    init {
      if (isDefaultFirebase) {
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
          // Wait for a loaded profile and the first token before syncing
          userProfileRepository.observe().first { it.result != null }
          updateProfile(_token.firstNotNull())

          coroutineScope.launch {
            // Replace the stored token only if the profile still holds the previous one
            _token.windowed(2, 1).collect { (oldToken, newToken) ->
              if (oldToken == userProfileRepository.observe().value.result?.notificationToken) {
                // The profile is read when each change arrives. If it holds "a" and the token
                // moves from "a" to "b", it is updated to "b". If toggle has cleared it to null,
                // "b" is not written back, so notifications stay off.
                updateProfile(newToken)
              }
            }
          }

          coroutineScope.launch {
            combine(
              _token,
              userProfileRepository.observe().map { it.result?.notificationToken }
            ) { actualToken, inUserProfile ->
              when {
                actualToken == null -> State.Disabled
                // A token the profile does not hold, such as after toggle stored null, counts as
                // Disabled.
                actualToken != inUserProfile -> State.Disabled
                else -> State.Enabled
              }
            }.collect { _state.value = it }
          }
        }
      }
    }

    val token: StateFlow<String?> get() = _token

    fun setToken(value: String?) {
      _token.value = value
    }

    suspend fun toggle() {
      userProfileRepository.update(notificationToken = UpdatableField.update(
        when (_state.value) {
          State.Disabled -> _token.value
          State.Enabled -> null
          State.NotSupported -> error("Not supported")
        }
      ))
    }

    internal fun close() {
      // Only Enabled is reset, so NotSupported survives close.
      if (_state.value == State.Enabled) _state.value = State.Disabled
    }

    /**
     * Failures are logged rather than thrown, so the collecting coroutines keep running.
     */
    private suspend fun updateProfile(token: String?) {
      userProfileRepository
        .update(notificationToken = UpdatableField.update(token))
        .onFailure { log.e("Failed to update notification token: ${it.message}") }
    }
  }

  companion object {
    private val log: Timber.Tree get() = Timber.tag("NotificationManager")
  }
}
