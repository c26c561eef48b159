/*
 * Builds the invite-contacts screen state from the user's friends, the device contacts and a
 * contacts sync, and handles the screen's events. Once READ_CONTACTS is granted, a LaunchedEffect
 * reads the contacts and publishes them sorted by name. It logs contact analytics on cpuDispatcher
 * and, if the list is non-empty, syncs it through contactsManager. The sync result is matched
 * against the loaded contacts' hashes to list matched users who are not already friends. Friend
 * requests sent from this screen are tracked in three retained sets, which are merged with the
 * repository's sent requests into one status per user.
 */
package fm.here.ui.features.contacts

import android.Manifest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.ResultOrError
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.contacts.ContactsManager
import fm.here.core.features.contacts.ContactsRepository
import fm.here.core.features.contacts.data.Contact
import fm.here.core.features.contacts.data.SyncError
import fm.here.core.features.contacts.data.SyncResult
import fm.here.core.features.friends.FriendsRepository
import fm.here.design.components.profile.UserSummary
import fm.here.ui.R
import fm.here.ui.features.friends.SentRequestStatus
import fm.here.uicore.config.Config
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.launchAppSettings
import fm.here.uicore.navigation.launchTextShareChooser
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The navigator is used for the app settings screen, the text share chooser and going back; the
 * repositories supply contacts, friends and sent requests.
 */
class InviteContactsPresenter(
    private val analytics: Analytics,
    private val authManager: AuthManager,
    private val config: Config,
    private val contactsManager: ContactsManager,
    private val contactsRepository: ContactsRepository,
    private val cpuDispatcher: CoroutineDispatcher,
    private val friendsRepository: FriendsRepository,
    private val navigator: Navigator
) : Presenter<InviteContacts.State> {

    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    override fun present(): InviteContacts.State {
        // Friend requests run in this composition-bound scope rather than in the LaunchedEffect,
        // so a change in permission status does not cancel them.
        val scope = rememberCoroutineScope()

        // A missing result falls back to an empty set, so no matched user is filtered out as a
        // friend.
        val friendIds by rememberStateFlowAsState {
            friendsRepository.friendIds.mapState { friends ->
                friends.result ?: emptyImmutableSet()
            }
        }
        // These ids are marked Sent in sentRequestStatuses unless local request state overrides
        // them.
        val sentRequests by rememberStateFlowAsState {
            friendsRepository.sentRequests.mapState { sentRequests ->
                sentRequests.result ?: emptyImmutableSet()
            }
        }

        // Written only by loadContacts. syncedContacts stays null until a sync finishes, and it is
        // never set when the device has no contacts.
        var isLoadingContacts by rememberRetained { mutableStateOf(false) }
        var loadedContacts by rememberRetained { mutableStateOf<PersistentList<Contact>>(emptyImmutableList()) }
        var isSyncingContacts by rememberRetained { mutableStateOf(false) }
        var syncedContacts by rememberRetained { mutableStateOf<ResultOrError<SyncResult, SyncError>?>(null) }

        // derivedStateOf tracks its reads of syncedContacts, loadedContacts and friendIds, so an
        // unkeyed remember still recomputes. A null or failed sync gives an empty list.
        val matchedUsers by remember {
            derivedStateOf {
                syncedContacts?.result
                    ?.let { matchContacts(loadedContacts, it) }
                    .orEmpty()
                    .filter { !friendIds.contains(it.id) }
                    .toImmutableList()
            }
        }
        var sentFriendRequests by rememberRetained { mutableStateOf<PersistentSet<UserId>>(emptyImmutableSet()) }
        var inFlightRequests by rememberRetained { mutableStateOf<PersistentSet<UserId>>(emptyImmutableSet()) }
        var failedRequests by rememberRetained { mutableStateOf<PersistentSet<UserId>>(emptyImmutableSet()) }
        // Later putAll calls overwrite earlier ones, so the priority is local Sent, then Sending,
        // then Failed, then repository Sent. Failed ids are never removed. On a retry the id shows
        // Sending, not Failed, and after success it shows Sent.
        val sentRequestStatuses by remember {
            derivedStateOf {
                mutableMapOf<UserId, SentRequestStatus>().apply {
                    putAll(sentRequests.associateWith { SentRequestStatus.Sent })
                    putAll(failedRequests.associateWith { SentRequestStatus.Failed })
                    putAll(inFlightRequests.associateWith { SentRequestStatus.Sending })
                    putAll(sentFriendRequests.associateWith { SentRequestStatus.Sent })
                }.toImmutableMap()
            }
        }

        // Held with plain remember, not retained. It is raised only when a permission request
        // comes back denied.
        var showContactsPermissionDialog by remember { mutableStateOf(false) }
        val contactsPermission = rememberPermissionState(Manifest.permission.READ_CONTACTS) { granted ->
            if (!granted) showContactsPermissionDialog = true
        }

        // coroutineScope waits for the analytics child before returning. The loading flag is
        // cleared before the sync, so the contact list can show while matching is still pending.
        suspend fun loadContacts() {
            coroutineScope {
                isLoadingContacts = true
                val contacts = contactsRepository.read()
                loadedContacts = contacts.sortedBy { it.displayName }.toImmutableList()
                isLoadingContacts = false

                // Runs on cpuDispatcher alongside the sync, because analyticsContactsLoaded hashes
                // and groups every contact.
                launch(cpuDispatcher) {
                    analyticsContactsLoaded(contacts)
                }

                if (contacts.isNotEmpty()) {
                    isSyncingContacts = true
                    // Sync analytics are sent only when the result holds a value, not on error.
                    val results = contactsManager.sync(contacts).also { syncResult ->
                        syncResult.result?.let {
                            analytics.contactsSynced(
                                added = it.contactsAdded,
                                deleted = it.contactsDeleted,
                                foundByEmail = it.foundByEmailHash.size,
                                foundByPhone = it.foundByPhoneHash.size
                            )
                        }
                    }
                    // The syncing flag is cleared just before the result is stored; both writes
                    // happen together after sync returns.
                    isSyncingContacts = false
                    syncedContacts = results
                }
            }
        }

        // Keyed on the granted flag, so a grant made while the screen is shown starts a load, and
        // the previous run is cancelled when the flag changes. Loaded data is kept if permission
        // is later revoked.
        LaunchedEffect(contactsPermission.status.isGranted) {
            val granted = contactsPermission.status.isGranted

            if (!granted) {
                return@LaunchedEffect
            }

            loadContacts()
        }

        val context = LocalContext.current
        val resources = LocalResources.current

        // The event lambda reads the state variables when it runs, so each event acts on the
        // latest values.
        return InviteContacts.State(
            hasContactsPermission = contactsPermission.status.isGranted,
            showContactsPermissionDialog = showContactsPermissionDialog,
            isLoadingContacts = isLoadingContacts,
            matchedUsers = matchedUsers,
            allContacts = loadedContacts,
            isSyncingContacts = isSyncingContacts,
            sentRequestStatuses = sentRequestStatuses,
            buildContactPhotoUri = contactsRepository::buildPhotoUri,
        ) { event ->
            when (event) {
                is InviteContacts.Event.LaunchAppSettings -> navigator.launchAppSettings(context.packageName)

                is InviteContacts.Event.DismissContactsPermissionDialog -> showContactsPermissionDialog = false

                is InviteContacts.Event.RequestContactsPermission -> contactsPermission.launchPermissionRequest()

                is InviteContacts.Event.OnAddFriendClick -> {
                    // The id is added to the in-flight set before the suspending call, so the row
                    // shows Sending while addFriend runs.
                    scope.launch {
                        inFlightRequests = inFlightRequests.add(event.userId)
                        val result = friendsRepository.addFriend(event.userId)
                        inFlightRequests = inFlightRequests.remove(event.userId)
                        // A null error counts as success. Only then is the request logged and
                        // recorded as Sent.
                        when (result.error) {
                            null -> {
                                analytics.friendRequestSent(
                                    receiverId = event.userId.token,
                                    source = Analytics.FriendRequestSource.CONTACTS
                                )
                                sentFriendRequests = sentFriendRequests.add(event.userId)
                            }

                            else -> {
                                failedRequests = failedRequests.add(event.userId)
                            }
                        }
                    }
                }

                is InviteContacts.Event.SendInvite -> {
                    // The invite text embeds config.websiteUrl. The chooser is prefilled with the
                    // contact's first email and phone, either of which may be null.
                    val text = resources.getString(
                        R.string.onboarding_contacts_invite_message_fmt,
                        config.websiteUrl
                    )
                    navigator.launchTextShareChooser(
                        message = text,
                        email = event.contact.emails.firstOrNull()?.address,
                        phone = event.contact.phones.firstOrNull()?.number
                    )
                }

                is InviteContacts.Event.GoBack -> navigator.pop()
            }
        }
    }

    /**
     * Collects the SHA-256 hashes of every loaded email and phone. It keeps the server matches
     * whose hash is among them, letting phone entries overwrite email entries that share a key. It
     * then removes duplicates by user id and sorts by display name. Example: a user found by both
     * an email hash and a phone hash gives two map entries but one summary.
     */
    private fun matchContacts(
        loadedContacts: List<Contact>,
        syncedContacts: SyncResult,
    ): PersistentList<UserSummary> {
        val contactEmailsHashes = loadedContacts.flatMap { it.emails }.map { it.hashSha256 }.toSet()
        val contactPhoneHashes = loadedContacts.flatMap { it.phones }.map { it.hashSha256 }.toSet()
        val matchedByEmail = syncedContacts.foundByEmailHash
            .filterKeys { it in contactEmailsHashes }
            .toMutableMap()
            .apply {
                putAll(
                    syncedContacts.foundByPhoneHash
                        .filterKeys { it in contactPhoneHashes }
                )
            }

        return matchedByEmail.values
            .distinctBy { it.id }
            .sortedBy { it.displayName }
            .map { it.toDesign() }
            .toImmutableList()
    }

    /**
     * Groups contacts under each email hash and each phone hash, so emailCount and phoneCount
     * count distinct hashes, not contacts. It then locates the signed-in user's own email and
     * phone among them.
     */
    private fun analyticsContactsLoaded(contacts: List<Contact>) {
        val totalContacts = contacts.size
        val contactsWithEmail = mutableMapOf<String, MutableSet<Contact>>()
        val contactsWithPhone = mutableMapOf<String, MutableSet<Contact>>()

        for (contact in contacts) {
            for (email in contact.emails) {
                contactsWithEmail.getOrPut(email.hashSha256) { mutableSetOf() }.add(contact)
            }
            for (phone in contact.phones) {
                contactsWithPhone.getOrPut(phone.hashSha256) { mutableSetOf() }.add(contact)
            }
        }

        // Without a signed-in user, or without an email or phone, the hash is null and the
        // matching self counts are reported as null. A hash that matches no contact gives 0.
        val selfEmailHash = authManager.user.value?.email?.let { contactsRepository.toSha256HexLower(it) }
        val selfPhoneHash = authManager.user.value?.phoneNumber?.let { contactsRepository.toSha256HexLower(it) }
        // Self contacts hold the signed-in user's email hash or phone hash. When one self hash is
        // null, minus removes nothing for that kind, so every email or phone of these contacts is
        // counted as extra.
        val selfContacts = mutableSetOf<Contact>().apply {
            if (selfEmailHash != null) contactsWithEmail[selfEmailHash]?.let { addAll(it) }
            if (selfPhoneHash != null) contactsWithPhone[selfPhoneHash]?.let { addAll(it) }
        }

        // Example: two contacts carry the user's email, and one of them also has a second email.
        // That gives selfEmailContactCount = 2 and selfExtraEmailCount = 1, because the self hash
        // is excluded.
        analytics.contactsLoaded(
            count = totalContacts,
            emailCount = contactsWithEmail.keys.size,
            phoneCount = contactsWithPhone.keys.size,
            selfEmailContactCount = selfEmailHash?.let { contactsWithEmail[it]?.size ?: 0 },
            selfPhoneContactCount = selfPhoneHash?.let { contactsWithPhone[it]?.size ?: 0 },
            selfExtraEmailCount = selfContacts
                .flatMap { contact -> contact.emails.map { it.hashSha256 } }
                .toSet()
                .minus(selfEmailHash)
                .size,
            selfExtraPhoneCount = selfContacts
                .flatMap { contact -> contact.phones.map { it.hashSha256 } }
                .toSet()
                .minus(selfPhoneHash)
                .size,
        )
    }
}
