/*
 * Converts board elements between the API model and the core sealed model in both directions,
 * along with drawn lines and four enums. toCore reads the placement fields once, with defaults for
 * anything missing, then branches on the wire type to add each kind's content. toApi sets the same
 * placement fields on a copy of ApiBoardElement.EMPTY, then copies the kind's own fields on top.
 * The enum converters match constants by name, while the line modes are mapped in exhaustive when
 * expressions.
 */
package fm.here.core.features.board.data

import fm.here.core.data.ActivityId
import fm.here.core.data.BoardElementId
import fm.here.core.data.BpOffset
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.core.features.profile.data.toApi
import fm.here.core.features.profile.data.toCore
import fm.here.core.features.room.data.toCoreRotationAngle
import kotlinx.collections.immutable.toPersistentMap
import fm.here.api.features.board.data.BoardElement as ApiBoardElement
import fm.here.api.features.board.data.Line as ApiLine

/**
 * Numbers travel as strings; a missing or unreadable origin or size reads as zero, a missing flag
 * as false. Kinds without the data they need (a mood without its mood) become [BoardElement.Unknown].
 */
fun ApiBoardElement.toCore(): BoardElement {
    val id = BoardElementId(id.token)
    // Both coordinates must parse as finite floats, or the origin is zero: ["12.5", "40"] gives
    // (12.5, 40), while ["12.5"] or ["NaN", "40"] gives (0, 0).
    val origin = origin.toFloatPair()?.let { (x, y) -> BpOffset(x.bp, y.bp) } ?: BpOffset.Zero
    val size = size.toFloatPair()?.let { (width, height) -> BpSize(width.bp, height.bp) } ?: BpSize(0.bp, 0.bp)
    val rotation = rotationDegrees.toCoreRotationAngle()
    val zIndex = zIndex ?: 0
    val isMirrored = isMirrored == true
    val isLocked = isLocked == true
    // Read once here and used only by Camera and Screenshare, the two kinds that carry an
    // activity.
    val activityId = activityId?.let { ActivityId(it.token) }
    // Covers every API type constant and null, so a new constant in the API enum stops this from
    // compiling until it is handled.
    return when (type) {
        ApiBoardElement.Type.CAMERA -> BoardElement.Camera(
            id, createdBy, origin, size, rotation, zIndex, isMirrored, isLocked,
            clipType = clipType?.toCore() ?: BoardElement.ClipType.CIRCLE,
            isAudioOn = isAudioOn == true,
            isVideoOn = isVideoOn == true,
            activityId = activityId,
        )
        ApiBoardElement.Type.SCREENSHARE -> BoardElement.Screenshare(
            id, createdBy, origin, size, rotation, zIndex, isMirrored, isLocked,
            isAudioOn = isAudioOn == true,
            activityId = activityId,
        )
        // The image URL is the first non-null of imageUrl, webpUrl and originalUrl, and toApi
        // writes it back only as imageUrl.
        ApiBoardElement.Type.IMAGE -> BoardElement.Image(
            id, createdBy, origin, size, rotation, zIndex, isMirrored, isLocked,
            url = (imageUrl ?: webpUrl ?: originalUrl)?.toCore(),
            imageType = imageType?.toCore() ?: BoardElement.ImageType.Unknown,
        )
        // mp4Url wins over originalUrl, and toApi writes the URL back only as mp4Url.
        ApiBoardElement.Type.VIDEO -> BoardElement.Video(
            id, createdBy, origin, size, rotation, zIndex, isMirrored, isLocked,
            videoUrl = (mp4Url ?: originalUrl)?.toCore(),
            videoThumbnail = thumbnail?.toCore(),
        )
        // rawContent wins over content, and toApi sends only rawContent.
        ApiBoardElement.Type.TEXT -> BoardElement.Text(
            id, createdBy, origin, size, rotation, zIndex, isMirrored, isLocked,
            rawContent = rawContent ?: content.orEmpty(),
            backgroundColor = backgroundColor?.toCore(),
        )
        ApiBoardElement.Type.SPAWN ->
            BoardElement.Spawn(id, createdBy, origin, size, rotation, zIndex, isMirrored, isLocked)
        // Line keys pass through unchanged and each value is converted; a missing map becomes an
        // empty one.
        ApiBoardElement.Type.ARTBOARD -> BoardElement.Artboard(
            id, createdBy, origin, size, rotation, zIndex, isMirrored, isLocked,
            backgroundColor = backgroundColor?.toCore(),
            image = image?.toCore(),
            lines = lines.orEmpty().mapValues { it.value.toCore() }.toPersistentMap(),
        )
        ApiBoardElement.Type.MEDIA_PLAYER -> BoardElement.MediaPlayer(
            id, createdBy, origin, size, rotation, zIndex, isMirrored, isLocked,
            videoId = videoId.orEmpty(),
            title = title,
            mediaType = mediaType?.toCore() ?: BoardElement.MediaType.UNKNOWN,
            playerState = playerState?.toCore() ?: BoardElement.PlayerState.UNSTARTED,
            currentMediaTime = currentMediaTime ?: 0f,
            timestamp = timestamp ?: 0.0,
            changedBy = changedBy,
            showSuggestedVideos = showSuggestedVideos == true,
        )
        // A mood element without its mood keeps its placement but becomes Unknown, which toApi
        // then sends with type UNKNOWN.
        ApiBoardElement.Type.MOOD -> mood?.let {
            BoardElement.Mood(id, createdBy, origin, size, rotation, zIndex, isMirrored, isLocked, it.toCore())
        } ?: BoardElement.Unknown(id, createdBy, origin, size, rotation, zIndex, isMirrored, isLocked)
        // Unlike MOOD, a missing audio note keeps the AudioNote kind and leaves the note null.
        ApiBoardElement.Type.AUDIO_NOTE -> BoardElement.AudioNote(
            id, createdBy, origin, size, rotation, zIndex, isMirrored, isLocked,
            audioNote = audioNote?.toCore(),
        )
        // An UNKNOWN or missing wire type keeps only the placement fields.
        ApiBoardElement.Type.UNKNOWN, null ->
            BoardElement.Unknown(id, createdBy, origin, size, rotation, zIndex, isMirrored, isLocked)
    }
}

/** The wire form of an element, as the room's web views receive it. */
fun BoardElement.toApi(): ApiBoardElement = ApiBoardElement.EMPTY.copy(
    id = fm.here.api.data.BoardElementId(id.token),
    type = when (this) {
        is BoardElement.Camera -> ApiBoardElement.Type.CAMERA
        is BoardElement.Screenshare -> ApiBoardElement.Type.SCREENSHARE
        is BoardElement.Image -> ApiBoardElement.Type.IMAGE
        is BoardElement.Video -> ApiBoardElement.Type.VIDEO
        is BoardElement.Text -> ApiBoardElement.Type.TEXT
        is BoardElement.Spawn -> ApiBoardElement.Type.SPAWN
        is BoardElement.Artboard -> ApiBoardElement.Type.ARTBOARD
        is BoardElement.MediaPlayer -> ApiBoardElement.Type.MEDIA_PLAYER
        is BoardElement.Mood -> ApiBoardElement.Type.MOOD
        is BoardElement.AudioNote -> ApiBoardElement.Type.AUDIO_NOTE
        is BoardElement.Unknown -> ApiBoardElement.Type.UNKNOWN
    },
    createdBy = createdBy,
    origin = listOf(origin.x.value.toString(), origin.y.value.toString()),
    size = listOf(size.width.value.toString(), size.height.value.toString()),
    rotationDegrees = rotation.degrees.toString(),
    isLocked = isLocked,
    isMirrored = isMirrored,
    zIndex = zIndex,
).let { element ->
    when (this) {
        is BoardElement.Camera -> element.copy(
            clipType = clipType.toApi(), isAudioOn = isAudioOn, isVideoOn = isVideoOn,
            activityId = activityId?.let { fm.here.api.data.ActivityId(it.token) },
        )
        is BoardElement.Screenshare -> element.copy(
            isAudioOn = isAudioOn, activityId = activityId?.let { fm.here.api.data.ActivityId(it.token) },
        )
        is BoardElement.Image -> element.copy(imageUrl = url?.toApi(), imageType = imageType.toApi())
        is BoardElement.Video -> element.copy(mp4Url = videoUrl?.toApi(), thumbnail = videoThumbnail?.toApi())
        is BoardElement.Text -> element.copy(rawContent = rawContent, backgroundColor = backgroundColor?.toApi())
        is BoardElement.Artboard -> element.copy(
            backgroundColor = backgroundColor?.toApi(),
            image = image?.toApi(),
            lines = lines.mapValues { it.value.toApi() },
        )
        is BoardElement.MediaPlayer -> element.copy(
            videoId = videoId, title = title, mediaType = mediaType.toApi(), playerState = playerState.toApi(),
            currentMediaTime = currentMediaTime, timestamp = timestamp, changedBy = changedBy,
            showSuggestedVideos = showSuggestedVideos,
        )
        is BoardElement.Mood -> element.copy(mood = mood.toApi())
        is BoardElement.AudioNote -> element.copy(audioNote = audioNote?.toApi())
        is BoardElement.Spawn, is BoardElement.Unknown -> element
    }
}

/**
 * Reads the first two entries of a string list as finite floats and ignores any later ones.
 * Returns null when the list is null, has fewer than two entries, or either entry isn't a finite
 * number.
 */
private fun List<String>?.toFloatPair(): Pair<Float, Float>? {
    val x = this?.getOrNull(0)?.toFloatOrNull()?.takeIf { it.isFinite() } ?: return null
    // this is non-null here, because the line above returns when the list is null.
    val y = this.getOrNull(1)?.toFloatOrNull()?.takeIf { it.isFinite() } ?: return null
    return x to y
}

/**
 * Keeps a missing color as null and turns each point into a BpOffset in bp; Line.toApi below goes
 * the other way.
 */
fun ApiLine.toCore(): Line = Line(
    color = color?.toCore(),
    mode = when (mode) {
        ApiLine.Mode.DRAW -> Line.Mode.DRAW
        ApiLine.Mode.ERASE -> Line.Mode.ERASE
        ApiLine.Mode.UNKNOWN -> Line.Mode.UNKNOWN
    },
    points = points.map { BpOffset(it.x.bp, it.y.bp) },
)

/**
 * Writes each point as a Vector of the offset's raw x and y values.
 */
fun Line.toApi(): ApiLine = ApiLine(
    color = color?.toApi(),
    mode = when (mode) {
        Line.Mode.DRAW -> ApiLine.Mode.DRAW
        Line.Mode.ERASE -> ApiLine.Mode.ERASE
        Line.Mode.UNKNOWN -> ApiLine.Mode.UNKNOWN
    },
    points = points.map { ApiBoardElement.Vector(it.x.value, it.y.value) },
)

/**
 * Matches the constant by name, so HEART maps to HEART, and a name missing from the target enum
 * makes valueOf throw IllegalArgumentException. The seven converters below work the same way.
 */
fun ApiBoardElement.ClipType.toCore() = BoardElement.ClipType.valueOf(name)

fun BoardElement.ClipType.toApi() = ApiBoardElement.ClipType.valueOf(name)

fun ApiBoardElement.ImageType.toCore() = BoardElement.ImageType.valueOf(name)

fun BoardElement.ImageType.toApi() = ApiBoardElement.ImageType.valueOf(name)

fun ApiBoardElement.PlayerState.toCore() = BoardElement.PlayerState.valueOf(name)

fun BoardElement.PlayerState.toApi() = ApiBoardElement.PlayerState.valueOf(name)

fun ApiBoardElement.MediaType.toCore() = BoardElement.MediaType.valueOf(name)

fun BoardElement.MediaType.toApi() = ApiBoardElement.MediaType.valueOf(name)
