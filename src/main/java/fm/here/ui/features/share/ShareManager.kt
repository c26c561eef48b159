/*
 * Keeps the launcher's conversation and share-target shortcuts in step with the user's chats. The
 * init block starts three collectors on the injected scope. One rebuilds the whole dynamic set
 * after the app comes to the foreground. One diffs successive chat key sets to remove or push
 * single shortcuts. One re-pushes a chat's shortcut with a receive-message capability when a
 * notification arrives. Every shortcut is built by shortcutForChat, which turns members into
 * Person objects through personForUser and loads icons through iconFor, each under a five-second
 * timeout so a slow profile or image still yields a shortcut.
 */
package fm.here.ui.features.share

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import androidx.core.app.Person
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import fm.here.base.coroutines.firstNotNull
import fm.here.base.coroutines.windowed
import fm.here.base.data.UserId
import fm.here.base.presence.PresenceTracker
import fm.here.core.data.immutableSetOf
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.toImageData
import fm.here.core.features.profile.UserProfileRepository
import fm.here.design.media.ImageLoaders
import fm.here.design.media.MediaSource
import fm.here.design.media.loadThumbnail
import fm.here.uicore.config.Config
import fm.here.uicore.data.toDesign
import kotlin.LazyThreadSafetyMode
import kotlin.time.Duration.Companion.seconds
import kotlinx.collections.immutable.toImmutableSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock
import timber.log.Timber

/**
 * Building an instance starts all the collectors below, and they live as long as coroutineScope
 * does.
 */
class ShareManager(
    internal val chatRepository: ChatRepository,
    internal val clock: Clock,
    private val config: Config,
    internal val context: Context,
    private val coroutineScope: CoroutineScope,
    private val imageLoaders: ImageLoaders,
    internal val userId: UserId,
    private val userProfileRepository: UserProfileRepository,
    private val presenceTracker: PresenceTracker,
) {
    init {
        // Refresh every time we're brought to the Foreground
        presenceTracker.isInForeground
            .filter { it }
            .debounce(5.seconds)
            .onEach {
                // This runs five seconds after the latest switch to the foreground, so quick
                // repeated returns collapse into one refresh. Going to the background does not
                // cancel a pending refresh, since false values are dropped before debounce.
                refreshShortcuts()
            }
            .launchIn(coroutineScope)
        // Keep share targets in sync
        chatRepository.chatSummaries
            .filterNotNull()
            .map { it.keys.toImmutableSet() }
            .distinctUntilChanged()
            .windowed(2)
            .onEach { (old, new) ->
                // Remove any old shortcuts
                val removed = old.minus(new)
                // Each window is destructured into the previous and current key sets. For example,
                // old {a, b} and new {b, c} removes a and pushes c, while b is left untouched.
                if (removed.isNotEmpty()) {
                    log.i("Removing shortcuts: $removed")
                    // Shortcut ids are chat id tokens, the same ids shortcutForChat gives its
                    // builder, so removal targets exactly those shortcuts.
                    ShortcutManagerCompat.removeLongLivedShortcuts(context, removed.map { it.token })
                }
                // Add any new shortcuts
                val added = new.minus(old)
                for (chatId in added) {
                    // The flow carries only keys, so the summary is read again from the current
                    // value, and a chat that vanished in the meantime is skipped.
                    val chat = chatRepository.chatSummaries.value?.get(chatId)
                    if (chat != null) {
                        log.i("Making shortcut for new chat $chatId")
                        val shortcut = shortcutForChat(chat)
                        log.i("Pushing shortcut for new chat $chatId")
                        // A false result is only logged and not retried, so the chat gets its
                        // shortcut on the next foreground refresh at the earliest.
                        if (!ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)) {
                            log.i("Failed to pushDynamicShortcut. Rate limited...")
                        }
                    }
                }
            }
            .launchIn(coroutineScope)
        // When we receive a notification, push an updated shortcut for that chat
        chatRepository.chatNotifications()
            .onEach { notification ->
                coroutineScope.launch {
                    // Each notification gets its own child coroutine so that slow profile and icon
                    // loading does not hold up the stream. Notifications for chats missing from
                    // the summaries are ignored.
                    val chat = chatRepository.chatSummaries.value?.get(notification.chat.id) ?: return@launch
                    val shortcut = shortcutForChat(chat, CapabilityBinding.ReceiveMessage)
                    ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)
                }
            }
            .launchIn(coroutineScope)
    }

    /**
     * Replaces the whole dynamic set rather than patching it, which brings it back in line after
     * any pushes the diff collector missed.
     */
    private suspend fun refreshShortcuts() {
        log.i("Start refreshShortcuts")
        // A timeout yields null, which takes the same early return as an empty map, so existing
        // shortcuts are left as they are.
        val chats = withTimeoutOrNull(5_000L) { chatRepository.chatSummaries.firstNotNull() }
        if (chats.isNullOrEmpty()) {
            log.i("No chats...")
            return
        }

        log.i("Getting all new shortcuts for ${chats.size} chats")
        // Shortcuts are built in parallel and capped at the per-activity maximum. Which chats
        // survive the cap follows the map's iteration order.
        val shortcuts = kotlinx.coroutines.coroutineScope {
            chats.values
                .take(ShortcutManagerCompat.getMaxShortcutCountPerActivity(context))
                .map { chat -> async { shortcutForChat(chat) } }
                .awaitAll()
        }

        log.i("Calling setDynamicShortcuts with ${shortcuts.size} shortcuts")
        if (!ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts)) {
            log.i("Failed to setDynamicShortcuts. Rate limited...")
        }
    }

    /**
     * Builds a long-lived conversation shortcut whose id is the chat id token and whose intent
     * opens the chat's web link inside this app.
     */
    internal suspend fun shortcutForChat(
        chat: ChatSummary,
        capability: CapabilityBinding = CapabilityBinding.None,
    ): ShortcutInfoCompat {
        // The current user is dropped, and each other member's Person is resolved concurrently.
        val persons = kotlinx.coroutines.coroutineScope {
            chat.members.all()
                .mapNotNull { memberId ->
                    if (memberId == userId) return@mapNotNull null
                    async {
                        personForUser(memberId)
                    }
                }
                .awaitAll()
        }

        val builder = if (chat.members is ChatSummary.Members.Dm) {
            // TODO: Need to designate who is the other person.
            val otherPerson = persons.firstOrNull()
            ShortcutInfoCompat.Builder(context, chat.id.token)
                .setShortLabel(otherPerson?.name ?: "Dm")
                .setIcon(otherPerson?.icon)
        } else {
            // The label tries the group name, then the title, then "Group". The icon uses the
            // theme skin background if present, otherwise the legacy background.
            ShortcutInfoCompat.Builder(context, chat.id.token)
                .setShortLabel(chat.groupName ?: chat.title ?: "Group")
                .setIcon(
                    iconFor(
                        (chat.theme?.skin?.background?.toImageData() ?: chat.backgroundLegacy)
                            ?.toDesign(MediaSource.AssetType.UiAsset)
                    )
                )
        }
            // Make sure we show as a share target
            .setCategories(
                immutableSetOf(
                    "fm.here.sharingshortcuts.category.TEXT_SHARE_TARGET",
                    "fm.here.sharingshortcuts.category.IMAGE_SHARE_TARGET",
                    "fm.here.sharingshortcuts.category.VIDEO_SHARE_TARGET",
                )
            )
            .setLongLived(true)
            .setIsConversation()
            .setIntent(
                Intent(Intent.ACTION_VIEW)
                    .apply {
                        // Pinning the package keeps the view intent inside this app instead of
                        // offering it to a browser.
                        setPackage(context.packageName)
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        // A DM link is the site URL plus /m, and a group link is the site URL plus
                        // /h/ and the group id token.
                        data = Uri.parse(config.websiteUrl).buildUpon()
                            .apply {
                                if (chat.members is ChatSummary.Members.Dm) {
                                    appendPath("m")
                                } else {
                                    appendPath("h").appendPath(chat.groupId.token)
                                }
                            }
                            .build()
                    }
            )
            .setPersons(persons.toTypedArray())

        // apply is a member extension of CapabilityBinding, so with(capability) is needed to call
        // it. The default None returns the builder unchanged.
        val shortcut = with(capability) { builder.apply() }.build()

        log.d("Made shortcut for ${chat.id}: ${shortcut.shortLabel}")

        return shortcut
    }

    /**
     * The Person key is the user id token. If the profile does not arrive within five seconds,
     * name and icon are both left null.
     */
    internal suspend fun personForUser(userId: UserId): Person {
        val profile = withTimeoutOrNull(5_000L) {
            userProfileRepository.observe(userId)
                .mapNotNull { it.result }
                .firstNotNull()
        }

        return Person.Builder()
            .setKey(userId.token)
            .setIcon(iconFor(profile?.avatar?.toDesign(MediaSource.AssetType.UiAsset)))
            .setName(profile?.displayName ?: profile?.username)
            .build()
            .also {
                log.d("Made person for ${userId}: ${it.name} ${it.icon}")
            }
    }

    /**
     * This is computed once, without synchronisation, as the smaller icon limit so the requested
     * thumbnail is square. For example, limits of 192 by 144 give 144.
     */
    private val iconSizePx by lazy(LazyThreadSafetyMode.NONE) {
        val maxWidth = ShortcutManagerCompat.getIconMaxWidth(context)
        val maxHeight = ShortcutManagerCompat.getIconMaxHeight(context)
        minOf(maxWidth, maxHeight)
    }

    /**
     * Returns null for a null source, a timeout, or a drawable that is not a BitmapDrawable, and
     * the shortcut or person then has no icon.
     */
    private suspend fun iconFor(mediaSource: MediaSource?): IconCompat? =
        mediaSource
            ?.let { mediaSource ->
                withTimeoutOrNull(5_000L) {
                    loadThumbnail(
                        context,
                        imageLoaders,
                        true,
                        mediaSource,
                        iconSizePx,
                    )
                } as? BitmapDrawable
            }
            ?.bitmap
            ?.let { IconCompat.createWithAdaptiveBitmap(it) }

    /**
     * Selects which capability binding shortcutForChat adds before build.
     */
    internal enum class CapabilityBinding {
        None, SendDm, SendGroup, ReceiveMessage;

        fun ShortcutInfoCompat.Builder.apply(): ShortcutInfoCompat.Builder =
            when (this@CapabilityBinding) {
                None -> this
                SendDm -> addCapabilityBinding("actions.intent.SEND_MESSAGE")
                // Unlike SendDm, this binding also declares the recipient type as Audience.
                SendGroup -> this
                    .addCapabilityBinding(
                        "actions.intent.SEND_MESSAGE",
                        "message.recipient.@type",
                        listOf("Audience")
                    )
                ReceiveMessage -> addCapabilityBinding("actions.intent.RECEIVE_MESSAGE")
            }
    }

    internal companion object {
        /**
         * The getter runs on each access, so every log call goes through a freshly tagged tree.
         */
        val log
            get() = Timber.tag("ShareManager")
    }
}
