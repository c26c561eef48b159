/*
 * Holds a room's settings as an immutable value and carries it across Android Parcel boundaries in
 * a hand-written format. writeToParcel emits the fields in constructor order, and the nested
 * Creator reads them back in that same order. Adding, removing or reordering a field on only one
 * side shifts every later read, so the two must be edited together. Most nullable fields are
 * framed by an int flag, 0 for null and 1 for present, and enums travel as their names. EMPTY
 * supplies a placeholder room with every optional setting unset.
 */
package fm.here.core.features.room.data

import fm.here.core.data.CREATOR
import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import androidx.compose.ui.graphics.Color

import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.Bp
import fm.here.core.data.BpRect
import fm.here.core.data.Url
import fm.here.core.parceler.ColorParceler
import fm.here.core.parceler.InstantParceler

import kotlinx.datetime.Instant

data class Room(
    val id: BoardId,
    val title: String,
    val creatorId: UserId?,
    val joinMode: JoinMode,
    val backgroundColor: Color?,
    val backgroundUrl: Url?,
    val backgroundScroll: BackgroundScroll,
    val backgroundLayout: BackgroundLayout,
    val backgroundWidth: Bp?,
    val customChatSounds: Map<ChatSoundId, RoomCustomChatSound>?,
    val defaultBackground: Int?,
    val defaultViewport: BpRect?,
    val borders: BpRect?,
    val allowAnonymous: Boolean,
    val isViewersModeOn: Boolean,
    val urlAlias: String?,
    val membersCanAddContent: Boolean,
    val membersCanUseCamera: Boolean,
    val membersCanUseMicrophone: Boolean,
    val templateImageUrl: Url?,
    val pushEnabled: Boolean,
    val elementLastAddedOn: Instant?,
    val chatSoundsEnabled: Boolean,
) : Parcelable {
    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        id.writeToParcel(dest, flags)
        dest.writeString(title)
        // writeParcelable records null by itself, so creatorId needs no flag; readParcelable with
        // Room's class loader restores it.
        dest.writeParcelable(creatorId, flags)
        // Enum names are read back with valueOf, which throws if the name is not a constant of
        // that enum, so renaming a constant changes the format.
        dest.writeString(joinMode.name)
        // backgroundColor and elementLastAddedOn are passed, possibly null, to ColorParceler and
        // InstantParceler, and each write must stay in step with the matching create call in
        // Creator.
        with(ColorParceler) { backgroundColor.write(dest, flags) }
        // For a present URL the parcel holds 1 followed by the Url's own data; for null it holds
        // only 0, and the reader then skips Url.CREATOR.
        if (backgroundUrl == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            backgroundUrl.writeToParcel(dest, flags)
        }
        dest.writeString(backgroundScroll.name)
        dest.writeString(backgroundLayout.name)
        if (backgroundWidth == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            backgroundWidth.writeToParcel(dest, flags)
        }
        if (customChatSounds == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The entry count comes before the key/value pairs, so an empty map writes 1 then 0
            // and reads back as an empty map, not null.
            dest.writeInt(customChatSounds.size)
            for (e in customChatSounds.entries) {
                e.key.writeToParcel(dest, flags)
                e.value.writeToParcel(dest, flags)
            }
        }
        if (defaultBackground == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(defaultBackground)
        }
        if (defaultViewport == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            defaultViewport.writeToParcel(dest, flags)
        }
        if (borders == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            borders.writeToParcel(dest, flags)
        }
        // Booleans are written as 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(if (allowAnonymous) 1 else 0)
        dest.writeInt(if (isViewersModeOn) 1 else 0)
        // writeString accepts null, so urlAlias needs no flag and readString returns null for it.
        dest.writeString(urlAlias)
        dest.writeInt(if (membersCanAddContent) 1 else 0)
        dest.writeInt(if (membersCanUseCamera) 1 else 0)
        dest.writeInt(if (membersCanUseMicrophone) 1 else 0)
        if (templateImageUrl == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            templateImageUrl.writeToParcel(dest, flags)
        }
        dest.writeInt(if (pushEnabled) 1 else 0)
        with(InstantParceler) { elementLastAddedOn.write(dest, flags) }
        dest.writeInt(if (chatSoundsEnabled) 1 else 0)
    }

    enum class JoinMode {
        GROUP, OPEN, WAITLIST, UNKNOWN
    }

    enum class BackgroundScroll {
        FIXED, SCROLLABLE, UNKNOWN
    }

    enum class BackgroundLayout {
        TILED, CENTERED, UNKNOWN
    }

    class Creator : Parcelable.Creator<Room> {
        /**
         * Kotlin evaluates arguments left to right, which is what lets each read consume the next
         * value written by writeToParcel; title's readString()!! throws if a null was read.
         */
        override fun createFromParcel(source: Parcel) = Room(
            BoardId.CREATOR.createFromParcel(source),
            source.readString()!!,
            source.readParcelable(Room::class.java.classLoader),
            JoinMode.valueOf(source.readString()!!),
            ColorParceler.create(source),
            if (source.readInt() == 0) null else Url.CREATOR.createFromParcel(source),
            BackgroundScroll.valueOf(source.readString()!!),
            BackgroundLayout.valueOf(source.readString()!!),
            if (source.readInt() == 0) null else Bp.CREATOR.createFromParcel(source),
            if (source.readInt() == 0) null else LinkedHashMap<ChatSoundId, RoomCustomChatSound>().apply {
                // LinkedHashMap keeps entries in the order they were written, which is the
                // iteration order of the source map.
                repeat(source.readInt()) {
                    val k = ChatSoundId.CREATOR.createFromParcel(source)
                    // parcelableCreator looks up RoomCustomChatSound's CREATOR to match
                    // value.writeToParcel.
                    val v = parcelableCreator<RoomCustomChatSound>().createFromParcel(source)
                    put(k, v)
                }
            },
            if (source.readInt() == 0) null else source.readInt(),
            if (source.readInt() == 0) null else BpRect.CREATOR.createFromParcel(source),
            if (source.readInt() == 0) null else BpRect.CREATOR.createFromParcel(source),
            source.readInt() != 0,
            source.readInt() != 0,
            source.readString(),
            source.readInt() != 0,
            source.readInt() != 0,
            source.readInt() != 0,
            if (source.readInt() == 0) null else Url.CREATOR.createFromParcel(source),
            source.readInt() != 0,
            InstantParceler.create(source),
            source.readInt() != 0,
        )

        override fun newArray(size: Int) = arrayOfNulls<Room>(size)
    }

    companion object {
        /**
         * Placeholder with empty id, title and creator, UNKNOWN enums and all optional settings
         * null; member content, camera, microphone and push settings default to on, while
         * anonymous access, viewers mode and chat sounds default to off.
         */
        val EMPTY = Room(
            BoardId.EMPTY, "", UserId.EMPTY,
            JoinMode.UNKNOWN,
            backgroundColor = null,
            backgroundUrl = null,
            BackgroundScroll.UNKNOWN,
            BackgroundLayout.UNKNOWN,
            backgroundWidth = null,
            customChatSounds = null,
            defaultBackground = null,
            defaultViewport = null,
            borders = null,
            allowAnonymous = false,
            isViewersModeOn = false,
            urlAlias = null,
            membersCanAddContent = true,
            membersCanUseCamera = true,
            membersCanUseMicrophone = true,
            templateImageUrl = null,
            pushEnabled = true,
            elementLastAddedOn = null,
            chatSoundsEnabled = false,
        )

        @JvmField
        val CREATOR: Parcelable.Creator<Room> = Creator()
    }
}
