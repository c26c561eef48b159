/*
 * Turns incoming Android intents into deeplink events. An intent can hold a sign-in-with-email
 * link, an http(s) URL on a configured deeplink host, a dynamic link that is resolved
 * asynchronously, or push-notification extras. Parsed authed deeplinks go into a one-slot channel
 * that keeps only the newest pending value, and collectors read it as a flow; sign-in links use a
 * second channel of the same kind. The public handle returns a URL only when it is on a deeplink
 * host but has no supported route, so the caller can open it elsewhere. formatUrl works the other
 * way and builds website URLs from room and join-group deeplinks.
 */
package fm.here.app.deeplink

import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import fm.here.base.util.isUuid
import fm.here.core.analytics.Analytics
import fm.here.core.config.DynamicConfig
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.GroupId
import fm.here.core.data.RoomIdOrAlias
import fm.here.core.data.toHttpsUrlOrNull
import fm.here.core.deeplink.Deeplink
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.chat.data.ChatId
import fm.here.uicore.config.Config
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.onSuccess
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import timber.log.Timber

class DeeplinkManager(
    val analytics: Analytics,
    val authManager: AuthManager,
    val config: Config,
    val coroutineScope: CoroutineScope,
    val dynamicConfig: DynamicConfig,
    val environmentConfig: EnvironmentConfig,
    val firebaseDynamicLinks: FirebaseDynamicLinks?,
) : Deeplinks {
    /**
     * With capacity 1 and DROP_OLDEST, trySend never fails for lack of room. A newer deeplink
     * replaces one not yet collected, so only the latest pending one is delivered.
     */
    private val _onAuthedDeeplink = Channel<Deeplink.Authed>(capacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * receiveAsFlow hands each value to a single collector rather than broadcasting it to all of
     * them.
     */
    override val onAuthedDeeplink by lazy { _onAuthedDeeplink.receiveAsFlow() }

    private val _onSignInWithEmailDeeplink =
        Channel<Deeplink.SignInWithEmailDeeplink>(capacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    override val onSignInWithEmailDeeplink by lazy { _onSignInWithEmailDeeplink.receiveAsFlow() }

    /**
     * URL routing and push-extras routing can both run on the same intent. The result is null
     * whenever the dynamic-link path is taken, because that link is resolved later.
     */
    override fun handle(intent: Intent): Uri? {
        intent.data?.let { data ->
            val url = data.toHttpsUrlOrNull()
            // The sign-in check runs before host routing, so a sign-in link is never parsed as a
            // route.
            if (url != null && authManager.isSignInWithEmailLink(url)) {
                val deeplink = Deeplink.SignInWithEmailDeeplink(url)
                _onSignInWithEmailDeeplink.trySend(deeplink)
                    .onSuccess { log.i("Handled $deeplink") }
                    .onFailure { log.e("Failed to send SignInWithEmailDeeplink") }
            } else if (data.isDynamicLink() && firebaseDynamicLinks != null) {
                // The resolved link goes back through the private URL handle, but its return value
                // is discarded here. A resolved link with no supported route is therefore logged
                // and dropped, not returned.
                coroutineScope.launch {
                    firebaseDynamicLinks.getDynamicLink(intent)
                        .addOnSuccessListener { linkData ->
                            linkData?.link?.let {
                                handle(intent, it)
                            }
                        }
                        .addOnFailureListener {
                            log.w(it, "Failed to get dynamic link")
                            log.e("Failed to get dynamic link: ${it.message}")
                        }.await()
                }
            } else {
                // A non-null fallback URL returns at once and skips the push-extras check. When
                // routing yields null, execution falls through to that check.
                handle(intent, data)?.let { return it }
            }
        }

        // The presence of this extra marks the intent as a push notification, whose routing comes
        // from other extras.
        if (intent.getStringExtra("google.message_id") != null) {
            handle(intent, intent.getStringExtra("google.message_id")!!)
        }

        return null
    }

    /**
     * Returns null when the URL became an authed deeplink or is ignored because its host is not
     * configured. Returns the URL itself when the host matches but no route parses. Clearing
     * intent.data on both matched paths keeps the same intent from being routed twice.
     */
    private fun handle(intent: Intent, url: Uri): Uri? {
        if (url.isDeeplink()) {
            val deeplink = url.parseAuthedDeeplinkOrNull()
            if (deeplink != null) {
                log.i("Handled $deeplink (url=$url)")
                // Don't reuse the same deeplink
                intent.data = null

                // utm_source is null when the URL has no such query parameter.
                analytics.deeplinkReceived(
                    Analytics.DeeplinkSource.UrlDeeplinkSource(utmSource = url.getQueryParameter("utm_source")),
                    deeplink.analyticsTarget,
                )

                _onAuthedDeeplink.trySend(deeplink)
                return null
            }
            log.w("Redirecting to browser: $url")
            // Don't reprocess the same deeplink
            intent.data = null
        } else if (isAppLink(url)) {
            // It's an applink but we don't support its route, so redirect to the browser
            log.w("Can't handle deeplink in ${environmentConfig.displayName}. Redirecting to browser: $url")
            intent.data = null
        } else {
            // Ignore this url since it's not in our whitelist
            log.w("Ignoring arbitrary URL: $url")
            return null
        }
        return url
    }

    private fun handle(intent: Intent, fcmMessageId: String) {
        // A missing "type" extra, or a missing chatId or boardId for the types that need one,
        // means nothing is sent.
        val type = intent.getStringExtra("type") ?: return
        val deeplink = when (type) {
            "dm", "dmReaction" -> {
                intent.getStringExtra("chatId")
                    ?.let { chatId ->
                        val groupId = intent.getStringExtra("groupId")?.let {
                            GroupId(
                                it
                            )
                        }
                        // A groupId extra turns a DM push into a group chat deeplink. For example,
                        // type "dm" with chatId "c1" and groupId "g1" gives GroupChatDeeplink(c1,
                        // g1), while without groupId it gives DmChatDeeplink(c1).
                        if (groupId == null) {
                            Deeplink.Authed.ChatDeeplink.DmChatDeeplink(
                                chatId = ChatId(chatId)
                            )
                        } else {
                            Deeplink.Authed.ChatDeeplink.GroupChatDeeplink(
                                chatId = ChatId(chatId),
                                groupId = groupId
                            )
                        }
                    }
            }
            "roomTransfer", "addToRoom", "roomEntry", "chat", "chatReaction" -> {
                intent.getStringExtra("boardId")?.let {
                    Deeplink.Authed.RoomDeeplink(
                        roomIdOrAlias = RoomIdOrAlias(it)
                    )
                }
            }
            "contactBookSignup" -> Deeplink.Authed.FriendsDeeplink
            "friend" -> null
            else -> {
                // Unknown types are logged as errors. "friend" is a known type that simply
                // produces no deeplink.
                log.e("Unexpected push notification type: $type")
                null
            }
        }

        if (deeplink != null) {
            // The push type is recorded as the analytics source, in place of a utm value.
            analytics.deeplinkReceived(Analytics.DeeplinkSource.FcmDeeplinkSource(pushType = type), deeplink.analyticsTarget)
            _onAuthedDeeplink.trySend(deeplink)
        }
    }

    /**
     * The host is lowercased with Locale.ROOT before lookup, so the case of the host does not
     * matter; the scheme must match exactly.
     */
    override fun isAppLink(url: Uri): Boolean {
        return ((url.scheme == "http") || (url.scheme == "https")) &&
                (environmentConfig.deeplinkHostNames.contains(url.host?.lowercase(Locale.ROOT)))
    }

    private fun Uri.isDeeplink(): Boolean {
        return ((scheme == "http") || (scheme == "https")) &&
                (environmentConfig.deeplinkHostNames.contains(host?.lowercase(Locale.ROOT)))
    }

    /**
     * Uses the same test as isDeeplink, but against the dynamic-link host set.
     */
    private fun Uri.isDynamicLink(): Boolean {
        return ((scheme == "http") || (scheme == "https")) &&
                (environmentConfig.dynamicLinkHostNames.contains(host?.lowercase(Locale.ROOT)))
    }

    /**
     * Routes by the number of path segments. One segment is a fixed route or a room alias, two
     * segments are a prefix plus an id, and any other count gives null. For example, /abc12 gives
     * RoomDeeplink("abc12") unless that name is reserved, and /h/<uuid> gives GroupDeeplink.
     */
    internal fun Uri.parseAuthedDeeplinkOrNull(): Deeplink.Authed? =
        when (pathSegments.size) {
            1 -> when (val pathSegment = pathSegments[0]) {
                "f" -> Deeplink.Authed.FriendsDeeplink
                "l", "lobby" -> {
                    // onboarding=true sends the lobby route to OnboardingDeeplink; a missing
                    // parameter defaults to false.
                    if (this.getBooleanQueryParameter("onboarding", false)) {
                        Deeplink.Authed.OnboardingDeeplink
                    } else {
                        Deeplink.Authed.LobbyDeeplink
                    }
                }
                "m" -> Deeplink.Authed.MessagesDeeplink
                else -> {
                    // An alias must be at least two characters, all letters or digits, and not a
                    // reserved route. So "x" or "a-b" yield null, which leads to the browser
                    // fallback.
                    if (pathSegment.length >= 2 &&
                        pathSegment.all { it.isLetterOrDigit() } &&
                        pathSegment !in dynamicConfig.reservedRoutes
                    ) {
                        Deeplink.Authed.RoomDeeplink(roomIdOrAlias = RoomIdOrAlias(pathSegment))
                    } else {
                        null
                    }
                }
            }
            2 -> when (pathSegments[0]) {
                "h" -> if (pathSegments[1].isUuid()) {
                    Deeplink.Authed.GroupDeeplink(groupId = GroupId(pathSegments[1]))
                } else {
                    null
                }
                "join" -> if (pathSegments[1].isUuid()) {
                    Deeplink.Authed.JoinGroupDeeplink(groupId = GroupId(pathSegments[1]))
                } else {
                    null
                }
                "u" -> if (pathSegments[1].isNotEmpty()) {
                    Deeplink.UserDeeplink(pathSegments[1])
                } else {
                    null
                }
                else -> null
            }
            else -> null
        }

    /**
     * For rooms, path() replaces the whole path of websiteUrl with the alias. For joins,
     * appendPath keeps the existing path and adds "join" and then the group id.
     */
    override fun formatUrl(deeplink: Deeplink): Uri {
        return when (deeplink) {
            is Deeplink.Authed.RoomDeeplink ->
                config.websiteUrl.toUri().buildUpon()
                    .path(deeplink.roomIdOrAlias.value)
                    .build()
            is Deeplink.Authed.JoinGroupDeeplink ->
                config.websiteUrl.toUri().buildUpon()
                    .appendPath("join")
                    .appendPath(deeplink.groupId.value)
                    .build()
            else -> TODO("Not yet implemented")
        }
    }

    companion object {
        /**
         * Each access creates a tree tagged "DeeplinkManager" through the getter.
         */
        private val log: Timber.Tree
            get() = Timber.tag("DeeplinkManager")
    }
}
