/*
 * Shows the signed-in app: the four tabs, and full screens over them. It collects the room,
 * friends, chats and profile managers' states, falling back to empty states for absent managers.
 * It shows a single full screen by priority: a viewed profile, then an open conversation, then a
 * new group, then an open room, else the current tab. A room invitation sheet shows above all of
 * these. Effects bind the friends and chats managers to the account and tell the rooms manager
 * whether the app is started. RevivedRoomsTab, RevivedProfileTab and RevivedRoomScreen turn state
 * into screens and send user actions back as manager calls.
 */
package fm.here.ui.features.welcome

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fm.here.api.features.room.service.LocalBoardImage
import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.api.features.room.service.LocalStickerImage
import fm.here.api.features.social.service.LocalPerson
import fm.here.base.data.BuildConfig
import fm.here.core.features.auth.RevivedAccountManager
import fm.here.core.features.auth.RevivedProfileManager
import fm.here.core.features.lobby.RevivedInvitations
import fm.here.core.features.lobby.RevivedRoomsManager
import fm.here.core.features.profile.data.toCore
import fm.here.core.features.social.RevivedChatsManager
import fm.here.core.features.social.RevivedFriendsManager
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TextButton
import fm.here.design.components.TopBar
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R
import fm.here.ui.features.lobby.rooms.RoomTile
import fm.here.ui.features.lobby.rooms.Rooms
import fm.here.ui.features.profile.Profile
import fm.here.ui.features.stickermaker.RevivedStickerMaker
import fm.here.webrtc.CallSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The signed-in app: the [RevivedTab] tabs, and over them an open room, conversation, new group
 * or another user's profile. Binds the friends and chats managers to [account] and keeps room
 * work running while the app is started.
 */
@Composable
fun RevivedHome(
    account: RevivedAccountManager.Account,
    manager: RevivedAccountManager,
    rooms: RevivedRoomsManager,
    profiles: RevivedProfileManager,
    friends: RevivedFriendsManager?,
    chats: RevivedChatsManager?,
    invitations: RevivedInvitations?,
    canSignOut: Boolean,
    buildConfig: BuildConfig?,
) {
    // The state is collected with lifecycle awareness, so collection stops while the app is below
    // STARTED.
    val roomsState by rooms.getState().collectAsStateWithLifecycle()
    // A missing friends or chats manager yields an empty State, so the code below never checks for
    // null state.
    val friendsState = friends?.state?.collectAsStateWithLifecycle()?.value ?: RevivedFriendsManager.State()
    val chatsState = chats?.state?.collectAsStateWithLifecycle()?.value ?: RevivedChatsManager.State()
    val viewed by profiles.viewed.collectAsStateWithLifecycle()
    // The tab survives saved-state restoration. Rooms is the home tab.
    var tab by rememberSaveable { mutableStateOf(RevivedTab.Rooms) }
    // Each tab's saved state, held while another tab, or a profile, conversation or room over the tabs, is shown.
    val tabStates = rememberSaveableStateHolder()
    // Actions are enabled only when the account manager is configured and sign-out is allowed.
    val enabled = manager.isConfigured() && canSignOut
    // The own uid may be null. Later lookups use it as is or as an empty string.
    val ownUid = account.uid
    // This maps a person id to a person for accepted friends only, and is rebuilt only when the
    // friends value changes.
    val friendPeople = remember(friendsState.friends) {
        friendsState.friends?.friends.orEmpty().associate { it.person.id to it.person }
    }
    // The lifecycle object is the key for the foreground effect below.
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Friends and chats follow the signed-in account and its live changes.
    LaunchedEffect(account, friends) { friends?.run { bind(account); followFriends() } }
    // The chats manager follows the same bind-then-follow order as the friends manager above.
    LaunchedEffect(account, chats) { chats?.run { bind(account); followChats() } }
    // Room work runs while the app is started.
    DisposableEffect(lifecycle, rooms) {
        val observer = LifecycleEventObserver { _, _ ->
            rooms.setForeground(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
        }
        lifecycle.addObserver(observer)
        RoomsForegroundDisposable(lifecycle, observer, rooms)
    }

    // The tab bar is built once here and passed to each tab's scaffold. The current tab's button
    // is disabled.
    val tabBar: @Composable (PaddingValues) -> Unit = { padding ->
        Row(
            Modifier.fillMaxWidth().padding(padding).padding(8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            RevivedTab.entries.forEach { entry ->
                TextButton(onClick = { tab = entry }, enabled = entry != tab) {
                    Text(
                        stringResource(
                            when (entry) {
                                RevivedTab.Rooms -> R.string.revived_tab_rooms
                                RevivedTab.Chats -> R.string.revived_tab_chats
                                RevivedTab.Friends -> R.string.revived_tab_friends
                                RevivedTab.Profile -> R.string.revived_tab_profile
                            },
                        ),
                    )
                }
            }
        }
    }
    // This builds one event handler per viewed user. person is needed only for messaging, and when
    // it is null, MessageClick does nothing. Events not listed are ignored.
    val profileEvents: (String, LocalPerson?) -> (Profile.Event) -> Unit = { userId, person ->
        { event ->
            when (event) {
                Profile.Event.AddFriend -> friends?.request(userId)
                Profile.Event.AcceptFriendRequest -> friends?.answer(userId, true)
                Profile.Event.IgnoreFriendRequest -> friends?.answer(userId, false)
                Profile.Event.Unfriend -> friends?.remove(userId)
                Profile.Event.MessageClick -> if (chats != null && person != null) {
                    // The profile is closed first because a viewed profile outranks the
                    // conversation in the screen choice below.
                    profiles.close()
                    chats.openWith(person)
                }
                Profile.Event.OnFriendsClick -> {
                    // Closing the profile lets the tabs show through, now on Friends.
                    profiles.close()
                    tab = RevivedTab.Friends
                }
                else -> Unit
            }
        }
    }

    // Copying the states into locals lets the when below smart-cast them.
    val shown = viewed
    val conversation = chatsState.open
    val newGroup = chatsState.newGroup
    val room = roomsState.selectedRoom
    // The branch order is the screen priority. A profile opened from a room covers that room, and
    // closing the profile returns to the room because it is still selected.
    when {
        shown != null -> {
            // Back closes the viewed profile before any other back handling applies.
            BackHandler(onBack = profiles::close)
            val person = friendPeople[shown.userId]
            val back: @Composable () -> Unit = {
                Box(Modifier.padding(8.dp)) {
                    RevivedIconAction(Icons.arrowBack, stringResource(R.string.revived_messages_back), profiles::close)
                }
            }
            // One's own card is the Profile tab's, with its editor, settings and sheets; the arrow shows on the card.
            if (shown.userId == ownUid) {
                RevivedProfileTab(
                    account, manager, profiles, friendsState, enabled, canSignOut, buildConfig, {}, profileEvents(shown.userId, null), back,
                )
            } else Box(Modifier.fillMaxSize()) {
                RevivedProfileScreen(
                    state = revivedProfileState(
                        shown.userId, ownUid, shown.profile,
                        person, friendsState.friends, friendsState.pending,
                        chatsState.chats.firstOrNull { it.friend?.id == shown.userId }?.unreadCount ?: 0,
                        profileEvents(shown.userId, person ?: shown.profile?.let {
                            LocalPerson(shown.userId, it.displayName, it.username, it.avatarUrl)
                        }),
                    ),
                    loading = shown.loading,
                    error = shown.error,
                    enabled = enabled,
                    onRetry = { profiles.view(shown.userId) },
                )
                // The back arrow is drawn after the screen, so it sits on top in the Box.
                back()
            }
        }
        // A conversation or new group shows only when a chats manager exists to drive it.
        conversation != null && chats != null -> RevivedConversation(
            conversation = conversation,
            enabled = enabled,
            manager = chats,
            friends = friendPeople.values.toList(),
            onOpenProfile = { profiles.view(it.id) },
            ownId = ownUid,
        )
        newGroup != null && chats != null -> RevivedNewGroup(newGroup, friendPeople.values.toList(), enabled, chats)
        // The room screen shows only when nothing above it in priority is open.
        room != null -> RevivedRoomScreen(roomsState, room, rooms, invitations, ownUid, friendPeople, enabled, profiles::view)
        else -> tabStates.SaveableStateProvider(tab) {
            // Back from another tab returns to Rooms. On the Rooms tab the handler is off, so back
            // passes to the system.
            BackHandler(enabled = tab != RevivedTab.Rooms) { tab = RevivedTab.Rooms }
            when (tab) {
                RevivedTab.Rooms -> RevivedRoomsTab(
                    roomsState, rooms, invitations, ownUid, friendsState, friendPeople, enabled, tabBar, profiles::view,
                )
                // Without a chats manager, the Chats tab shows nothing but its body is empty. The
                // Friends tab behaves the same without a friends manager.
                RevivedTab.Chats -> if (chats != null) {
                    RevivedChatsTab(
                        chatsState, chats, enabled, tabBar,
                        online = friendsState.friends?.friends.orEmpty().filter { it.online }.map { it.person.id }.toSet(),
                    )
                }
                RevivedTab.Friends -> if (friends != null) {
                    RevivedFriendsTab(
                        friendsState, friends, enabled,
                        onOpenProfile = { profiles.view(it.id) },
                        onMessage = { chats?.openWith(it) },
                        bottomBar = tabBar,
                    )
                }
                RevivedTab.Profile -> RevivedProfileTab(
                    account, manager, profiles, friendsState, enabled, canSignOut, buildConfig, tabBar,
                    profileEvents(ownUid.orEmpty(), null),
                )
            }
        }
    }

    // An invitation shows over whatever is open; joining it leaves the current room.
    roomsState.invitation?.let { invitation ->
        RevivedBottomSheet(onDismiss = rooms::dismissInvitation) {
            // The card sits in a padded dark purple box inside the sheet.
            Box(Modifier.fillMaxWidth().background(ColorPalette.darkPurple).padding(24.dp)) {
                // inOtherRoom is true only when a room is open whose id differs from the
                // invitation's room. An invitation without a room also counts as another room
                // while one is open. With no room open it is false.
                RevivedInvitationCard(
                    invitation = invitation,
                    inOtherRoom = room != null && room.id != invitation.room?.roomId,
                    busy = roomsState.busy,
                    enabled = enabled,
                    onAccept = rooms::acceptInvitation,
                    onRetry = rooms::retryInvitation,
                    onDismiss = rooms::dismissInvitation,
                )
            }
        }
    }
}

/** The lobby: friend boids, rooms by activity, creating a room and joining by link. */
@Composable
private fun RevivedRoomsTab(
    state: RevivedRoomsManager.State,
    rooms: RevivedRoomsManager,
    invitations: RevivedInvitations?,
    ownUid: String?,
    friendsState: RevivedFriendsManager.State,
    friendPeople: Map<String, LocalPerson>,
    enabled: Boolean,
    tabBar: @Composable (PaddingValues) -> Unit,
    onOpenProfile: (String) -> Unit,
) {
    // This is the fallback title for rooms without a non-blank title.
    val untitled = stringResource(R.string.revived_untitled_room)
    // The display order comes from byActivity, given the activity map and the own uid.
    val ordered = state.rooms.byActivity(state.activity, ownUid)
    // The list stays at its top whenever the boids row appears or disappears, the error or loaded
    // flag changes, or the room ids or their order change.
    val listState = rememberTopKeepingListState(friendsState.friends?.friends.isNullOrEmpty(), state.error, state.loaded, ordered.map { it.id })
    RevivedTabScaffold(
        title = stringResource(R.string.revived_tab_rooms),
        bottomBar = tabBar,
        actions = {
            RevivedIconAction(Icons.replay, stringResource(R.string.revived_refresh_rooms), rooms::refresh, enabled && !state.busy)
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize(),
            state = listState,
            contentPadding = padding,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The boids row appears only when there is at least one friend. Tapping a friend opens
            // their profile.
            friendsState.friends?.friends?.takeIf { it.isNotEmpty() }?.let { list ->
                item(key = "boids") { RevivedFriendBoids(list) { onOpenProfile(it.id) } }
            }
            state.error?.let { error ->
                item(key = "error") {
                    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        RoomError(error)
                        RevivedSecondaryButton(stringResource(R.string.revived_retry_rooms), rooms::refresh, enabled = enabled && !state.busy)
                    }
                }
            }
            // Loading shows only before the first load and only when there is no error.
            if (!state.loaded && state.error == null) item(key = "loading") { RevivedLoading() }
            // The empty message checks the raw room list, not the ordered one.
            if (state.loaded && state.rooms.isEmpty()) {
                item(key = "empty") { RevivedStateMessage(stringResource(R.string.revived_rooms_empty)) }
            }
            // The rooms are keyed by id. Only room clicks while enabled open a room. The tile
            // shows progress while that room is opening.
            items(ordered, key = { it.id }) { summary ->
                RoomTile(
                    roomTileState = revivedRoomTile(
                        summary, summary.title?.takeIf { it.isNotBlank() } ?: untitled,
                        state.activity[summary.id], ownUid, friendPeople,
                    ),
                    quickActionInProgress = state.openingRoomId == summary.id,
                    send = { event -> if (event is Rooms.Event.OnRoomClick && enabled) rooms.open(summary.id) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    quickActions = false,
                )
            }
            // The create-room card always comes after the rooms.
            item(key = "create") {
                RevivedCard(Modifier.padding(horizontal = 16.dp)) {
                    RevivedCreateRoom(state.creating, state.createError, enabled, rooms::createRoom)
                }
            }
            // Joining by link is offered only when an invitations service exists.
            if (invitations != null) {
                item(key = "link") {
                    RevivedCard(Modifier.padding(horizontal = 16.dp)) { RevivedRoomLinkField(invitations, enabled) }
                }
            }
        }
    }
}

/** The own profile: card, editor or settings (sign-out, version), with the mood and theme sheets. */
@Composable
private fun RevivedProfileTab(
    account: RevivedAccountManager.Account,
    manager: RevivedAccountManager,
    profiles: RevivedProfileManager,
    friendsState: RevivedFriendsManager.State,
    enabled: Boolean,
    canSignOut: Boolean,
    buildConfig: BuildConfig?,
    tabBar: @Composable (PaddingValues) -> Unit,
    onEvent: (Profile.Event) -> Unit,
    back: @Composable () -> Unit = {},
) {
    // Themes are collected separately from the profile state and load only on request.
    val profileState by profiles.state.collectAsStateWithLifecycle()
    val themes by profiles.themes.collectAsStateWithLifecycle()
    var page by rememberSaveable { mutableStateOf(RevivedProfilePage.Card) }
    var mood by rememberSaveable { mutableStateOf(false) }
    var theme by rememberSaveable { mutableStateOf(false) }
    // The loaded profile is used only when it belongs to this exact account object, compared by
    // identity. Otherwise the screen acts as if nothing is loaded.
    val profile = profileState.profile.takeIf { profileState.owner === account }
    // Back from the editor or settings returns to the card. On the card, back falls through to
    // outer handlers.
    BackHandler(enabled = page != RevivedProfilePage.Card) { page = RevivedProfilePage.Card }
    when (page) {
        // Edit, settings, mood and theme events are handled here. Every other event goes to
        // onEvent.
        RevivedProfilePage.Card -> Scaffold(topBar = {}, bottomBar = tabBar) { padding ->
            RevivedProfileScreen(
                state = revivedProfileState(
                    account.uid.orEmpty(), account.uid, profile, null, friendsState.friends, friendsState.pending, 0,
                ) { event ->
                    when (event) {
                        Profile.Event.EditProfileClick -> page = RevivedProfilePage.Edit
                        Profile.Event.SettingsClick -> page = RevivedProfilePage.Settings
                        Profile.Event.OnMoodClick -> mood = true
                        Profile.Event.ThemeClick -> {
                            // Themes start loading before the sheet opens, so the sheet can show
                            // their progress.
                            profiles.loadThemes()
                            theme = true
                        }
                        else -> onEvent(event)
                    }
                },
                loading = profileState.busy && profile == null,
                error = profileState.error.takeIf { profile == null },
                enabled = enabled,
                onRetry = profiles::refresh,
                modifier = Modifier.padding(padding),
            )
            // A change made on the card that fails over a loaded profile (a mood over 50 characters) is told below it.
            profileState.error?.takeIf { profile != null }?.let {
                // wrapContentHeight with Bottom alignment places the notice at the bottom of the
                // padded area.
                RevivedStateMessage(profileErrorText(it), Modifier.padding(padding).wrapContentHeight(Alignment.Bottom))
            }
            // The arrow draws last, over the card. The Profile tab passes the default empty back.
            back()
        }
        RevivedProfilePage.Edit -> Scaffold(topBar = {}, bottomBar = tabBar) { padding ->
            Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp)) {
                // The panel's finish callback returns to the card.
                RevivedProfilePanel(profiles, account, enabled) { page = RevivedProfilePage.Card }
            }
        }
        RevivedProfilePage.Settings -> RevivedTabScaffold(
            title = stringResource(R.string.settings_title),
            bottomBar = tabBar,
            actions = {
                RevivedIconAction(Icons.arrowBack, stringResource(R.string.revived_messages_back), { page = RevivedProfilePage.Card })
            },
        ) { padding ->
            Column(
                Modifier.fillMaxSize().padding(padding).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Sign-out is disabled when signing out is not allowed.
                RevivedSecondaryButton(stringResource(R.string.settings_sign_out), manager::logout, Modifier.fillMaxWidth(), canSignOut)
                // The version line appears only when a build config is given.
                buildConfig?.let { Text(stringResource(R.string.settings_version_fmt, it.appVersion.toString())) }
            }
        }
    }
    if (mood) {
        // Choosing a mood closes the sheet before saving. A failed save then shows under the card.
        RevivedMoodSheet(profile?.mood?.toCore()) { chosen ->
            mood = false
            profiles.saveMood(chosen)
        }
    }
    if (theme) {
        // Selecting a theme saves it and leaves the sheet open. Selection is disabled while the
        // profile manager is busy.
        RevivedThemeSheet(
            themes = themes,
            selectedId = profile?.theme?.id,
            enabled = enabled && !profileState.busy,
            onSelect = profiles::saveTheme,
            onRetry = profiles::loadThemes,
            onDismiss = { theme = false },
        )
    }
}

/**
 * An open room: people bar, call, and the [RoomSection]s (chat feed and composer, notes, board),
 * with the rename, members and sticker maker screens it opens.
 */
@Composable
private fun RevivedRoomScreen(
    state: RevivedRoomsManager.State,
    room: LocalRoomSummary,
    rooms: RevivedRoomsManager,
    invitations: RevivedInvitations?,
    ownUid: String?,
    friendPeople: Map<String, LocalPerson>,
    enabled: Boolean,
    onOpenProfile: (String) -> Unit,
) {
    // Each room's section and open dialogs are saved under its id, so a different room starts on
    // Chat with nothing open.
    var section by rememberSaveable(room.id) { mutableStateOf(RoomSection.Chat) }
    var settings by rememberSaveable(room.id) { mutableStateOf(false) }
    var members by rememberSaveable(room.id) { mutableStateOf(false) }
    var optionsFor by rememberSaveable(room.id) { mutableStateOf<String?>(null) }
    var stickerMaker by rememberSaveable(room.id) { mutableStateOf(false) }
    // The call session and state are reported by RevivedCall below and feed the board's video
    // tiles. They are not saved.
    var call by remember(room.id) { mutableStateOf<Pair<CallSession?, RevivedCallController.State>>(null to RevivedCallController.State()) }
    val context = LocalContext.current
    val snapshot = state.snapshot
    // With a snapshot, people come from it merged with friends. Without one, friends alone are
    // used.
    val persons = remember(snapshot, friendPeople) { snapshot?.let { revivedRoomPersons(it, friendPeople) } ?: friendPeople }
    // The summaries are rebuilt only when the persons map changes.
    val people = remember(persons) { persons.mapValues { (id, person) -> revivedUserSummary(id, person) } }
    // The title is the snapshot's, then the summary's, then the untitled text. A blank title
    // counts as missing.
    val title = (snapshot?.room?.title ?: room.title)?.takeIf { it.isNotBlank() } ?: stringResource(R.string.revived_untitled_room)
    // Sharing needs an invitation link for this room. Without one, the share button is hidden and
    // the people bar gets no invite action.
    val share: (() -> Unit)? = invitations?.linkFor(room.id)?.let { link ->
        {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
            context.startActivity(Intent.createChooser(send, null))
        }
    }
    // A cancelled pick gives a null uri and adds nothing. The image is prepared on the IO
    // dispatcher inside the work addPhoto runs.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        val resolver = context.contentResolver
        // The content resolver is read outside the work lambda, so the work does not touch the
        // context.
        if (uri != null) rooms.addPhoto { withContext(Dispatchers.IO) { LocalBoardImage.prepare(resolver, uri) } }
    }
    // Back leaves the room and returns to the rooms list.
    BackHandler(onBack = rooms::backToRooms)

    // The sticker maker replaces the whole room screen. Returning early skips the scaffold and
    // every dialog below.
    if (stickerMaker) {
        RevivedStickerMaker(
            saveLabel = stringResource(R.string.revived_sticker_add),
            onDone = { cutOut ->
                stickerMaker = false
                rooms.addPhoto { withContext(Dispatchers.Default) { LocalStickerImage.prepare(cutOut) } }
            },
            onClose = { stickerMaker = false },
        )
        return
    }

    // Camera elements give the call its per-user camera states.
    val cameras = snapshot?.elements.orEmpty().filter { it.type == "CameraElement" }
    Scaffold(
        topBar = { padding ->
            TopBar(
                title = { Text(title, maxLines = 1) },
                modifier = Modifier.padding(padding),
                navigationIcon = {
                    RevivedIconAction(Icons.arrowBack, stringResource(R.string.revived_messages_back), rooms::backToRooms)
                },
                actions = {
                    RevivedIconAction(Icons.replay, stringResource(R.string.revived_refresh_room_content), rooms::refreshRoom, !state.contentLoading)
                    share?.let { RevivedIconAction(Icons.share, stringResource(R.string.revived_share_room_link), it) }
                    if (snapshot?.room?.canManage == true) {
                        // Room settings appear only when the snapshot says the user can manage the
                        // room.
                        RevivedIconAction(Icons.settings, stringResource(R.string.revived_room_settings), { settings = true }, enabled)
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Connecting shows a note. Offline and unavailable both offer a retry. Live and any
            // other status show nothing here.
            when (state.liveStatus) {
                RevivedRoomsManager.LiveStatus.Connecting -> Text(stringResource(R.string.revived_room_connecting))
                RevivedRoomsManager.LiveStatus.Offline,
                RevivedRoomsManager.LiveStatus.Unavailable -> Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(
                            if (state.liveStatus == RevivedRoomsManager.LiveStatus.Offline) R.string.revived_room_offline
                            else R.string.revived_room_updates_unavailable,
                        ),
                        Modifier.weight(1f),
                    )
                    RevivedSecondaryButton(stringResource(R.string.revived_room_retry_updates), rooms::retryRoomUpdates)
                }
                else -> Unit
            }
            // The room error and the reaction error are shown separately, one under the other.
            state.error?.let { RoomError(it) }
            state.reactionError?.let { RoomError(it) }
            // A notice holds a string resource id.
            state.notice?.let { Text(stringResource(it)) }
            // Names use the name, else the username, and people with neither are left out.
            // cameraOff holds users whose video is explicitly off, while camerasOn counts only
            // those explicitly on.
            RevivedCall(
                roomId = room.id,
                live = state.liveStatus == RevivedRoomsManager.LiveStatus.Live,
                names = persons.mapNotNull { (id, person) -> (person.name ?: person.username)?.let { id to it } }.toMap(),
                onActiveChanged = rooms::holdInBackground,
                reconnecting = state.liveStatus == RevivedRoomsManager.LiveStatus.Offline,
                avatars = persons.mapNotNull { (id, person) ->
                    person.avatarUrl?.let { id to MediaSource.Remote(Uri.parse(it), MediaSource.AssetType.AvatarAsset) }
                }.toMap(),
                cameraOff = cameras.filter { it.isVideoOn == false }.mapNotNull { it.userId }.toSet(),
                camerasOn = cameras.count { it.isVideoOn == true },
                idleActions = { RevivedMediaCheck(room.id) },
                onMediaChanged = { session, callState -> call = session to callState },
            )
            // Without a snapshot, the screen shows loading while content loads, or else an error
            // with a refresh action.
            if (snapshot == null) {
                if (state.contentLoading) RevivedLoading()
                else RevivedStateMessage(
                    stringResource(R.string.revived_rooms_error),
                    actionLabel = stringResource(R.string.revived_refresh_room_content),
                    onAction = rooms::refreshRoom,
                )
            } else {
                // The invite action is the same share action, and is null when there is no link.
                RevivedRoomPeopleBar(snapshot, people, onMembersClick = { members = true }, onInviteClick = share)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    // The current section's button is disabled.
                    RoomSection.entries.forEach { entry ->
                        TextButton(onClick = { section = entry }, enabled = entry != section) {
                            Text(
                                stringResource(
                                    when (entry) {
                                        RoomSection.Chat -> R.string.revived_room_chat
                                        RoomSection.Notes -> R.string.revived_room_notes
                                        RoomSection.Board -> R.string.revived_room_board
                                    },
                                ),
                            )
                        }
                    }
                }
                Box(Modifier.weight(1f)) {
                    when (section) {
                        RoomSection.Chat -> Column(Modifier.fillMaxSize()) {
                            Box(Modifier.weight(1f)) {
                                // Long-press opens the options sheet for that message. Double-tap
                                // toggles the double-tap reaction with no reaction id.
                                RevivedRoomFeed(
                                    snapshot = snapshot,
                                    ownUid = ownUid,
                                    people = people,
                                    onAvatarClick = onOpenProfile,
                                    onMessageLongClick = { optionsFor = it },
                                    onMessageDoubleClick = { rooms.toggleReaction(it, DOUBLE_TAP_REACTION, null) },
                                )
                            }
                            // Messages are capped at 8000 characters. Send is allowed only for a
                            // non-blank draft.
                            RevivedComposer(
                                state.draft, rooms::editDraft, rooms::sendMessage, enabled,
                                state.draft.isNotBlank(), state.sending, 8_000,
                            )
                        }
                        RoomSection.Notes -> Column(
                            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // An open note edit replaces the note list.
                            val note = state.note
                            if (note != null) {
                                RevivedRoomNoteEditor(
                                    note = note,
                                    enabled = enabled,
                                    canSave = note.isNew || snapshot.elements.any { it.id == note.id && it.canEdit },
                                    onDraftChanged = rooms::editNoteDraft,
                                    onSave = rooms::saveNote,
                                    onReload = rooms::reloadNote,
                                    onCancel = rooms::cancelNoteEdit,
                                )
                            } else {
                                RevivedSecondaryButton(stringResource(R.string.revived_add_note), rooms::newNote, Modifier.fillMaxWidth(), enabled)
                                // Truncated notes cannot be opened for editing, even when the user
                                // could edit them.
                                snapshot.elements.filter { it.type == "TextElement" }.forEach { element ->
                                    RevivedCard(
                                        Modifier.clickable(enabled = enabled && element.canEdit && !element.textTruncated) {
                                            rooms.editNote(element.id)
                                        },
                                    ) { Text(element.text?.takeIf { it.isNotBlank() } ?: stringResource(R.string.revived_board_text_empty)) }
                                }
                            }
                        }
                        // The board is editable only while actions are enabled. Otherwise the
                        // editor is null and the board is view-only.
                        RoomSection.Board -> RevivedBoard(
                            snapshot = snapshot,
                            media = RevivedBoardMedia(call.first, call.second, ownUid, people),
                            editor = BoardEditor(
                                saving = state.boardSaving,
                                error = state.boardError,
                                onMove = { id, layout ->
                                    rooms.moveElement(id, layout.x, layout.y, layout.width, layout.height, layout.rotation)
                                },
                                onMirror = rooms::mirrorElement,
                                onOrder = rooms::orderElement,
                                onDelete = rooms::deleteElement,
                                onDismissError = rooms::dismissBoardError,
                                canAdd = enabled,
                                onPickPhoto = {
                                    photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                                },
                                onAddGif = rooms::addGif,
                                searchGifs = rooms::gifs,
                                onMakeSticker = { stickerMaker = true },
                            ).takeIf { enabled },
                        )
                    }
                }
            }
        }
    }

    // The options sheet shows only while its message is still in the snapshot and the own uid is
    // known.
    val message = optionsFor?.let { id -> snapshot?.messages?.firstOrNull { it.id == id } }
    if (message != null && ownUid != null) {
        RevivedMessageOptionsSheet(
            reactions = message.reactions.map { it.toChatReaction() },
            ownId = ownUid,
            people = persons,
            busy = state.reacting != null,
            onToggle = { emoji, reactionId -> rooms.toggleReaction(message.id, emoji, reactionId) },
            onOpenProfile = { onOpenProfile(it.id) },
            onDismiss = { optionsFor = null },
        )
    }
    // Settings holds only the rename form, with a close button.
    if (settings) {
        RevivedDialog(
            onDismiss = { settings = false },
            title = stringResource(R.string.revived_room_settings),
            buttons = {
                RevivedSecondaryButton(stringResource(R.string.revived_close), { settings = false }, Modifier.fillMaxWidth())
            },
        ) {
            RevivedRenameRoom(room.id, title, state.renaming, state.renameError, enabled, rooms::renameRoom)
        }
    }
    // The members dialog needs a snapshot for its list.
    if (members && snapshot != null) {
        RevivedDialog(
            onDismiss = { members = false },
            title = stringResource(R.string.revived_room_members),
            buttons = {
                RevivedSecondaryButton(stringResource(R.string.revived_close), { members = false }, Modifier.fillMaxWidth())
            },
        ) {
            // Roles other than owner, host and viewer show as member.
            snapshot.membersHereFirst().forEach { member ->
                val role = stringResource(
                    when (member.role) {
                        "owner" -> R.string.revived_role_owner
                        "host" -> R.string.revived_role_host
                        "viewer" -> R.string.revived_role_viewer
                        else -> R.string.revived_role_member
                    },
                )
                // A known person's display name takes precedence over the member's own name. The
                // name is empty when neither exists.
                Text(
                    "${persons[member.id]?.let { displayName(it) } ?: member.name.orEmpty()} · $role",
                    Modifier.fillMaxWidth().clickable {
                        // The dialog closes before the profile opens, so it is not shown again on
                        // return.
                        members = false
                        onOpenProfile(member.id)
                    },
                )
            }
            // A note tells the user there are more members than listed.
            if (snapshot.hasMore.members) Text(stringResource(R.string.revived_more_members))
        }
    }
}
