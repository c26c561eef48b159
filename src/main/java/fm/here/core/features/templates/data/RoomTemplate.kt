/*
 * Flattens a room template into an Android Parcel and rebuilds it from one. writeToParcel and
 * Creator.createFromParcel must walk the fields in the same order: three strings, the optional
 * image, the room id, then the two string lists. Reading out of step shifts every later field.
 * EMPTY is a blank template with no image and BoardId.EMPTY.
 */
package fm.here.core.features.templates.data

import fm.here.core.data.CREATOR
import android.os.Parcel
import android.os.Parcelable

import fm.here.core.data.BoardId
import fm.here.core.data.Url

public data class RoomTemplate(
    val templateId: String,
    val name: String,
    val description: String,
    val image: Url?,
    val roomId: BoardId,
    val categories: List<String>,
    val keywords: List<String>
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Inside with(dest) the bare write calls go to the parcel, while the labelled
     * this@RoomTemplate selects the template's own fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(this@RoomTemplate.templateId)
        writeString(this@RoomTemplate.name)
        writeString(this@RoomTemplate.description)
        // Presence flag, followed by the image only when it is set
        if (this@RoomTemplate.image == null) writeInt(0) else {
            writeInt(1)
            this@RoomTemplate.image.writeToParcel(dest, flags)
        }
        // roomId carries no presence flag because it is non-null, so BoardId.CREATOR must read
        // back exactly what this writes.
        this@RoomTemplate.roomId.writeToParcel(dest, flags)
        writeStringList(this@RoomTemplate.categories)
        writeStringList(this@RoomTemplate.keywords)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<RoomTemplate> = Creator()

        public val EMPTY: RoomTemplate = RoomTemplate(
            templateId = "",
            name = "",
            description = "",
            image = null,
            roomId = BoardId.EMPTY,
            categories = emptyList(),
            keywords = emptyList()
        )
    }

    public class Creator : Parcelable.Creator<RoomTemplate> {
        override fun createFromParcel(source: Parcel): RoomTemplate = with(source) {
            return RoomTemplate(
                templateId = readString()!!,
                name = readString()!!,
                description = readString()!!,
                image = if (readInt() == 0) null else Url.CREATOR.createFromParcel(source),
                roomId = BoardId.CREATOR.createFromParcel(source),
                categories = createStringArrayList()!!,
                keywords = createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<RoomTemplate?> = arrayOfNulls(size)
    }
}
