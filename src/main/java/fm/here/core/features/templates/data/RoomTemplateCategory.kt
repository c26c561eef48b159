/*
 * Parcels a template category, writing the names map as a count followed by key/value pairs and
 * the optional priority behind a 0/1 flag. createFromParcel reads the same sequence back, so both
 * sides must change together. ALL is a sentinel category with id "all", recognised through
 * isAllCategory, and EMPTY is a blank default.
 */
package fm.here.core.features.templates.data

import android.os.Parcel
import android.os.Parcelable

public data class RoomTemplateCategory(
    val id: String,
    val name: String,
    val names: Map<String, String>,
    val order: Int,
    val priority: Int?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(this@RoomTemplateCategory.id)
        writeString(this@RoomTemplateCategory.name)
        // For names {"en":"Music","de":"Musik"} this writes 2, then "en", "Music", "de", "Musik";
        // an empty map writes just 0.
        with(this@RoomTemplateCategory.names) {
            writeInt(size)
            forEach { (key, value) ->
                writeString(key)
                writeString(value)
            }
        }
        writeInt(order)
        // Presence flag, followed by the priority only when it is set
        if (this@RoomTemplateCategory.priority == null) writeInt(0) else {
            writeInt(1)
            writeInt(this@RoomTemplateCategory.priority)
        }
    }

    /**
     * Only the id is compared, so any category with id "all" counts, whatever its name or order.
     * Declared in the body, this property stays out of equals and the parcel and is recomputed on
     * first use.
     */
    public val isAllCategory: Boolean by lazy {
        return@lazy id == ALL.id
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<RoomTemplateCategory> = Creator()

        public val EMPTY: RoomTemplateCategory = RoomTemplateCategory(
            id = "",
            name = "",
            names = emptyMap(),
            order = 0,
            priority = null
        )

        public val ALL: RoomTemplateCategory = RoomTemplateCategory(
            id = "all",
            name = "all",
            names = emptyMap(),
            order = 1,
            priority = 0
        )
    }

    public class Creator : Parcelable.Creator<RoomTemplateCategory> {
        override fun createFromParcel(source: Parcel): RoomTemplateCategory = with(source) {
            return RoomTemplateCategory(
                id = readString()!!,
                name = readString()!!,
                names = buildMap {
                    // The leading count bounds the loop, and null keys or values read back as
                    // empty strings.
                    repeat(readInt()) {
                        put(
                            key = readString().orEmpty(),
                            value = readString().orEmpty()
                        )
                    }
                },
                order = readInt(),
                priority = if (readInt() == 0) null else readInt()
            )
        }

        override fun newArray(size: Int): Array<RoomTemplateCategory?> =
            arrayOfNulls(size)
    }
}
