/*
 * Defines the parcelable core reaction model. An Emoji or Custom reaction carries its creator and
 * an optional Position, while Unknown stands for any entry that could not be mapped. Each type
 * writes its fields in a fixed order, and its CREATOR reads them back in that same order, so the
 * writer and reader of every class must change together. Nested Emoji, Url and Position values are
 * written inline rather than through writeParcelable. An int flag placed before the position tells
 * the reader whether a Position follows.
 */
package fm.here.core.data

import android.os.Parcel
import android.os.Parcelable
import fm.here.base.data.Angle
import fm.here.base.data.UserId

sealed interface Reaction : Parcelable {
    /**
     * Always null for Unknown; for Emoji and Custom it is whatever was passed at construction.
     */
    val position: Position?

    data class Emoji(
        val creatorId: UserId,
        val creatorName: String,
        val emoji: fm.here.core.data.Emoji,
        override val position: Position?
    ) : Reaction {
        override fun describeContents() = 0

        // Layout is creator id, name, the emoji's own fields, then a presence flag and the
        // position only when the flag is 1; createFromParcel reads in exactly this order, so any
        // change here must be mirrored there.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(creatorId, flags)
            dest.writeString(creatorName)
            emoji.writeToParcel(dest, flags)
            // Example: a null position writes just 0, and the reader then yields null without
            // reading any Position fields.
            position
                ?.let {
                    dest.writeInt(1)
                    it.writeToParcel(dest, flags)
                }
                ?: dest.writeInt(0)
        }

        companion object {
            val EMPTY = Emoji(UserId.EMPTY, "", fm.here.core.data.Emoji.EMPTY, null)

            @JvmField
            val CREATOR: Parcelable.Creator<Emoji> = object : Parcelable.Creator<Emoji> {
                // The !! calls rely on writeToParcel always storing a non-null id and name; a
                // parcel written any other way throws here.
                override fun createFromParcel(parcel: Parcel) = Emoji(
                    creatorId = parcel.readParcelable(Emoji::class.java.classLoader)!!,
                    creatorName = parcel.readString()!!,
                    emoji = fm.here.core.data.Emoji.CREATOR.createFromParcel(parcel),
                    position = if (parcel.readInt() == 0) null else Position.CREATOR.createFromParcel(parcel)
                )

                override fun newArray(size: Int) = arrayOfNulls<Emoji>(size)
            }
        }
    }

    data class Custom(
        val creatorId: UserId,
        val creatorName: String,
        val imageUrl: Url,
        override val position: Position?,
    ) : Reaction {
        override fun describeContents() = 0

        /**
         * Same layout as Emoji.writeToParcel, with the Url fields in the emoji's slot; keep it in
         * step with createFromParcel below.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(creatorId, flags)
            dest.writeString(creatorName)
            imageUrl.writeToParcel(dest, flags)
            position
                ?.let {
                    dest.writeInt(1)
                    it.writeToParcel(dest, flags)
                }
                ?: dest.writeInt(0)
        }

        companion object {
            val EMPTY = Custom(UserId.EMPTY, "", Url.EMPTY, null)

            @JvmField
            val CREATOR: Parcelable.Creator<Custom> = object : Parcelable.Creator<Custom> {
                override fun createFromParcel(parcel: Parcel) = Custom(
                    creatorId = parcel.readParcelable(Custom::class.java.classLoader)!!,
                    creatorName = parcel.readString()!!,
                    imageUrl = Url.CREATOR.createFromParcel(parcel),
                    position = if (parcel.readInt() == 0) null else Position.CREATOR.createFromParcel(parcel)
                )

                override fun newArray(size: Int) = arrayOfNulls<Custom>(size)
            }
        }
    }

    data object Unknown : Reaction {
        override val position: Position?
            get() = null

        override fun describeContents() = 0

        // Only a marker value is written; the singleton carries no state.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Unknown> = object : Parcelable.Creator<Unknown> {
            override fun createFromParcel(parcel: Parcel): Unknown {
                // The marker int is read and discarded so the parcel moves past it, and the
                // existing singleton is returned instead of a new instance.
                parcel.readInt()
                return Unknown
            }

            override fun newArray(size: Int) = arrayOfNulls<Unknown>(size)
        }
    }

    /**
     * Placement of a reaction, made of two fractions, a rotation angle and a scale factor.
     */
    data class Position(
        val xFraction: Float,
        val yFraction: Float,
        val angle: Angle,
        val scale: Float,
    ) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeFloat(xFraction)
            dest.writeFloat(yFraction)
            // Unlike the inline fields of the outer reactions, Angle goes through writeParcelable,
            // so the reader must use readParcelable for it.
            dest.writeParcelable(angle, flags)
            dest.writeFloat(scale)
        }

        /**
         * A companion named CREATOR is exposed as a static field of that name, which is what
         * Parcelable lookup and the Position.CREATOR calls above use.
         */
        companion object CREATOR : Parcelable.Creator<Position> {
            override fun createFromParcel(parcel: Parcel) = Position(
                xFraction = parcel.readFloat(),
                yFraction = parcel.readFloat(),
                angle = parcel.readParcelable(Position::class.java.classLoader)!!,
                scale = parcel.readFloat(),
            )

            override fun newArray(size: Int) = arrayOfNulls<Position>(size)
        }
    }
}
