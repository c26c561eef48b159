package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalRoomLink
import java.net.URI
import java.net.URISyntaxException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Handles invitation links to rooms on the Here website.
 *
 * When offered a URL, the instance determines whether it could be an invitation and parses it into
 * a room reference, which then becomes available through the [pending] flow. Once validation of the
 * reference succeeds, the reference is [cleared][clear].
 *
 * Instances are sharable for concurrent use on multiple threads.
 *
 * @param websiteOrigin The origin (at least the host) of URLs on the Here website.
 * @param aliasHosts The host names for URLs on the Here website that belong to a different origin
 * such that invitations distributed with such alternate URLs are modified into a link to the origin
 * that [websiteOrigin] represents automatically.
 */
class RevivedInvitations(websiteOrigin: String, aliasHosts: Set<String> = emptySet()) {

    // Parsed Here website origin
    private val origin = try {
        URI(websiteOrigin)
    } catch (e: URISyntaxException) {
        // An unparsable origin leaves host null. Then parse never matches the origin, aliases stay
        // empty, and linkFor always returns null.
        null
    }
    private val host = origin?.host?.lowercase()
    private val port = origin?.port?.takeIf { it != -1 } ?: DEFAULT_PORT
    private val aliases =
        if (host == null) emptySet() else aliasHosts.map { it.lowercase() }.toSet() - host

    /**
     * Internal flow of pending room references.
     * @see pending
     */
    private val pendingReference = MutableStateFlow<String?>(null)

    /** The current room reference extracted from an offered URL, or `null` if none. */
    val pending: StateFlow<String?> = pendingReference.asStateFlow()

    /**
     * Parses a URL as if it is an invitation to a room on the Here website and returns the room
     * reference.
     *
     * @param url Possibly an invitation.
     * @return The room reference from the invitation, or `null` if the [url] doesn't represent one.
     */
    fun parse(url: String): String? {
        val trimmed = url.trim()
        // The length is bounded before URI parsing, so oversized input is rejected cheaply.
        if (trimmed.isEmpty() || trimmed.length > MAX_URL_LENGTH) return null

        // Only HTTPS URLs without user info are handled; the reference is the path, or the
        // fragment when the path is empty.
        val uri = try {
            URI(trimmed)
        } catch (e: URISyntaxException) {
            return null
        }
        if (!"https".equals(uri.scheme, ignoreCase = true) || uri.rawUserInfo != null) return null

        val host = uri.host?.lowercase()
        // URI reports -1 when no port is present, so an explicit ":443" and an absent port compare
        // equal.
        val port = if (uri.port != -1) uri.port else DEFAULT_PORT
        val isHere = (this.host != null && host == this.host && port == this.port) ||
            (host != null && host in aliases && port == DEFAULT_PORT)
        if (!isHere) return null
        val reference = uri.rawPath.orEmpty().removePrefix("/").removeSuffix("/").let {
            it.ifEmpty { uri.rawFragment ?: return null }
        }
        return reference.takeIf {
            // Reserved names are compared case-insensitively, so "Admin" is rejected too.
            LocalRoomLink.REFERENCE.matches(it) && it.lowercase() !in RESERVED_PATHS
        }
    }

    /**
     * Converts a room reference to an invitation link URL.
     *
     * @param roomId The room reference to convert.
     * @return The invitation link URL, or `null` if the [roomId] is not valid, or this instance
     *   was not initialized with a reasonable origin (in that case the link URL can't be built).
     */
    fun linkFor(roomId: String): String? =
        if (host != null && LocalRoomLink.REFERENCE.matches(roomId)) {
            "https://${if (port != DEFAULT_PORT) "$host:$port" else host}/$roomId"
        } else {
            null
        }

    /**
     * Offers a URL that could be an invitation to a room on the Here website.
     *
     * The URL is validated to be recognized as on the Here website and is then parsed into a valid
     * room reference and made available through the [pending] flow.
     *
     * @param url The URL to offer.
     * @return `true` if the [url] is a valid invitation and a new [pending] value was set, or
     *   `false` if not.
     */
    fun offer(url: String): Boolean = parse(url)?.also { pendingReference.value = it } != null

    /**
     * Explicitly restores a room reference to be the [pending] invitation for validation.
     *
     * Used when an operation with a room in the middle of handling is canceled and the [pending]
     * room reference needs to be added back to validate again.
     *
     * The restoration is a no-op if there is already a [pending] invitation or if the
     * given [reference] is `null` or not valid as a room reference.
     *
     * @param reference The room reference to restore.
     */
    fun restore(reference: String?) {
        if (reference != null && LocalRoomLink.REFERENCE.matches(reference)) {
            // This only fills an empty slot, so a newer offer is never overwritten. The
            // compare-and-set is atomic across threads.
            pendingReference.compareAndSet(null, reference)
        }
    }

    /**
     * Clears a valid invitation from [pending].
     *
     * A no-op if the [reference] doesn't match the current [pending]—therefore also when [pending]
     * is `null`.
     *
     * @param reference The reference to clear if current.
     */
    fun clear(reference: String) {
        // Clearing is atomic and conditional, so a different reference offered meanwhile stays
        // pending.
        pendingReference.compareAndSet(reference, null)
    }

    private companion object {
        /** The highest maximum URL length we expect. */
        const val MAX_URL_LENGTH = 2048

        /** Assumed port number when not included in a URL or specified as the default port. */
        const val DEFAULT_PORT = 443

        /** Reserved path names that are not accepted as room references. */
        val RESERVED_PATHS = setOf(
            "os",
            "d",
            "l",
            "g",
            "h",
            "u",
            "join",
            "admin",
            "api",
            "storage",
            "janus",
            "logs",
            "bundle",
            "images",
            "fonts",
            "audio",
            "data",
            "gif",
            "rive",
            "videos",
            "assets",
            "about",
            "app",
            "careers",
            "help",
            "here",
            "lobby",
            "splash-mobile",
            "support",
            "test",
            "yambo",
            "desktop",
            "photostream"
        )
    }
}
