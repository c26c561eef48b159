/*
 * Holds a named chat frame built from up to eight optional image URLs for its edges and corners,
 * an edge mode and optional sizes, and flattens it to and from an Android Parcel by hand.
 * writeToParcel and Creator.createFromParcel must walk the fields in the same order: id, name,
 * edge mode name, top, bottom, left, right, topLeft, topRight, bottomLeft, bottomRight, then
 * sizes. Each nullable object is preceded by an int flag, 0 for null and 1 for present. Sizes is
 * written inline inside the frame's parcel and uses the same flag scheme for its own eight
 * AssetSize slots.
 */
package fm.here.core.features.chat.data

import fm.here.core.data.CREATOR
import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.Url

data class ChatFrame(
    val id: String?,
    val name: String,
    val edgeMode: EdgeMode,
    val top: Url?,
    val bottom: Url?,
    val left: Url?,
    val right: Url?,
    val topLeft: Url?,
    val topRight: Url?,
    val bottomLeft: Url?,
    val bottomRight: Url?,
    val sizes: Sizes?,
) : Parcelable {
    /**
     * Keeps one optional AssetSize for each of the same eight positions as the frame's URLs, and
     * parcels them in the same position order.
     */
    data class Sizes(
        val top: AssetSize?,
        val bottom: AssetSize?,
        val left: AssetSize?,
        val right: AssetSize?,
        val topLeft: AssetSize?,
        val topRight: AssetSize?,
        val bottomLeft: AssetSize?,
        val bottomRight: AssetSize?,
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Each slot is a 0/1 presence flag, followed by the AssetSize's own data only when the
            // flag is 1. createFromParcel must read the slots in this exact order.
            if (top == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                top.writeToParcel(dest, flags)
            }
            if (bottom == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                bottom.writeToParcel(dest, flags)
            }
            if (left == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                left.writeToParcel(dest, flags)
            }
            if (right == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                right.writeToParcel(dest, flags)
            }
            if (topLeft == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                topLeft.writeToParcel(dest, flags)
            }
            if (topRight == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                topRight.writeToParcel(dest, flags)
            }
            if (bottomLeft == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                bottomLeft.writeToParcel(dest, flags)
            }
            if (bottomRight == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                bottomRight.writeToParcel(dest, flags)
            }
        }

        /**
         * Naming the companion CREATOR gives Sizes the static CREATOR field that Parcelable lookup
         * expects. It also lets the frame's Creator call Sizes.createFromParcel directly.
         */
        companion object CREATOR : Parcelable.Creator<Sizes> {
            override fun createFromParcel(parcel: Parcel): Sizes {
                // Arguments are evaluated left to right, so each readInt consumes the flag for the
                // next slot just before that slot's data. For example, flags 1 then 0 give a top
                // read from the parcel and a null bottom.
                return Sizes(
                    if (parcel.readInt() == 0) null
                    else AssetSize.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                    else AssetSize.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                    else AssetSize.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                    else AssetSize.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                    else AssetSize.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                    else AssetSize.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                    else AssetSize.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                    else AssetSize.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<Sizes?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * The mode travels through the parcel as its constant name. Renaming a constant makes valueOf
     * throw when it reads a parcel that carries the old name.
     */
    enum class EdgeMode { Repeating, Centered }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeString accepts null, so a missing id needs no separate flag, unlike the Url fields.
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(edgeMode.name)
        if (top == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            top.writeToParcel(dest, flags)
        }
        if (bottom == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            bottom.writeToParcel(dest, flags)
        }
        if (left == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            left.writeToParcel(dest, flags)
        }
        if (right == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            right.writeToParcel(dest, flags)
        }
        if (topLeft == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            topLeft.writeToParcel(dest, flags)
        }
        if (topRight == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            topRight.writeToParcel(dest, flags)
        }
        if (bottomLeft == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            bottomLeft.writeToParcel(dest, flags)
        }
        if (bottomRight == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            bottomRight.writeToParcel(dest, flags)
        }
        // sizes goes last, and its own eight flags and values follow its presence flag directly in
        // the same parcel.
        if (sizes == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            sizes.writeToParcel(dest, flags)
        }
    }

    /**
     * The frame's creator is a separate class, and its single instance is published through the
     * companion's CREATOR field.
     */
    class Creator : Parcelable.Creator<ChatFrame> {
        override fun createFromParcel(parcel: Parcel): ChatFrame {
            // The !! on name and edge mode throws if the parcel holds null in those positions.
            // valueOf throws IllegalArgumentException for a name that matches no EdgeMode
            // constant.
            return ChatFrame(
                parcel.readString(),
                parcel.readString()!!,
                EdgeMode.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null
                else Url.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                else Url.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                else Url.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                else Url.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                else Url.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                else Url.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                else Url.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                else Url.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null
                else Sizes.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ChatFrame?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatFrame> = Creator()

        /**
         * Serves as a blank frame with an empty name, Repeating mode, no pieces and no sizes. The
         * named arguments bind by name, so their order here does not matter.
         */
        val EMPTY = ChatFrame(
            id = null,
            name = "",
            edgeMode = EdgeMode.Repeating,
            top = null,
            bottom = null,
            right = null,
            left = null,
            topRight = null,
            topLeft = null,
            bottomRight = null,
            bottomLeft = null,
            sizes = null
        )
    }
}
