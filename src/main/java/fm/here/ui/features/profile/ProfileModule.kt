/*
 * Registers two Koin factories for the profile sheet screen, both keyed by the ProfileSheet type
 * qualifier. The presenter factory takes the sheet, a navigator and a circuit context as ordered
 * parameters and pulls its repositories and services from the authenticated scope. It compares the
 * profiled user with the signed-in user to decide which picker presenters exist. The UI factory
 * hands back ProfileUi.
 */
package fm.here.ui.features.profile

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.RoomWaitlistRepository
import fm.here.media.soundplayer.SoundPlayer
import fm.here.ui.features.chatpicker.getChatPickerPresenter
import fm.here.ui.features.chatpicker.ChatPickerPresenter
import fm.here.ui.features.roompicker.getRoomPickerPresenter
import fm.here.ui.features.roompicker.RoomPickerPresenter
import fm.here.uicore.config.Config
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val ProfileModule: Module = module {
  factory<Presenter<*>>(TypeQualifier(ProfileSheet::class)) { (profileSheet: ProfileSheet, navigator: Navigator, circuitContext: CircuitContext) ->
    val feature = getAuthedScope()
    // The signed-in user's id; comparing it with profileUserId decides whether the chat and room
    // pickers are built.
    val selfId = feature.get<UserId>()
    // Room invites are only offered on other users' profiles opened outside a room.
    val roomPickerPresenter: RoomPickerPresenter? =
      if (profileSheet.profileUserId != selfId && profileSheet.roomId == null) {
        feature.getRoomPickerPresenter(Analytics.InviteSource.PROFILE_SHEET, navigator)
      } else {
        null
      }
    val presenter = ProfilePresenter(
      analytics = feature.get<Analytics>(),
      chatPickerPresenter =
        if (profileSheet.profileUserId != selfId) {
          feature.getChatPickerPresenter(navigator)
        } else {
          null
        },
      chatRepository = feature.get<ChatRepository>(),
      friendsRepository = feature.get<FriendsRepository>(),
      navigator = navigator,
      onlineStatusRepository = feature.get<OnlineStatusRepository>(),
      profileId = profileSheet.profileUserId,
      roomId = profileSheet.roomId,
      roomPickerPresenter = roomPickerPresenter,
      roomPresenceRepository = feature.get<RoomPresenceRepository>(),
      roomRepository = feature.get<RoomRepository>(),
      roomWaitlistRepository = feature.get<RoomWaitlistRepository>(),
      soundEffects = feature.get<Config>().soundEffects,
      soundPlayer = feature.get<SoundPlayer>(),
      userId = feature.get<UserId>(),
      userProfileRepository = feature.get<UserProfileRepository>(),
    )
    presenter
  }
  // Resolved with the sheet and circuit context as parameters, and returns the same ProfileUi
  // value on every call.
  factory<Ui<*>>(TypeQualifier((ProfileSheet::class))) { (profileSheet: ProfileSheet, circuitContext: CircuitContext) ->
    getAuthedScope()
    ProfileUi
  }
}
