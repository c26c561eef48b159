/*
 * Declares the contract for reporting user and system events. Each method stands for one event and
 * takes that event's properties as typed arguments. Nested enums and a sealed interface fix the
 * allowed values for categorical properties, and several of them are shared by more than one
 * event. The interface holds no state and no behaviour of its own, so what happens to an event is
 * up to the class that implements it. Nullable parameters let callers report an event when a value
 * such as a member count, network capabilities or a board id is not known.
 */
package fm.here.core.analytics

import fm.here.core.data.NetworkCapabilities
import fm.here.core.data.ReactionOption
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.chat.data.ChatSkin
import fm.here.core.features.room.data.NetworkState
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomDecorCategory
import fm.here.core.features.room.data.RoomEvent
import kotlin.time.Duration

interface Analytics {

    /**
     * Kinds of element reported by boardElementAdded; unlike most enums in this interface its
     * constants use mixed-case names.
     */
    enum class BoardElementType {
        Image, GifImage, GifSticker, GifText, Artboard, MediaPlayer, Spawn, Text, Mood, Remix, Video
    }

    enum class BoardElementAddedDestination {
        CARD, ROOM
    }

    /**
     * boardId, memberCount and onlineMemberCount are nullable, so an addition can be reported
     * without a board or member counts.
     */
    fun boardElementAdded(
        type: BoardElementType,
        boardId: String?,
        destination: BoardElementAddedDestination,
        memberCount: Int?,
        onlineMemberCount: Int?
    )

    /**
     * Where a boid was clicked; the same three places reappear in ChatType, so keep the two enums
     * in step when adding a surface.
     */
    enum class BoidClickedSource {
        LOBBY, CHAT_GROUP, CHAT_DM
    }

    fun boidClicked(
        source: BoidClickedSource
    )

    enum class BoidSelectorClickedAction {
        SELECT, OPEN_SHEET
    }

    enum class BoidSelectorClickedTarget {
        FRIENDS, SUGGESTED
    }

    fun boidSelectorClicked(
        action: BoidSelectorClickedAction,
        target: BoidSelectorClickedTarget
    )

    /**
     * Three separate counts in one call, so callers must gather offline, online and suggested
     * totals before reporting.
     */
    fun boidStats(
        offline: Int,
        online: Int,
        suggested: Int,
    )

    fun callAnswered(roomId: String)

    fun chatCreated(
        chatId: String,
        vibeId: String
    )

    fun chatDeleted(
        chatId: String,
        memberCount: Int
    )

    fun chatJoined(
        chatId: String,
        memberCount: Int
    )

    fun chatLeft(
        chatId: String,
        memberCount: Int
    )

    enum class ChatMessageType {
        GIF, INVITE, TEXT, IMAGE, VIDEO, VOICE_NOTE
    }

    enum class ChatMessageSentSource {
        CHAT, SHARE, OTHER
    }

    /**
     * types is a Set, so a message carrying, for example, TEXT twice and IMAGE once reports TEXT
     * and IMAGE once each. inviteSource and mediaDuration are nullable for messages with no invite
     * or media, and kotlin.time.Duration keeps the unit with the value.
     */
    fun chatMessageSent(
        source: ChatMessageSentSource,
        chatId: String,
        types: Set<ChatMessageType>,
        inviteSource: InviteSource?,
        mediaDuration: Duration?,
        memberCount: Int?,
        onlineMemberCount: Int?,
    )

    /**
     * Part of a chat skin a preview touched; chatSkinPreviewed takes exactly one category per
     * call.
     */
    enum class ChatSkinCategory {
        Theme, Background, Decorator, Frame, Particle, SectionFont, SystemFont, TitleFont
    }

    /**
     * name and oldName are both nullable, so a preview can go from no value to a value, or back
     * again.
     */
    fun chatSkinPreviewed(
        chatId: String,
        memberCount: Int,
        onlineMemberCount: Int,
        category: ChatSkinCategory,
        name: String?,
        oldName: String?
    )

    fun chatSkinSaved(
        chatId: String,
        memberCount: Int,
        onlineMemberCount: Int,
        numChanges: Int,
        skin: ChatSkin
    )

    /**
     * The two self contact counts are nullable while the two extra counts are not, so an unknown
     * self match differs from a zero.
     */
    fun contactsLoaded(
        count: Int,
        emailCount: Int,
        phoneCount: Int,
        selfEmailContactCount: Int?,
        selfPhoneContactCount: Int?,
        selfExtraEmailCount: Int,
        selfExtraPhoneCount: Int,
    )

    fun contactsSynced(
        added: Int,
        deleted: Int,
        foundByEmail: Int,
        foundByPhone: Int
    )

    /**
     * Sealed with two variants, so an exhaustive when needs only two branches: a push with its
     * non-null type string, or a URL whose utmSource may be null.
     */
    sealed interface DeeplinkSource {
        data class FcmDeeplinkSource(
            val pushType: String,
        ) : DeeplinkSource

        data class UrlDeeplinkSource(
            val utmSource: String?,
        ) : DeeplinkSource
    }

    fun deeplinkReceived(
        source: DeeplinkSource,
        target: String,
    )

    /**
     * Passed to chatMessageSent as a nullable argument; null there means the message had no invite
     * source.
     */
    enum class InviteSource {
        ROOM_FRIENDS_SHEET, ROOM_MEMBERS_SHEET, PROFILE_SHEET, CREATE_ROOM_SCREEN, CHAT_SCREEN
    }

    fun emailSignInLinkFailed()

    fun emailSignInLinkSent()

    fun emailVerificationFailed()

    fun emailVerificationSent()

    fun feedMessageSent(
        roomId: String,
    )

    enum class FriendRequestSource {
        CONTACTS, SEARCH, SUGGESTION
    }

    fun friendRequestSent(
        receiverId: String,
        source: FriendRequestSource
    )

    enum class FriendResponseSource {
        NOTIFICATION, SHEET
    }

    fun friendRequestAccepted(
        requesterId: String,
        source: FriendResponseSource
    )

    fun friendRequestIgnored(
        requesterId: String,
        source: FriendResponseSource
    )

    fun groupBackgroundChanged(
        groupId: String,
        isCustom: Boolean
    )

    fun groupBackgroundUploaded(
        groupId: String
    )

    fun groupFontChanged(
        groupId: String,
        font: String
    )

    enum class GroupLinkSharedSource {
        GROUP_CHAT, GROUP_SETTINGS
    }

    fun groupLinkShared(
        groupId: String,
        memberCount: Int,
        source: GroupLinkSharedSource
    )

    /**
     * priorCount is the member count before the removal, so removing one from a group of 5 passes
     * 5, not 4.
     */
    fun groupMemberRemoved(
        groupId: String,
        priorCount: Int
    )

    fun groupMembersAdded(
        groupId: String,
        addedCount: Int,
        priorCount: Int
    )

    fun groupNotificationsEnabled(
        groupId: String,
        enabled: Boolean
    )

    fun groupRenamed(
        groupId: String
    )

    fun groupViewed(
        groupId: String,
        memberCount: Int,
        onlineMemberCount: Int?
    )

    fun lobbyBackgroundChanged(
        isCustom: Boolean
    )

    enum class LobbyDialButtonClickedTarget {
        OPENED, CLOSED, NEW_GROUP, NEW_MESSAGE, ADD_FRIEND, CALL_FRIEND
    }

    fun lobbyDialButtonClicked(
        target: LobbyDialButtonClickedTarget
    )

    /**
     * reason is a free-text String and roomId is nullable, so a snapshot can be reported outside
     * any room.
     */
    fun memoryStats(
        isLowRamDevice: Boolean,
        memoryAvailableMB: Int,
        memoryFreeMB: Int,
        memoryLargeExtraMB: Int,
        memoryMaxMB: Int,
        memoryTotalMB: Int,
        memoryUsedMB: Int,
        reason: String,
        roomId: String?,
        shouldFlush: Boolean
    )

    /**
     * Chat kind reported with messageReactionAdded.
     */
    enum class ChatType {
        RoomFeed, Dm, Group
    }

    fun messageReactionAdded(
        chatType: ChatType,
        reaction: ReactionOption
    )

    fun moodRemoved()

    fun moodUpdated(
        textChanged: Boolean,
        themeChanged: Boolean,
    )

    /**
     * activityId and networkCapabilities are nullable, while hasInternet and networkState are
     * always required.
     */
    fun networkStateUpdated(
        activityId: String?,
        hasInternet: Boolean,
        networkCapabilities: NetworkCapabilities?,
        networkState: NetworkState
    )

    fun onboardingCompleted()

    /**
     * screenInfo is nullable; the Activity overload in the extension file passes null when it gets
     * no Activity.
     */
    fun pageLoaded(
        title: String,
        screenInfo: ScreenInfo?,
    )

    fun profileFontChanged(name: String)

    enum class ProfileOpenedSource {
        BOID, CHAT, FRIEND_REQUESTS, FRIENDS, GROUP_MEMBERS, LOBBY, ROOM_FEED, ROOM_MEMBERS, ROOM_WAITLIST
    }

    /**
     * Shared by profileOpened and userCardViewed, so a new target value affects both events.
     */
    enum class ProfileTarget {
        SELF, FRIEND, OTHER
    }

    fun profileOpened(source: ProfileOpenedSource, target: ProfileTarget)

    fun profileThemeChanged(
        themeName: String,
        oldThemeName: String?
    )

    fun roomBackgroundChanged(
        roomId: String
    )

    /**
     * Reports both the old and the new shape, so a change from one ClipType to another is one
     * call.
     */
    fun roomCameraShapeChanged(
        from: BoardElement.ClipType,
        to: BoardElement.ClipType
    )

    fun roomCameraToggled(enabled: Boolean)

    fun roomColorPickerOpened()

    fun roomCreated(
        templateRoomId: String?,
        templateName: String?,
        groupId: String?,
    )

    fun roomDecorAdded(
        category: RoomDecorCategory,
    )

    /**
     * Where a room entry started; roomEntered takes one source per call, together with the
     * Room.JoinMode.
     */
    enum class RoomEnteredSource {
        CALL_IN_CHAT,
        CALL_IN_PROFILE,
        CALL_NOTIFICATION,
        CREATION,
        DEEPLINK,
        GROUP,
        LOBBY_GROUPS,
        LOBBY_ROOMS
    }

    fun roomEntered(
        roomId: String,
        joinMode: Room.JoinMode,
        source: RoomEnteredSource
    )

    fun roomExited(
        roomId: String,
    )

    fun roomFeedOpened(
        presentUserCount: Int,
    )

    fun roomHeadHandExtended(type: RoomEvent.HandPosition.HandType)

    fun roomLensSelected(
        name: String,
        roomId: String,
    )

    fun roomLensesRemoved(
        roomId: String,
    )

    fun roomLineDrawn(temporary: Boolean)

    fun roomMicrophoneToggled(enabled: Boolean)

    fun roomNotificationsSet(mute: Boolean)

    fun roomReactionCustomized(reaction: String)

    fun roomReactionSent(blasted: Boolean, reaction: String)

    fun screenshotTaken(
        pageTitle: String?,
    )

    /**
     * Shared by signInCanceled, signInFailed and signedIn, so every sign-in outcome carries the
     * same method values.
     */
    enum class SignInMethod {
        EMAIL, EMAIL_LINK, GOOGLE, GOOGLE_LEGACY, PHONE
    }

    fun signInCanceled(method: SignInMethod)

    /**
     * isNewUser and message are nullable here, unlike in signedIn where isNewUser is always given.
     */
    fun signInFailed(
        method: SignInMethod,
        isNewUser: Boolean?,
        message: String?,
    )

    fun signedIn(method: SignInMethod, isNewUser: Boolean)

    /**
     * existingCards is passed as an Int count next to the added card's id.
     */
    fun userCardAdded(
        cardId: String,
        existingCards: Int,
    )

    fun userCardDeleted(
        cardId: String,
    )

    fun userCardEnteredEdit(cardId: String)

    /**
     * card and total are Int values, unlike the String cardId taken by the other user card events.
     */
    fun userCardViewed(
        card: Int,
        total: Int,
        target: ProfileTarget,
    )

    /**
     * janusSessionId is a Long, while roomId is required and networkCapabilities may be null.
     */
    fun webRtcConnected(
        janusSessionId: Long,
        networkCapabilities: NetworkCapabilities?,
        roomId: String,
    )

    /**
     * errorMessage is nullable, so an error with no message can still be reported with its network
     * context.
     */
    fun webRtcError(
        errorMessage: String?,
        hasInternet: Boolean,
        networkCapabilities: NetworkCapabilities?,
        roomId: String,
    )

    /**
     * Takes the same network context as webRtcError but no message, as a reconnect carries no
     * error text.
     */
    fun webRtcReconnecting(
        hasInternet: Boolean,
        networkCapabilities: NetworkCapabilities?,
        roomId: String,
    )
}
