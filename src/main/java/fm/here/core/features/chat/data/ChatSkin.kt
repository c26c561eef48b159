/*
 * Holds a chat's complete skin: an id, a name, and optional background, frame, particles, message
 * decorator and fonts. It is Parcelable with hand-written code. The writer and the Creator must
 * walk the fields in exactly the same order, or every later field is read from the wrong place.
 * Each optional part is preceded by an int flag, 0 for absent and 1 for present, and its own data
 * follows only when the flag is 1.
 */
package fm.here.core.features.chat.data

import android.os.Parcel
import android.os.Parcelable

data class ChatSkin(
    val id: String?,
    val name: String,
    val background: ChatBackground?,
    val frame: ChatFrame?,
    val particles: ChatParticles?,
    val decorator: MessageDecorator?,
    val fonts: ChatFonts?,
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The two strings go first, then the five optional parts in a fixed order that
     * createFromParcel repeats.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)

        // The flag lets the reader know whether any background data follows.
        when (background) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                background.writeToParcel(dest, flags)
            }
        }

        when (frame) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                frame.writeToParcel(dest, flags)
            }
        }

        when (particles) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                particles.writeToParcel(dest, flags)
            }
        }

        when (decorator) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                decorator.writeToParcel(dest, flags)
            }
        }

        when (fonts) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                fonts.writeToParcel(dest, flags)
            }
        }
    }

    class Creator : Parcelable.Creator<ChatSkin> {
        /**
         * Named arguments are evaluated in source order, which keeps the reads in the same order
         * as the writes. The name was written as non-null, so the assertion holds for parcels this
         * class wrote.
         */
        override fun createFromParcel(parcel: Parcel) = ChatSkin(
            id = parcel.readString(),
            name = parcel.readString()!!,
            background = when {
                // Any non-zero flag means the part's data follows and is read by that type's own
                // creator.
                parcel.readInt() != 0 -> {
                    ChatBackground.CREATOR.createFromParcel(parcel)
                }
                else -> null
            },
            frame = when {
                parcel.readInt() != 0 -> {
                    ChatFrame.CREATOR.createFromParcel(parcel)
                }
                else -> null
            },
            particles = when {
                parcel.readInt() != 0 -> {
                    ChatParticles.CREATOR.createFromParcel(parcel)
                }
                else -> null
            },
            decorator = when {
                parcel.readInt() != 0 -> {
                    MessageDecorator.CREATOR.createFromParcel(parcel)
                }
                else -> null
            },
            fonts = when {
                parcel.readInt() != 0 -> {
                    ChatFonts.CREATOR.createFromParcel(parcel)
                }
                else -> null
            },
        )

        /**
         * Needed by the Parcelable contract for typed array creation. The slots start as null.
         */
        override fun newArray(size: Int): Array<ChatSkin?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ChatSkin> = Creator()

        /**
         * A skin with no id, an empty name and no parts.
         */
        val EMPTY = ChatSkin(null, "", null, null, null, null, null)
    }
}
