/*
 * Sends the app's analytics events to Segment. Each typed interface method builds a serializable
 * event object and hands it to the private track helper, which encodes the object to JSON on the
 * IO dispatcher, adds the app-wide extra properties and sends it under the serializer's serial
 * name. Without a Segment key, segment stays null and events are only logged. The inner Authed
 * class writes profile and friend data into three state flows, which init combines with the
 * signed-in user to keep Segment's identify traits current. Until an Authed instance exists, those
 * traits go out as nulls.
 */
package fm.here.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.segment.analytics.kotlin.android.Analytics as AndroidAnalytics
import com.segment.analytics.kotlin.core.Analytics as SegmentAnalytics
import fm.here.analytics.data.*
import fm.here.analytics.util.serialName
import fm.here.base.data.AppVersion
import fm.here.base.data.BuildConfig
import fm.here.base.util.getCurrentCountryCode
import fm.here.base.util.getCurrentLanguageCode
import fm.here.core.analytics.Analytics
import fm.here.core.analytics.ScreenInfo
import fm.here.core.data.NetworkCapabilities
import fm.here.core.data.ReactionOption
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.chat.data.ChatSkin
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.data.NetworkState
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomDecorCategory
import fm.here.core.features.room.data.RoomEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import timber.log.Timber
import kotlin.time.Duration

/**
 * segmentKey decides whether anything reaches Segment: null leaves segment unset, and every method
 * below then only logs. json must be able to encode every event type passed to track, and its
 * settings decide whether null fields and default values appear in the sent properties.
 */
class AnalyticsImpl(
    private val applicationContext: Context,
    private val authManager: AuthManager,
    private val buildConfig: BuildConfig,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
    internal val json: Json,
    private val segmentKey: String?
) : Analytics {
    /**
     * Starts at null and is written only by Authed; while null, the identify flow sends this trait
     * as a JSON null rather than leaving it out.
     */
    internal val firstAppVersion = MutableStateFlow<AppVersion?>(null)
    /**
     * Holds the last known friend count; Authed skips emissions without a result, so a failed load
     * keeps the previous count instead of clearing it.
     */
    internal val friendCount = MutableStateFlow<Int?>(null)
    /**
     * Set together with firstAppVersion from each profile emission in Authed, so a profile with no
     * result resets both to null.
     */
    internal val isInternalTester = MutableStateFlow<Boolean?>(null)
    /**
     * Built once at construction, so a later change to the device's country or language is not
     * reflected until a new instance is made. track merges these into every event with these
     * values on the right, so a same-named event field is overwritten by them.
     */
    internal val extraProperties = mapOf(
        "appSignedBy" to JsonPrimitive(buildConfig.signedBy.serialName),
        "countryCode" to JsonPrimitive(getCurrentCountryCode()),
        "languageCode" to JsonPrimitive(getCurrentLanguageCode())
    )
    /**
     * Written only in init and read by track and memoryStats; null means Segment is not
     * configured.
     */
    internal var segment: SegmentAnalytics? = null

    /**
     * The Segment client and its identify collector exist only when a key is given; with a null
     * key the whole class degrades to logging.
     */
    init {
        if (segmentKey != null) {
            // trackApplicationLifecycleEvents makes the Segment library record app lifecycle
            // events itself, beside the events tracked here.
            segment = AndroidAnalytics(segmentKey, applicationContext) {
                this.trackApplicationLifecycleEvents = true
                // Queued events are sent once three are waiting, or when the 10-second flush
                // interval passes, whichever comes first.
                this.flushAt = 3
                this.flushInterval = 10
            }

            // Keeps the Segment identity in sync with the signed-in user and their traits
            coroutineScope.launch(ioDispatcher) {
                // combine emits only after every source has a value. The three state flows start
                // at null, so the first identify fires as soon as a non-null user appears.
                // mapNotNull drops signed-out emissions, so signing out sends no identify and
                // leaves the last identity in place.
                combine(
                    authManager.user.mapNotNull { it },
                    firstAppVersion,
                    friendCount,
                    isInternalTester
                ) { user, appVersion, friends, internalTester ->
                    user.id.token to buildJsonObject {
                        put("firstAppVersion", appVersion?.toString())
                        put("friendCount", friends)
                        put("isInternalTester", internalTester)
                    }
                }
                    .distinctUntilChanged()
                    .debounce(100L)
                    .collect { (userId, traits) -> segment?.identify(userId, traits) }
            }

            // Logged once per construction, so the log shows which mode this instance runs in.
            log.i("Segment is configured.")
        } else {
            log.i("Segment is not configured.")
        }
    }

    /**
     * Parameters are forwarded in constructor order. The two literal nulls fill BoardElementAdded
     * fields this method has no value for, so reordering that class's constructor would shift
     * values silently.
     */
    override fun boardElementAdded(
        type: Analytics.BoardElementType,
        boardId: String?,
        destination: Analytics.BoardElementAddedDestination,
        memberCount: Int?,
        onlineMemberCount: Int?
    ) {
        track(
            BoardElementAdded.serializer(),
            BoardElementAdded(
                type.serialName,
                boardId,
                destination.serialName,
                null,
                null,
                memberCount,
                onlineMemberCount
            )
        )
    }

    /**
     * Enum-like arguments across this class are sent as their serialName strings, never as Kotlin
     * names.
     */
    override fun boidClicked(source: Analytics.BoidClickedSource) {
        track(BoidClicked.serializer(), BoidClicked(source = source.serialName))
    }

    override fun boidSelectorClicked(
        action: Analytics.BoidSelectorClickedAction,
        target: Analytics.BoidSelectorClickedTarget
    ) {
        track(BoidSelectorClicked.serializer(), BoidSelectorClicked(action = action.serialName, target = target.serialName))
    }

    override fun boidStats(
        offline: Int,
        online: Int,
        suggested: Int
    ) {
        // Positional arguments, so offline, online and suggested must stay in BoardElementAdded's
        // sibling BoidStats constructor order.
        track(BoidStats.serializer(), BoidStats(offline, online, suggested))
    }

    override fun callAnswered(roomId: String) {
        track(CallAnswered.serializer(), CallAnswered(roomId))
    }

    override fun chatCreated(chatId: String, vibeId: String) {
        track(ChatCreated.serializer(), ChatCreated(chatId, vibeId))
    }

    override fun chatDeleted(chatId: String, memberCount: Int) {
        track(ChatDeleted.serializer(), ChatDeleted(chatId, memberCount))
    }

    override fun chatJoined(chatId: String, memberCount: Int) {
        track(ChatJoined.serializer(), ChatJoined(chatId, memberCount))
    }

    override fun chatLeft(chatId: String, memberCount: Int) {
        track(ChatLeft.serializer(), ChatLeft(chatId, memberCount))
    }

    /**
     * The several optional counts and sources are passed through as null when unknown and are not
     * defaulted here.
     */
    override fun chatMessageSent(
        source: Analytics.ChatMessageSentSource,
        chatId: String,
        types: Set<Analytics.ChatMessageType>,
        inviteSource: Analytics.InviteSource?,
        mediaDuration: Duration?,
        memberCount: Int?,
        onlineMemberCount: Int?
    ) {
        track(
            ChatMessageSent.serializer(),
            ChatMessageSent(
                messageType = types.map { it.serialName }.sorted().joinToString("+"),
                source = source.serialName,
                chatId = chatId,
                inviteSource = inviteSource?.serialName,
                mediaSeconds = mediaDuration?.inWholeMilliseconds?.div(1000f),
                memberCount = memberCount,
                onlineMemberCount = onlineMemberCount
            )
        )
    }

    override fun chatSkinPreviewed(
        chatId: String,
        memberCount: Int,
        onlineMemberCount: Int,
        category: Analytics.ChatSkinCategory,
        name: String?,
        oldName: String?
    ) {
        track(
            ChatSkinPreviewed.serializer(),
            ChatSkinPreviewed(
                chatId = chatId,
                memberCount = memberCount,
                onlineMemberCount = onlineMemberCount,
                category = category.serialName,
                name = name,
                oldName = oldName
            )
        )
    }

    /**
     * The skin is flattened into plain strings. Any part the skin lacks, such as a missing fonts
     * object, sends all three font fields as null.
     */
    override fun chatSkinSaved(
        chatId: String,
        memberCount: Int,
        onlineMemberCount: Int,
        numChanges: Int,
        skin: ChatSkin
    ) {
        track(
            ChatSkinSaved.serializer(),
            ChatSkinSaved(
                chatId = chatId,
                memberCount = memberCount,
                onlineMemberCount = onlineMemberCount,
                numChanges = numChanges,
                background = skin.background?.name,
                frame = skin.frame?.name,
                particle = skin.particles?.name,
                theme = skin.name,
                titleFont = skin.fonts?.title,
                sectionFont = skin.fonts?.section,
                systemFont = skin.fonts?.system
            )
        )
    }

    /**
     * The seven counts go in by position, so this order must match the ContactsLoaded constructor
     * exactly. The self contact counts may be null, while the extra counts may not.
     */
    override fun contactsLoaded(
        count: Int,
        emailCount: Int,
        phoneCount: Int,
        selfEmailContactCount: Int?,
        selfPhoneContactCount: Int?,
        selfExtraEmailCount: Int,
        selfExtraPhoneCount: Int
    ) {
        track(
            ContactsLoaded.serializer(),
            ContactsLoaded(
                count,
                emailCount,
                phoneCount,
                selfEmailContactCount,
                selfPhoneContactCount,
                selfExtraEmailCount,
                selfExtraPhoneCount
            )
        )
    }

    override fun contactsSynced(
        added: Int,
        deleted: Int,
        foundByEmail: Int,
        foundByPhone: Int
    ) {
        track(
            ContactsSynced.serializer(),
            ContactsSynced(
                added = added,
                deleted = deleted,
                foundByEmail = foundByEmail,
                foundByPhone = foundByPhone
            )
        )
    }

    override fun deeplinkReceived(source: Analytics.DeeplinkSource, target: String) {
        track(
            DeeplinkReceived.serializer(),
            DeeplinkReceived(
                source = source.serialName,
                target = target
            )
        )
    }

    override fun emailVerificationFailed() {
        track(EmailVerificationFailed.serializer(), EmailVerificationFailed())
    }

    override fun emailVerificationSent() {
        track(EmailVerificationSent.serializer(), EmailVerificationSent())
    }

    override fun emailSignInLinkFailed() {
        track(EmailSignInLinkFailed.serializer(), EmailSignInLinkFailed())
    }

    override fun emailSignInLinkSent() {
        track(EmailSignInLinkSent.serializer(), EmailSignInLinkSent())
    }

    override fun feedMessageSent(roomId: String) {
        track(FeedMessageSent.serializer(), FeedMessageSent(roomId))
    }

    override fun friendRequestAccepted(requesterId: String, source: Analytics.FriendResponseSource) {
        track(FriendRequestAccepted.serializer(), FriendRequestAccepted(requesterId, source.serialName))
    }

    override fun friendRequestIgnored(requesterId: String, source: Analytics.FriendResponseSource) {
        track(FriendRequestIgnored.serializer(), FriendRequestIgnored(requesterId, source.serialName))
    }

    override fun friendRequestSent(receiverId: String, source: Analytics.FriendRequestSource) {
        track(FriendRequestSent.serializer(), FriendRequestSent(receiverId, source.serialName))
    }

    override fun groupBackgroundChanged(groupId: String, isCustom: Boolean) {
        track(GroupBackgroundChanged.serializer(), GroupBackgroundChanged(groupId, isCustom))
    }

    override fun groupBackgroundUploaded(groupId: String) {
        track(GroupBackgroundUploaded.serializer(), GroupBackgroundUploaded(groupId))
    }

    override fun groupFontChanged(groupId: String, font: String) {
        track(GroupFontChanged.serializer(), GroupFontChanged(groupId, font))
    }

    override fun groupLinkShared(
        groupId: String,
        memberCount: Int,
        source: Analytics.GroupLinkSharedSource
    ) {
        track(GroupLinkShared.serializer(), GroupLinkShared(groupId, memberCount, source.serialName))
    }

    override fun groupMemberRemoved(groupId: String, priorCount: Int) {
        track(GroupMemberRemoved.serializer(), GroupMemberRemoved(groupId, priorCount))
    }

    override fun groupMembersAdded(groupId: String, addedCount: Int, priorCount: Int) {
        track(
            GroupMembersAdded.serializer(),
            GroupMembersAdded(
                groupId = groupId,
                addedCount = addedCount,
                priorCount = priorCount
            )
        )
    }

    /**
     * One interface call maps to two distinct event names chosen by the flag, so the flag itself
     * is not a property.
     */
    override fun groupNotificationsEnabled(groupId: String, enabled: Boolean) {
        if (enabled) {
            track(GroupNotificationsEnabled.serializer(), GroupNotificationsEnabled(groupId))
        } else {
            track(GroupNotificationsDisabled.serializer(), GroupNotificationsDisabled(groupId))
        }
    }

    override fun groupRenamed(groupId: String) {
        track(GroupRenamed.serializer(), GroupRenamed(groupId))
    }

    override fun lobbyDialButtonClicked(target: Analytics.LobbyDialButtonClickedTarget) {
        track(LobbyDialButtonClicked.serializer(), LobbyDialButtonClicked(target = target.serialName))
    }

    override fun lobbyBackgroundChanged(isCustom: Boolean) {
        track(LobbyBackgroundChanged.serializer(), LobbyBackgroundChanged(isCustom))
    }

    override fun groupViewed(groupId: String, memberCount: Int, onlineMemberCount: Int?) {
        track(
            GroupViewed.serializer(),
            GroupViewed(
                groupId = groupId,
                memberCount = memberCount,
                onlineMemberCount = onlineMemberCount
            )
        )
    }

    /**
     * The memory figures are passed as given, and their units rest with the caller.
     */
    override fun memoryStats(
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
    ) {
        track(
            MemoryStats.serializer(),
            MemoryStats(
                isLowRamDevice = isLowRamDevice,
                memoryAvailableMB = memoryAvailableMB,
                memoryFreeMB = memoryFreeMB,
                memoryLargeExtraMB = memoryLargeExtraMB,
                memoryMaxMB = memoryMaxMB,
                memoryTotalMB = memoryTotalMB,
                memoryUsedMB = memoryUsedMB,
                reason = reason,
                roomId = roomId
            )
        )

        // shouldFlush is not sent as a property. It asks Segment to send queued events now instead
        // of waiting for three events or the interval.
        if (shouldFlush) {
            segment?.flush()
        }
    }

    /**
     * Each reaction kind becomes its own event type. Emoji reactions send the emoji value, while
     * emote reactions send the URL string, emote type and an optional sticker pack token that is
     * null when absent.
     */
    override fun messageReactionAdded(chatType: Analytics.ChatType, reaction: ReactionOption) {
        when (reaction) {
            is ReactionOption.EmojiOption -> {
                track(
                    MessageReactionAddedEmoji.serializer(),
                    MessageReactionAddedEmoji(
                        chatType = chatType.serialName,
                        reaction = reaction.emoji.value
                    )
                )
            }

            is ReactionOption.EmoteOption -> {
                track(
                    MessageReactionAddedEmote.serializer(),
                    MessageReactionAddedEmote(
                        chatType = chatType.serialName,
                        url = reaction.emote.url.stringValue,
                        type = reaction.emote.type.serialName,
                        stickerPackId = reaction.emote.stickerPackId?.token
                    )
                )
            }
        }
    }

    override fun moodRemoved() {
        track(MoodRemoved.serializer(), MoodRemoved())
    }

    override fun moodUpdated(textChanged: Boolean, themeChanged: Boolean) {
        track(
            MoodUpdated.serializer(),
            MoodUpdated(
                textChanged = textChanged,
                themeChanged = themeChanged
            )
        )
    }

    /**
     * Unlike most events here, the WebRtc events use a named Serializer object rather than a
     * generated serializer() function. networkCapabilities is converted with toAnalytics only when
     * present.
     */
    @Suppress("UseExpressionBody")
    override fun networkStateUpdated(
        activityId: String?,
        hasInternet: Boolean,
        networkCapabilities: NetworkCapabilities?,
        networkState: NetworkState
    ) {
        track(
            WebRtcNetworkState.Serializer,
            WebRtcNetworkState(
                activityId = activityId,
                hasInternet = hasInternet,
                networkCapabilities = networkCapabilities?.toAnalytics(),
                networkState = networkState.name
            )
        )
    }

    override fun onboardingCompleted() {
        track(OnboardingCompleted.serializer(), OnboardingCompleted())
    }

    override fun profileOpened(
        source: Analytics.ProfileOpenedSource,
        target: Analytics.ProfileTarget
    ) {
        track(ProfileOpened.serializer(), ProfileOpened(source = source.serialName, target = target.serialName))
    }

    override fun profileFontChanged(name: String) {
        track(ProfileFontChanged.serializer(), ProfileFontChanged(name))
    }

    override fun profileThemeChanged(themeName: String, oldThemeName: String?) {
        track(ProfileThemeChanged.serializer(), ProfileThemeChanged(themeName = themeName, oldThemeName = oldThemeName))
    }

    override fun roomBackgroundChanged(roomId: String) {
        // The source is fixed to "photo library" for every background change sent through this
        // method.
        track(RoomBackgroundChanged.serializer(), RoomBackgroundChanged(roomId = roomId, source = "photo library"))
    }

    override fun roomCameraShapeChanged(
        from: BoardElement.ClipType,
        to: BoardElement.ClipType
    ) {
        track(
            RoomCameraShapeChanged.serializer(),
            RoomCameraShapeChanged(
                from = from.serialName,
                to = to.serialName
            )
        )
    }

    override fun roomCameraToggled(enabled: Boolean) {
        if (enabled) {
            track(RoomCameraOn.serializer(), RoomCameraOn())
        } else {
            track(RoomCameraOff.serializer(), RoomCameraOff())
        }
    }

    override fun roomColorPickerOpened() {
        track(RoomColorPickerOpened.serializer(), RoomColorPickerOpened())
    }

    /**
     * templateName is used when present. Otherwise the fallback depends only on whether
     * templateRoomId is null: (null, null) gives "Build Your Own", and ("r1", null) gives "Here
     * for Beginners". templateRoomId itself is never sent.
     */
    override fun roomCreated(templateRoomId: String?, templateName: String?, groupId: String?) {
        track(
            RoomCreated.serializer(),
            RoomCreated(
                templateName = templateName
                    ?: if (templateRoomId == null) "Build Your Own" else "Here for Beginners",
                groupId = groupId
            )
        )
    }

    override fun roomDecorAdded(category: RoomDecorCategory) {
        track(RoomDecorAdded.serializer(), RoomDecorAdded(category.serialName))
    }

    override fun roomEntered(roomId: String, joinMode: Room.JoinMode, source: Analytics.RoomEnteredSource) {
        track(
            RoomEntered.serializer(),
            RoomEntered(
                roomId = roomId,
                joinMode = joinMode.serialName,
                source = source.serialName
            )
        )
    }

    override fun roomExited(roomId: String) {
        track(RoomExited.serializer(), RoomExited(roomId))
    }

    override fun roomFeedOpened(presentUserCount: Int) {
        track(RoomFeedOpened.serializer(), RoomFeedOpened(presentUserCount))
    }

    override fun roomHeadHandExtended(type: RoomEvent.HandPosition.HandType) {
        track(RoomHeadHandExtended.serializer(), RoomHeadHandExtended(type.serialName))
    }

    override fun roomLensSelected(name: String, roomId: String) {
        track(
            RoomLensSelected.serializer(),
            RoomLensSelected(
                roomId = roomId,
                name = name
            )
        )
    }

    override fun roomLensesRemoved(roomId: String) {
        track(RoomLensesRemoved.serializer(), RoomLensesRemoved(roomId))
    }

    override fun roomNotificationsSet(mute: Boolean) {
        if (mute) {
            track(RoomNotificationsMuted.serializer(), RoomNotificationsMuted())
        } else {
            track(RoomNotificationsUnmuted.serializer(), RoomNotificationsUnmuted())
        }
    }

    override fun roomReactionCustomized(reaction: String) {
        track(RoomReactionCustomized.serializer(), RoomReactionCustomized(reaction))
    }

    override fun roomReactionSent(blasted: Boolean, reaction: String) {
        if (blasted) {
            track(RoomReactionBlastSent.serializer(), RoomReactionBlastSent(reaction))
        } else {
            track(RoomReactionSent.serializer(), RoomReactionSent(reaction))
        }
    }

    override fun roomLineDrawn(temporary: Boolean) {
        // The flag becomes one of two strings so the event has a single readable property.
        track(RoomLineDrawn.serializer(), RoomLineDrawn(if (temporary) "temporary" else "permanent"))
    }

    override fun roomMicrophoneToggled(enabled: Boolean) {
        if (enabled) {
            track(RoomMicrophoneOn.serializer(), RoomMicrophoneOn())
        } else {
            track(RoomMicrophoneOff.serializer(), RoomMicrophoneOff())
        }
    }

    /**
     * Without screenInfo, PageLoaded's other fields take their constructor defaults, and json's
     * settings decide whether those defaults are sent.
     */
    override fun pageLoaded(title: String, screenInfo: ScreenInfo?) {
        track(
            PageLoaded.serializer(),
            if (screenInfo != null) {
                PageLoaded(
                    title = title,
                    orientation = screenInfo.orientation,
                    fontScale = screenInfo.fontScale,
                    multiWindowMode = screenInfo.multiWindowMode
                )
            } else {
                PageLoaded(title = title)
            }
        )
    }

    override fun screenshotTaken(pageTitle: String?) {
        track(ScreenshotTaken.serializer(), ScreenshotTaken(pageTitle = pageTitle))
    }

    /**
     * New and returning users get separate event names, both carrying only the method's serial
     * name.
     */
    override fun signedIn(method: Analytics.SignInMethod, isNewUser: Boolean) {
        if (isNewUser) {
            track(SignedInNewUser.serializer(), SignedInNewUser(method.serialName))
        } else {
            track(SignedInExistingUser.serializer(), SignedInExistingUser(method.serialName))
        }
    }

    /**
     * A cancel is recorded as SignInFailed with the message "canceled" and no new-user flag, so
     * cancels and failures share one event name and differ by message.
     */
    override fun signInCanceled(method: Analytics.SignInMethod) {
        track(SignInFailed.serializer(), SignInFailed(method.serialName, "canceled", null))
    }

    override fun signInFailed(method: Analytics.SignInMethod, isNewUser: Boolean?, message: String?) {
        // A null message is sent as "unknown", so the message field always has a value.
        track(SignInFailed.serializer(), SignInFailed(method.serialName, message ?: "unknown", isNewUser))
    }

    override fun userCardAdded(cardId: String, existingCards: Int) {
        // The constructor takes existingCards before cardId, the reverse of this method's
        // parameters. The positional order must follow the class, not the signature.
        track(UserCardAdded.serializer(), UserCardAdded(existingCards, cardId))
    }

    override fun userCardDeleted(cardId: String) {
        track(UserCardDeleted.serializer(), UserCardDeleted(cardId))
    }

    override fun userCardEnteredEdit(cardId: String) {
        track(UserCardEnteredEdit.serializer(), UserCardEnteredEdit(cardId))
    }

    override fun userCardViewed(card: Int, total: Int, target: Analytics.ProfileTarget) {
        // Positional order is target, total, card, which is the reverse of the parameter order.
        track(UserCardViewed.serializer(), UserCardViewed(target.serialName, total, card))
    }

    @Suppress("UseExpressionBody")
    override fun webRtcConnected(
        janusSessionId: Long,
        networkCapabilities: NetworkCapabilities?,
        roomId: String
    ) {
        track(
            WebRtcConnected.Serializer,
            WebRtcConnected(
                janusSessionId = janusSessionId.toULong().toString(),
                networkCapabilities = networkCapabilities?.toAnalytics(),
                roomId = roomId
            )
        )
    }

    @Suppress("UseExpressionBody")
    override fun webRtcError(
        errorMessage: String?,
        hasInternet: Boolean,
        networkCapabilities: NetworkCapabilities?,
        roomId: String
    ) {
        track(
            WebRtcError.Serializer,
            WebRtcError(
                errorMessage = errorMessage,
                hasInternet = hasInternet,
                networkCapabilities = networkCapabilities?.toAnalytics(),
                roomId = roomId
            )
        )
    }

    @Suppress("UseExpressionBody")
    override fun webRtcReconnecting(
        hasInternet: Boolean,
        networkCapabilities: NetworkCapabilities?,
        roomId: String
    ) {
        track(
            WebRtcReconnecting.Serializer,
            WebRtcReconnecting(
                hasInternet = hasInternet,
                networkCapabilities = networkCapabilities?.toAnalytics(),
                roomId = roomId
            )
        )
    }

    /**
     * Every event is logged even when Segment is absent. segment is copied to a local so the null
     * check holds and the coroutine uses the client seen at call time. Encoding and sending run on
     * ioDispatcher, so callers never block, and the call returns before the event is queued.
     */
    private fun <T> track(serializer: KSerializer<T>, properties: T) {
        log.d("Track $properties")
        val segment = segment
        if (segment != null) {
            coroutineScope.launch(ioDispatcher) {
                // Event properties are merged with the app-wide extra properties
                val eventProperties = json.encodeToJsonElement(serializer, properties).jsonObject
                // The event name is the serializer descriptor's serial name, so renaming an event
                // class or its SerialName changes the name Segment receives.
                segment.track(serializer.descriptor.serialName, JsonObject(eventProperties + extraProperties))
            }
        }
    }

    /**
     * Per-user analytics setup: identifies the user to Firebase and keeps the user's
     * profile and friend data in sync.
     */
    inner class Authed constructor(
        private val coroutineScope: CoroutineScope,
        val firebaseAnalytics: FirebaseAnalytics,
        val friendsRepository: FriendsRepository,
        private val userId: String,
        val userProfileRepository: UserProfileRepository
    ) {
        /**
         * The Firebase user id is set immediately at construction. Both collectors run in the
         * coroutineScope passed to Authed, which shadows the outer one, so they stop when that
         * scope is cancelled. They write the outer instance's state flows, which drive the Segment
         * identify.
         */
        init {
            firebaseAnalytics.setUserId(userId)

            coroutineScope.launch {
                userProfileRepository.observe().collect { profile ->
                    firstAppVersion.value = profile.result?.firstAppVersion
                    isInternalTester.value = profile.result?.isInternalTester
                }
            }

            // A result of twelve friend ids sets friendCount to 12. A missing result returns from
            // that emission only, keeping the previous count.
            coroutineScope.launch {
                friendsRepository.friendIds.collect { friends ->
                    friendCount.value = friends.result?.size ?: return@collect
                }
            }
        }
    }

    companion object {
        /**
         * Being a getter, this calls Timber.tag on every access. A Timber tag applies only to the
         * next log call, so each log line gets the "Analytics" tag.
         */
        internal val log
            get() = Timber.tag("Analytics")
    }
}
