/*
 * Assembles the app-level Koin module. It pulls in the shared support modules and each screen's
 * module, then registers a PresenceTracker inside authedScope and one app-wide ImagePreloader. The
 * JvmName annotation makes the generated Java facade class UiModuleKt; without it, a file named
 * UiModuleKt.kt would produce UiModuleKtKt.
 */
@file:JvmName("UiModuleKt")

package fm.here.ui.koin

import fm.here.base.koin.BaseModule
import fm.here.base.koin.authedScope
import fm.here.base.presence.PresenceTracker
import fm.here.core.koin.CoreModule
import fm.here.design.media.ImageLoaders
import fm.here.media.koin.MediaCoreModule
import fm.here.ui.ImagePreloader
import fm.here.ui.features.chatpicker.ChatPickerModule
import fm.here.ui.features.chats.ChatsModule
import fm.here.ui.features.chats.chat.ChatMessageOptionsModule
import fm.here.ui.features.chats.chat.ChatModule
import fm.here.ui.features.chats.chat.UiChatModule
import fm.here.ui.features.chats.skin.ChatSkinPickerModule
import fm.here.ui.features.colorpicker.ColorPickerModule
import fm.here.ui.features.contacts.InviteContactsModule
import fm.here.ui.features.createroom.FinalizeNewRoomModule
import fm.here.ui.features.createroom.PickFriendsModule
import fm.here.ui.features.emojipicker.EmojiPickerModule
import fm.here.ui.features.emojipicker.StickerPackPickerModule
import fm.here.ui.features.feedback.FeedbackModule
import fm.here.ui.features.friends.FriendRequestModule
import fm.here.ui.features.friends.FriendsModule
import fm.here.ui.features.friends.search.FriendsSearchModule
import fm.here.ui.features.gifpicker.GifPickerModule
import fm.here.ui.features.groups.CreateGroupModule
import fm.here.ui.features.groups.EditGroupNameModule
import fm.here.ui.features.groups.GroupBouncerModule
import fm.here.ui.features.groups.remix.MuralRemixModule
import fm.here.ui.features.groups.settings.GroupAddFriendsModule
import fm.here.ui.features.groups.settings.GroupMembersModule
import fm.here.ui.features.groups.settings.GroupSettingsModule
import fm.here.ui.features.imagepicker.ImagePickerModule
import fm.here.ui.features.lobby.LobbyModule
import fm.here.ui.features.lobby.background.EditLobbyBackgroundModule
import fm.here.ui.features.lobby.call.CallFriendsModule
import fm.here.ui.features.lobby.groups.GroupsModule
import fm.here.ui.features.lobby.message.MessageFriendsModule
import fm.here.ui.features.lobby.rooms.RoomsModule
import fm.here.ui.features.mediaviewer.MediaViewerModule
import fm.here.ui.features.notifications.NotificationOverlayModule
import fm.here.ui.features.onboarding.OnboardingModule
import fm.here.ui.features.photopicker.PhotoPickerModule
import fm.here.ui.features.presence.PresenceTrackerImpl
import fm.here.ui.features.profile.EditMoodModule
import fm.here.ui.features.profile.EditProfileModule
import fm.here.ui.features.profile.ProfileModule
import fm.here.ui.features.profile.ThemePickerModule
import fm.here.ui.features.room.EditRoomModule
import fm.here.ui.features.room.RoomBouncerModule
import fm.here.ui.features.room.RoomModule
import fm.here.ui.features.room.call.RoomCallModule
import fm.here.ui.features.room.decor.RoomDecorModule
import fm.here.ui.features.room.feed.RoomFeedMessageOptionsModule
import fm.here.ui.features.room.feed.RoomFeedModule
import fm.here.ui.features.room.focused.artboard.FocusedArtboardModule
import fm.here.ui.features.room.mediaplayer.YouTubeSearchModule
import fm.here.ui.features.room.members.RoomMembersModule
import fm.here.ui.features.room.settings.RoomSettingsModule
import fm.here.ui.features.room.waitlist.RoomWaitlistModule
import fm.here.ui.features.roompicker.RoomPickerModule
import fm.here.ui.features.settings.AddPhoneModule
import fm.here.ui.features.settings.SettingsModule
import fm.here.ui.features.share.ShareLandingModule
import fm.here.ui.features.stickermaker.StickerMakerModule
import fm.here.ui.features.templatepicker.TemplatePickerModule
import fm.here.ui.features.textstylepicker.TextStylePickerModule
import fm.here.ui.features.usercards.EditUserCardModule
import fm.here.ui.features.usercards.UserCardModule
import fm.here.ui.features.videoeditor.VideoEditorModule
import fm.here.ui.features.welcome.InitialModule
import fm.here.ui.features.welcome.signInWithEmailModule
import fm.here.ui.features.welcome.SignInWithPhoneModule
import fm.here.ui.features.welcome.WelcomeModule
import fm.here.uicore.config.Config
import fm.here.uicore.koin.UiCoreModule
import fm.here.uicore.util.ActivityTracker
import org.koin.core.module.Module
import org.koin.dsl.module
import kotlinx.coroutines.CoroutineScope
import android.content.Context

/**
 * The two includes calls only group the support and screen modules; both add their modules to this
 * one. The screen list is kept roughly alphabetical, and a new screen module only becomes
 * resolvable once it is listed here.
 */
val UiModule: Module = module {
  // Support modules
  includes(
    BaseModule,
    CoreModule,
    MediaCoreModule,
    NotificationOverlayModule,
    ShareLandingModule,
    UiChatModule,
    UiCoreModule,
  )
  // Screen modules
  includes(
    AddPhoneModule,
    CallFriendsModule,
    ChatMessageOptionsModule,
    ChatModule,
    ChatPickerModule,
    ChatSkinPickerModule,
    ChatsModule,
    ColorPickerModule,
    CreateGroupModule,
    EditGroupNameModule,
    EditLobbyBackgroundModule,
    EditMoodModule,
    EditProfileModule,
    EditRoomModule,
    EditUserCardModule,
    EmojiPickerModule,
    FeedbackModule,
    FinalizeNewRoomModule,
    FriendRequestModule,
    FriendsModule,
    FriendsSearchModule,
    FocusedArtboardModule,
    GifPickerModule,
    GroupAddFriendsModule,
    GroupBouncerModule,
    GroupMembersModule,
    GroupSettingsModule,
    GroupsModule,
    ImagePickerModule,
    InitialModule,
    InviteContactsModule,
    LobbyModule,
    MediaViewerModule,
    MessageFriendsModule,
    MuralRemixModule,
    OnboardingModule,
    PhotoPickerModule,
    PickFriendsModule,
    ProfileModule,
    RoomBouncerModule,
    RoomCallModule,
    RoomDecorModule,
    RoomFeedModule,
    RoomFeedMessageOptionsModule,
    RoomMembersModule,
    RoomModule,
    RoomPickerModule,
    RoomSettingsModule,
    RoomWaitlistModule,
    RoomsModule,
    SettingsModule,
    signInWithEmailModule,
    SignInWithPhoneModule,
    StickerMakerModule,
    StickerPackPickerModule,
    TemplatePickerModule,
    TextStylePickerModule,
    ThemePickerModule,
    UserCardModule,
    VideoEditorModule,
    WelcomeModule,
    YouTubeSearchModule,
  )

  // Definitions inside authedScope are Koin scoped definitions, so a PresenceTracker lives as long
  // as the scope instance that created it rather than for the whole app.
  authedScope {
    // The binding is registered under the PresenceTracker interface, so consumers must ask for
    // that type. Requesting PresenceTrackerImpl directly finds no definition.
    scoped<PresenceTracker> {
      PresenceTrackerImpl(
        get<ActivityTracker>(),
      )
    }
  }
  // single creates one ImagePreloader lazily, on the first request, and reuses it afterwards.
  // Config, Context, CoroutineScope and ImageLoaders must each have a definition somewhere in the
  // graph, or that first get throws.
  single {
    // The arguments are passed by name, so they stay correct if the constructor's parameter order
    // changes.
    ImagePreloader(
      config = get<Config>(),
      context = get<Context>(),
      coroutineScope = get<CoroutineScope>(),
      imageLoaders = get<ImageLoaders>(),
    )
  }
}
