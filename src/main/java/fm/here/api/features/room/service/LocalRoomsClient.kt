/*
 * Wraps the room server's HTTP API for the app. Each public method runs inside catching, checks
 * its arguments, calls LocalRoomsApi, unwraps the reply with bodyOrThrow and then rejects replies
 * whose shape, IDs or counts it doesn't accept. Server URLs and paths pass through resolveUrl,
 * which keeps HTTPS links and resolves approved relative paths against baseUrl. Snapshot data is
 * cleaned field by field, while a broken list, ID or revision fails the whole call. Images and
 * GIFs are sized with boardSize before they are added as board elements.
 */
package fm.here.api.features.room.service

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Content type of the raw photo bytes that addPhoto uploads.
 */
internal val OCTET_STREAM = "application/octet-stream".toMediaType()

/**
 * Most elements a snapshot may hold; a reply with more fails the snapshot call.
 */
const val MAX_SNAPSHOT_ELEMENTS = 200

/**
 * Title limit in characters, enforced by validTitle on titles sent out and on titles the server
 * returns.
 */
const val MAX_ROOM_TITLE_LENGTH = 99

/** Long edge [boardSize] scales a board image to. */
const val BOARD_IMAGE_SIZE = 350.0

/** Smallest edge [boardSize] returns. */
const val MIN_ELEMENT_SIZE = 20.0

/** Largest edge [boardSize] returns. */
const val MAX_ELEMENT_SIZE = 20000.0

/**
 * Longest trimmed search text gifs accepts.
 */
const val MAX_GIF_QUERY = 50

/** Items asked for per GIF page. */
const val GIF_PAGE = 24

/**
 * gifs accepts page offsets from 0 through this value.
 */
private const val MAX_GIF_OFFSET = 4999

/**
 * Only the first 50 reactions of a message are looked at, and invalid ones among them are then
 * dropped, so fewer may remain.
 */
private const val MAX_MESSAGE_REACTIONS = 50

/**
 * Counted in UTF-16 chars, so one emoji made of several code units uses more than one.
 */
private const val MAX_REACTION_EMOJI_LENGTH = 64

/**
 * Only this reason makes enter fail with LocalRoomFullException; any other refusal is access
 * denied.
 */
private const val ROOM_FULL = "room-full"

/**
 * Scales a size so its long edge becomes [BOARD_IMAGE_SIZE], never enlarging it
 * when [keepSmall] is set. Each side is rounded to two decimals and clamped to
 * [MIN_ELEMENT_SIZE]..[MAX_ELEMENT_SIZE].
 */
fun boardSize(width: Double, height: Double, keepSmall: Boolean = false): Pair<Double, Double> {
    // Range checks also reject NaN and infinities.
    require(
        width.absoluteValue <= Double.MAX_VALUE &&
            height.absoluteValue <= Double.MAX_VALUE &&
            width > 0 && height > 0,
    ) {
        "Invalid size"
    }
    // Example: 700×350 gives scale 0.5 and 350×175; 100×50 gives scale 3.5, or 1.0 with keepSmall
    // so it stays 100×50.
    var scale = BOARD_IMAGE_SIZE / maxOf(width, height)
    if (keepSmall) {
        scale = minOf(1.0, scale)
    }
    // Rounds to cents, then clamps each side on its own: 3000×1000 gives 350×116.67, but 10000×100
    // gives 350×3.5 and the height is raised to 20, so the aspect ratio is lost.
    fun side(value: Double) = ((Math.round(scale * value * 100) / 100.0).coerceIn(MIN_ELEMENT_SIZE, MAX_ELEMENT_SIZE))
    return side(width) to side(height)
}

/**
 * Holds no mutable state. With a null baseUrl every relative path resolves to null, so only
 * absolute HTTPS links survive.
 */
class LocalRoomsClient(
    private val api: LocalRoomsApi,
    private val baseUrl: HttpUrl? = null
) {
    /**
     * Fails the whole list if any room ID is invalid or repeated, rather than dropping that room.
     */
    suspend fun list(): Result<List<LocalRoomSummary>> = catching {
        bodyOrThrow(api.list()).let { response ->
            if (!response.success || !response.boards.all { it.id.validRoomId() } ||
                response.boards.map { it.id }.distinct().size != response.boards.size
            ) throw LocalRoomsProtocolException()
            // Only a JSON primitive background is read; objects or arrays give a null
            // backgroundUrl.
            response.boards.map { room ->
                // A plain number names one of the preset background images.
                val background = (room.background as? JsonPrimitive)?.contentOrNull?.let { value ->
                    if (value.startsWith("/https://")) value.drop(1) else value
                }?.takeIf {
                    Regex("(?:0|[1-9][0-9]{0,3})").matches(it)
                }?.let { "/images/bg/$it.jpg" }
                    ?: (room.background as? JsonPrimitive)?.contentOrNull?.let { value ->
                        if (value.startsWith("/https://")) value.drop(1) else value
                    }
                // Preset paths get path = true so resolveUrl resolves them against baseUrl; other
                // root paths are kept only when they start with /storage/.
                val isBgPath = background?.let { Regex("/images/bg/[0-9]{1,4}\\.jpg").matches(it) } ?: false
                room.copy(backgroundUrl = background.resolveUrl(isBgPath))
            }
        }
    }

    /**
     * Live activity of the given rooms. An answer about a room that wasn't asked for,
     * or with a negative call count or invalid present IDs, is rejected.
     */
    suspend fun activity(roomIds: List<String>): Result<List<LocalRoomActivity>> =
        catching {
            // Valid IDs can't contain commas, so the comma-joined query splits back into the same
            // IDs.
            require(roomIds.isNotEmpty() && roomIds.size <= MAX_ACTIVITY_ROOMS && roomIds.all { it.validRoomId() }) {
                "Invalid room IDs"
            }
            val response = bodyOrThrow(api.activity(roomIds.joinToString(",")))
            // Every returned room must be one that was asked for, with at most 100 present IDs;
            // rooms asked for but left out of the reply are accepted.
            if (!response.success || response.rooms.any {
                    it.id !in roomIds || it.callCount < 0 || it.presentIds.size > 100 ||
                        !it.presentIds.all { id -> id.validRoomId() }
                }) throw LocalRoomsProtocolException()
            response.rooms
        }

    /**
     * success false means the reply itself is bad, while isAllowed false is a refusal and becomes
     * one of the two room exceptions.
     */
    suspend fun enter(roomId: String): Result<Unit> = catching {
        if (!roomId.validRoomId()) throw IllegalArgumentException("Invalid room ID")
        bodyOrThrow(api.enter(roomId)).let {
            if (!it.success) throw LocalRoomsProtocolException()
            if (!it.isAllowed) throw if (it.reason == ROOM_FULL) LocalRoomFullException() else LocalRoomAccessDeniedException()
        }
    }

    /**
     * The title is trimmed and checked by roomTitle before sending, and the server's returned ID
     * and title are checked again.
     */
    suspend fun create(title: String): Result<LocalRoomSummary> = catching {
        bodyOrThrow(api.create(LocalRoomTitleRequest(title.roomTitle()))).let {
            if (!it.success || !it.room.id.validRoomId() || !it.room.title.validTitle()) throw LocalRoomsProtocolException()
            LocalRoomSummary(it.room.id, it.room.title, true)
        }
    }

    /**
     * Returns the title as the server stored it, which may differ from the one sent; the reply
     * must name the same room.
     */
    suspend fun rename(roomId: String, title: String): Result<String> = catching {
        if (!roomId.validRoomId()) throw IllegalArgumentException("Invalid room ID")
        bodyOrThrow(api.rename(roomId, LocalRoomTitleRequest(title.roomTitle()))).let {
            if (!it.success || it.roomId != roomId || !it.title.validTitle()) throw LocalRoomsProtocolException()
            it.title
        }
    }

    /** Turns a room link into a room card; rejects links that don't match [LocalRoomLink.REFERENCE]. */
    suspend fun resolveLink(reference: String): Result<LocalRoomLink> =
        catching {
            // Checked before the request, so malformed links never reach the server.
            require(LocalRoomLink.REFERENCE.matches(reference)) { "Invalid room link" }
            val response = bodyOrThrow(api.resolveLink(reference))
            // A null title counts as length 0 and is allowed.
            if (!response.success || !response.roomId.validRoomId() || (response.title?.length ?: 0) > 200) {
                throw LocalRoomsProtocolException()
            }
            LocalRoomLink(response.roomId, response.title, response.isMember)
        }

    /**
     * Rejects the whole snapshot on bad IDs, counts, editable text or message metadata, but only
     * cleans optional fields such as URLs, styles, layouts and reactions.
     */
    suspend fun snapshot(roomId: String): Result<LocalRoomSnapshot> = catching {
        if (!roomId.validRoomId()) throw IllegalArgumentException("Invalid room ID")
        bodyOrThrow(api.snapshot(roomId)).let { response ->
            if (!response.success || response.room.id != roomId) throw LocalRoomsProtocolException()
            // Caps are 100 members, 50 messages and MAX_SNAPSHOT_ELEMENTS elements; within each
            // list, IDs must be valid and distinct.
            if (!response.members.map { it.id }.validIds(100) ||
                !response.messages.map { it.id }.validIds(50) ||
                !response.elements.map { it.id }.validIds(MAX_SNAPSHOT_ELEMENTS)
            ) throw LocalRoomsProtocolException()
            // An editable element must be a complete, untruncated TextElement of at most 2000
            // chars with a valid revision, matching what createNote and saveNote accept; elements
            // that aren't editable are not checked here.
            if (response.elements.any {
                    it.canEdit && (it.type != "TextElement" || it.textTruncated || it.text == null ||
                        it.text.length > 2000 || !it.revision.validRevision())
                }) throw LocalRoomsProtocolException()
            // Both fields are optional; they are checked only when present.
            if (response.messages.any {
                    (it.createdAtMs != null && it.createdAtMs < 0) ||
                        (it.creatorId != null && !it.creatorId.validRoomId())
                }) throw LocalRoomsProtocolException()
            LocalRoomSnapshot(
                response.room,
                response.members.map {
                    // path = true lets avatars use any single-slash root path, not only /storage/.
                    it.copy(avatarUrl = it.avatarUrl.resolveUrl(path = true))
                },
                response.messages.map { message ->
                    message.copy(
                        authorAvatarUrl = message.authorAvatarUrl.resolveUrl(path = true),
                        imageUrl = message.imageUrl.resolveUrl(),
                        style = message.style?.copy(
                            fontSize = message.style.fontSize?.takeIf { it.spValue in 8f..64f }
                        ),
                        reactions = message.reactions
                            .take(MAX_MESSAGE_REACTIONS)
                            .mapNotNull { it.validReaction() }
                    )
                },
                response.elements.map { element ->
                    element.copy(
                        layout = element.layout?.takeIf { it.validLayout() },
                        image = element.image?.resolveImage(),
                        clip = element.clip?.let { clip ->
                            clip.url.resolveUrl()?.let { LocalElementClip(it) }
                        },
                        file = element.file?.let { it.copy(url = it.url.resolveUrl()) },
                        whiteboard = element.whiteboard?.validWhiteboard()
                    )
                },
                response.hasMore,
                response.background?.let { background ->
                    val isBgPath = background.url?.let { Regex("/images/bg/[0-9]{1,4}\\.jpg").matches(it) } ?: false
                    // A preset path is resolved against baseUrl directly, and anything else goes
                    // through resolveUrl; the width falls back to 1000.0 when it isn't finite, is
                    // 0 or less, or is above 10,000,000.
                    val backgroundUrl = if (isBgPath)
                        baseUrl?.resolve(background.url!!)?.takeIf { it.isHttps }?.toString()
                    else
                        background.url.resolveUrl()
                    background.copy(
                        url = backgroundUrl,
                        width = background.width.takeIf {
                            it.isFinite() && it > 0 && it <= 10_000_000
                        } ?: 1000.0
                    )
                }
            )
        }
    }

    /**
     * Runs in two steps: it uploads the bytes, then adds an image element that points at the
     * stored path. The photo may be at most 10 MiB.
     */
    suspend fun addPhoto(roomId: String, photo: LocalBoardPhoto): Result<String> = catching {
        if (!roomId.validRoomId()) throw IllegalArgumentException("Invalid room ID")
        if (photo.width <= 0 || photo.height <= 0 || photo.bytes.isEmpty() ||
            photo.bytes.size > 10 * 1024 * 1024
        ) throw IllegalArgumentException("Invalid photo")
        // The random UUID keeps names unique, and the server must echo this exact path back.
        val fileName = "boards/$roomId/images/android-${UUID.randomUUID()}.${photo.extension}"
        val id = bodyOrThrow(
            api.upload(fileName, photo.bytes.toRequestBody(OCTET_STREAM))
        ).let {
            if (it.path != fileName) throw LocalRoomsProtocolException()
            // keepSmall is off, so a 100×50 photo is enlarged to 350×175.
            val (width, height) = boardSize(photo.width.toDouble(), photo.height.toDouble())
            addElement(
                roomId,
                LocalElementAddRequest(kind = "image", width = width, height = height, storagePath = fileName)
            )
        }
        id
    }

    /**
     * The main URL and any webp or mp4 must all pass isGiphyUrl. keepSmall stops small GIFs from
     * being enlarged, and stickers never send mp4.
     */
    suspend fun addGif(roomId: String, gif: LocalGif, sticker: Boolean): Result<String> = catching {
        if (!roomId.validRoomId()) throw IllegalArgumentException("Invalid room ID")
        if (!LocalGif.isGiphyUrl(gif.url) ||
            listOfNotNull(gif.webp, gif.mp4).any { !LocalGif.isGiphyUrl(it) }
        ) throw IllegalArgumentException("Invalid GIF")
        val (width, height) = boardSize(gif.width, gif.height, true)
        addElement(
            roomId,
            LocalElementAddRequest(
                kind = if (sticker) "sticker" else "gif",
                width = width,
                height = height,
                url = gif.url,
                webp = gif.webp,
                mp4 = if (sticker) null else gif.mp4
            )
        )
    }

    /**
     * Shared by addPhoto and addGif; returns the new element's ID once the server confirms it.
     */
    private suspend fun addElement(roomId: String, element: LocalElementAddRequest): String =
        bodyOrThrow(api.addElement(roomId, element)).let {
            if (!it.success || !it.id.validRoomId()) throw LocalRoomsProtocolException()
            it.id
        }

    /**
     * Searches GIFs or stickers through the room server; an empty query asks for the
     * trending ones instead. Items that don't parse are dropped, duplicates by ID too.
     */
    suspend fun gifs(
        query: String,
        sticker: Boolean,
        offset: Int = 0
    ): Result<List<LocalGif>> =
        catching {
            // A query of only spaces trims to empty and asks for the trending list.
            val trimmed = query.trim()
            require(trimmed.length <= MAX_GIF_QUERY && offset in 0..MAX_GIF_OFFSET) { "Invalid search" }
            val path = if (sticker) "stickers" else "gifs"
            val response = bodyOrThrow(
                if (trimmed.isEmpty()) {
                    api.trendingGifs(type = path, limit = GIF_PAGE, offset = offset)
                } else {
                    api.searchGifs(query = trimmed, type = path, limit = GIF_PAGE, offset = offset)
                }
            )
            // distinctBy keeps the first item for each ID.
            response.data.mapNotNull { LocalGif.from(it, sticker) }.distinctBy { it.id }
        }

    /**
     * The length is checked before trimming, so 8001 chars fail even if most are spaces; the
     * trimmed text is what gets sent.
     */
    suspend fun sendMessage(roomId: String, text: String): Result<Unit> = catching {
        if (!roomId.validRoomId()) throw IllegalArgumentException("Invalid room ID")
        if (text.isBlank() || text.length > 8000) throw IllegalArgumentException("Invalid message")
        bodyOrThrow(api.sendMessage(roomId, LocalRoomMessageRequest(text.trim()))).also {
            if (!it.success || !it.id.validRoomId()) throw LocalRoomsProtocolException()
        }
        Unit
    }

    /**
     * Unlike sendMessage, the note text is sent untrimmed. The server must return a new ID and a
     * valid revision.
     */
    suspend fun createNote(roomId: String, text: String): Result<String> = catching {
        if (!roomId.validRoomId()) throw IllegalArgumentException("Invalid room ID")
        if (text.isBlank() || text.length > 2000) throw IllegalArgumentException("Invalid note")
        bodyOrThrow(api.createNote(roomId, LocalRoomMessageRequest(text))).let {
            if (!it.success || !it.id.validRoomId() || !it.revision.validRevision()) {
                throw LocalRoomsProtocolException()
            }
            it.id
        }
    }

    /**
     * Empty text is allowed here, unlike createNote.
     */
    suspend fun saveNote(
        roomId: String,
        noteId: String,
        text: String,
        revision: String?
    ): Result<Unit> = catching {
        if (!roomId.validRoomId() || !noteId.validRoomId()) {
            throw IllegalArgumentException("Invalid note ID")
        }
        // validRevision fails on null, so the revision!! below can't throw.
        if (text.length > 2000 || !revision.validRevision()) {
            throw IllegalArgumentException("Invalid note")
        }
        bodyOrThrow(api.saveNote(roomId, noteId, LocalRoomNoteRequest(text, revision!!))).let {
            if (!it.success || it.id != noteId || !it.revision.validRevision()) {
                throw LocalRoomsProtocolException()
            }
        }
    }

    /**
     * The reply must echo the deleted element's ID.
     */
    suspend fun deleteElement(roomId: String, elementId: String): Result<Unit> = catching {
        if (!roomId.validRoomId() || !elementId.validRoomId()) {
            throw IllegalArgumentException("Invalid element ID")
        }
        bodyOrThrow(api.deleteElement(roomId, elementId)).let {
            if (!it.success || it.id != elementId) throw LocalRoomsProtocolException()
        }
    }

    /**
     * Rotation must be in [0, 360): 360.0 fails, so callers must bring angles into range first.
     */
    suspend fun moveElement(
        roomId: String,
        elementId: String,
        x: Double,
        y: Double,
        width: Double,
        height: Double,
        rotation: Double
    ): Result<Unit> = catching {
        if (!roomId.validRoomId() || !elementId.validRoomId()) {
            throw IllegalArgumentException("Invalid element ID")
        }
        // Width and height must be 20..20000, the same range boardSize clamps to; positions must
        // be within ±10,000,000.
        if (!x.validPlacement(y, width, height) || !rotation.isFinite() || !(rotation in 0.0..<360.0)) {
            throw IllegalArgumentException("Invalid placement")
        }
        checkElement(
            elementId,
            api.moveElement(
                roomId,
                elementId,
                LocalElementPlacementRequest(x, y, width, height, rotation)
            )
        )
    }

    /**
     * Sets the mirrored flag of one element; the reply is checked by checkElement.
     */
    suspend fun mirrorElement(
        roomId: String,
        elementId: String,
        mirrored: Boolean
    ): Result<Unit> = catching {
        if (!roomId.validRoomId() || !elementId.validRoomId()) {
            throw IllegalArgumentException("Invalid element ID")
        }
        checkElement(
            elementId,
            api.mirrorElement(roomId, elementId, LocalElementMirrorRequest(mirrored))
        )
    }

    /**
     * front sends "front" and false sends "back".
     */
    suspend fun orderElement(
        roomId: String,
        elementId: String,
        front: Boolean
    ): Result<Unit> = catching {
        if (!roomId.validRoomId() || !elementId.validRoomId()) {
            throw IllegalArgumentException("Invalid element ID")
        }
        checkElement(
            elementId,
            api.orderElement(
                roomId,
                elementId,
                LocalElementOrderRequest(if (front) "front" else "back")
            )
        )
    }

    /**
     * Used by the element edits; fails unless the reply reports success for the same element ID.
     */
    private fun checkElement(
        elementId: String,
        response: Response<LocalRoomElementResponse>
    ) {
        val body = bodyOrThrow(response)
        if (!body.success || body.id != elementId) throw LocalRoomsProtocolException()
    }

    /**
     * Returns the server's added flag, meaning the reaction is now on or off.
     */
    suspend fun toggleReaction(
        roomId: String,
        messageId: String,
        emoji: String?,
        customReaction: String?
    ): Result<Boolean> = catching {
        if (!roomId.validRoomId() || !messageId.validRoomId()) {
            throw IllegalArgumentException("Invalid message")
        }
        // Exactly one kind is allowed: both null or both set is rejected.
        if ((emoji == null) == (customReaction == null)) {
            throw IllegalArgumentException("Invalid reaction")
        }
        // A custom reaction must be something resolveUrl accepts, meaning an HTTPS link or a
        // /storage/ path with a baseUrl.
        if (emoji != null && (emoji.isBlank() || emoji.length > MAX_REACTION_EMOJI_LENGTH) ||
            customReaction != null && customReaction.resolveUrl() == null
        ) throw IllegalArgumentException("Invalid reaction")
        bodyOrThrow(
            api.toggleReaction(
                roomId,
                messageId,
                LocalRoomReactionRequest(emoji, customReaction)
            )
        ).let {
            if (!it.success) throw LocalRoomsProtocolException()
            it.added
        }
    }

    /**
     * Closes the error body so its connection is released; a successful reply with no body counts
     * as a protocol error.
     */
    private fun <T : Any> bodyOrThrow(response: Response<T>): T {
        if (!response.isSuccessful) {
            response.errorBody()?.close()
            throw LocalRoomsHttpException(response.code())
        }
        return response.body() ?: throw LocalRoomsProtocolException()
    }

    /**
     * Trims before checking, so "  a  " becomes "a", and a blank title throws.
     */
    private fun String.roomTitle(): String = trim().takeIf { it.validTitle() }
        ?: throw IllegalArgumentException("Invalid room title")

    private fun LocalElementImage.resolveImage(): LocalElementImage? =
        url.resolveUrl()?.let { copy(url = it) }

    /**
     * One pattern serves for room, element, message, member and note IDs.
     */
    private fun String.validRoomId() = matches(Regex("[A-Za-z0-9_-]{1,128}"))

    private fun String?.validTitle() =
        this != null && isNotBlank() && length <= MAX_ROOM_TITLE_LENGTH

    // HTTPS URLs pass through; server-relative paths are resolved against the base URL and kept only if HTTPS.
    private fun String?.resolveUrl(path: Boolean = false): String? {
        // Strings longer than 4096 chars are refused outright.
        if (this == null || length > 4_096) return null
        if (startsWith("https://")) return this
        // "//" is excluded because it would name another host, and any ".." is rejected.
        if ((startsWith("/storage/") || (path && startsWith("/") && !startsWith("//"))) &&
            !contains("..")
        ) {
            return baseUrl?.resolve(if (startsWith("/storage/")) removePrefix("/") else this)
                ?.takeIf(HttpUrl::isHttps)?.toString()
        }
        return null
    }

    /**
     * A revision must be exactly 64 lowercase hex characters.
     */
    private fun String?.validRevision() = this != null && matches(Regex("[a-f0-9]{64}"))

    // Cancellation is rethrown; any other exception becomes a failed Result.
    private suspend fun <T> catching(block: suspend () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Result.failure(error)
        }

        /**
         * Checks the count limit, the form of each ID and that no ID repeats.
         */
        private fun List<String>.validIds(limit: Int) =
            size <= limit && all { it.validRoomId() } && distinct().size == size

        /**
         * An emoji takes priority over a custom reaction; if neither is usable, or the creator ID
         * is invalid, the reaction is dropped.
         */
        private fun LocalSnapshotReaction.validReaction(): LocalSnapshotReaction? {
            if (!creator.validRoomId()) return null
            // The creator name is trimmed, becomes null when empty and is cut to 128 chars.
            val reactionCreatorName = creatorName?.trim()?.takeIf { it.isNotEmpty() }?.take(128)
            reaction?.takeIf { it.isNotBlank() && it.length <= MAX_REACTION_EMOJI_LENGTH }?.let {
                return LocalSnapshotReaction(creator, reactionCreatorName, it)
            }
            val custom = customReaction ?: return null
            return custom.resolveUrl()?.let {
                LocalSnapshotReaction(
                    creator,
                    reactionCreatorName,
                    customReaction = custom,
                    imageUrl = it
                )
            }
        }

        /**
         * Zero or negative sizes, values that aren't finite and values beyond ±10,000,000 make the
         * layout null instead of failing the snapshot.
         */
        private fun LocalElementLayout.validLayout() =
            listOf(x, y, width, height, rotation, zIndex)
                .all { it.isFinite() && abs(it) <= 10_000_000 } &&
                    width > 0 && height > 0

        /**
         * The receiver is x. Positions share the layout bound, while sizes use the 20..20000 range
         * that boardSize clamps to.
         */
        private fun Double.validPlacement(y: Double, width: Double, height: Double) =
            listOf(this, y).all { it.isFinite() && abs(it) <= 10_000_000 } &&
                    listOf(width, height).all { it.isFinite() && it in 20.0..20_000.0 }

        /**
         * Drops lines that are empty, have an odd number of values or hold values that aren't
         * finite or are out of range; an image URL that can't be resolved becomes null.
         */
        private fun LocalElementWhiteboard.validWhiteboard(): LocalElementWhiteboard {
            val imageUrl = imageUrl.resolveUrl()
            val validLines = lines.filter { line ->
                line.points.isNotEmpty() && line.points.size % 2 == 0 &&
                    line.points.all { it.isFinite() && abs(it) <= 10_000_000f }
            }
            return copy(imageUrl = imageUrl, lines = validLines)
        }
    }
