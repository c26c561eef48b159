/*
 * Parcels one page of room templates: the count, then each template in RoomTemplate's own parcel
 * format, then the page number. The Creator reads in that same order, so a page with two templates
 * is laid out as 2, template one, template two, page.
 */
package fm.here.core.features.templates.data

import android.os.Parcel
import android.os.Parcelable

public data class RoomTemplatesPage(
    val templates: List<RoomTemplate>,
    val page: Int
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(this@RoomTemplatesPage.templates.size)
        this@RoomTemplatesPage.templates.forEach { template ->
            template.writeToParcel(dest, flags)
        }
        writeInt(this@RoomTemplatesPage.page)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<RoomTemplatesPage> = Creator()
    }

    public class Creator : Parcelable.Creator<RoomTemplatesPage> {
        override fun createFromParcel(source: Parcel): RoomTemplatesPage = with(source) {
            return RoomTemplatesPage(
                templates = buildList {
                    // Each template is read with RoomTemplate.CREATOR, mirroring
                    // template.writeToParcel on the write side. The page number is read only after
                    // all of them.
                    repeat(readInt()) {
                        add(RoomTemplate.CREATOR.createFromParcel(source))
                    }
                },
                page = readInt()
            )
        }

        override fun newArray(size: Int): Array<RoomTemplatesPage?> = arrayOfNulls(size)
    }
}
