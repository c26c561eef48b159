/*
 * Turns a user's profile into a flat sequence of values for an Android Parcel and builds it back
 * again, so a profile can be passed between components through Parcelable. The writer and the
 * reader must visit the fields in exactly the same order, because a Parcel holds positional values
 * with no field names. Nullable nested objects are stored as an int flag, 0 for absent and 1 for
 * present, followed by the object. Collections are stored as a count followed by that many
 * entries. Color and AppVersion values go through their own parcelers rather than being written
 * directly.
 */
package fm.here.core.features.profile.data

import fm.here.core.data.CREATOR
import android.os.Parcel
import android.os.Parcelable

import androidx.compose.ui.graphics.Color

import fm.here.base.data.AppVersion
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.Emoji
import fm.here.core.data.ImageData
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.MessageStyle
import fm.here.core.parceler.AppVersionParceler
import fm.here.core.parceler.ColorParceler

/**
 * Holds a user's profile, where every field except the id, the tester flag and the three
 * collections may be null.
 */
data class UserProfile(
    val id: UserId,
    val defaultColor: Color?,
    val displayName: String?,
    val avatar: ImageData?,
    val username: String?,
    val bio: String?,
    val pronouns: String?,
    val reactions: Map<Char, Emoji>,
    val recentReactions: List<Emoji>,
    val background: ImageData?,
    val isInternalTester: Boolean,
    val notificationToken: String?,
    val mood: Mood?,
    val messageStyle: MessageStyle?,
    val firstAppVersion: AppVersion?,
    val cardIds: List<BoardId>,
    val lobbyBackground: ImageData?,
    val profileTheme: ProfileTheme?,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserProfile> = Creator()

        /**
         * A blank profile with UserId.EMPTY, every nullable field null, empty collections and the
         * tester flag false.
         */
        val EMPTY = UserProfile(
            id = UserId.EMPTY,
            defaultColor = null,
            displayName = null,
            avatar = null,
            username = null,
            bio = null,
            pronouns = null,
            reactions = emptyImmutableMap(),
            recentReactions = emptyImmutableList(),
            background = null,
            isInternalTester = false,
            notificationToken = null,
            mood = null,
            messageStyle = null,
            firstAppVersion = null,
            cardIds = emptyImmutableList(),
            lobbyBackground = null,
            profileTheme = null,
        )
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so any reordering or new field
     * must change both methods together.
     */
    class Creator : Parcelable.Creator<UserProfile> {
        override fun createFromParcel(parcel: Parcel): UserProfile {
            // The id is required, and a null read here throws instead of building a profile
            // without an id.
            val id = parcel.readParcelable<UserId>(UserProfile::class.java.classLoader)!!
            val defaultColor = ColorParceler.create(parcel)
            val displayName = parcel.readString()
            // A flag of 0 means no avatar, and any other value means an ImageData follows.
            val avatar = if (parcel.readInt() == 0) {
                null
            } else {
                ImageData.CREATOR.createFromParcel(parcel)
            }
            val username = parcel.readString()
            val bio = parcel.readString()
            val pronouns = parcel.readString()

            // The count comes first so the loop knows how many key and emoji pairs to read, and it
            // also presizes the map.
            val reactionCount = parcel.readInt()
            val reactions = buildMap(reactionCount) {
                repeat(reactionCount) {
                    // Keys are stored as their UTF-16 code, so 'a' is written as 97 and read back
                    // through toChar as 'a'.
                    val char = parcel.readInt().toChar()
                    val emoji = Emoji.CREATOR.createFromParcel(parcel)
                    put(char, emoji)
                }
            }

            // Recent reactions keep the order in which they were written.
            val recentReactionCount = parcel.readInt()
            val recentReactions = buildList(recentReactionCount) {
                repeat(recentReactionCount) {
                    add(Emoji.CREATOR.createFromParcel(parcel))
                }
            }

            val background = if (parcel.readInt() == 0) {
                null
            } else {
                ImageData.CREATOR.createFromParcel(parcel)
            }

            // The flag is stored as an int, and any non-zero value reads as true.
            val isInternalTester = parcel.readInt() != 0
            val notificationToken = parcel.readString()
            val mood = if (parcel.readInt() == 0) {
                null
            } else {
                Mood.CREATOR.createFromParcel(parcel)
            }
            val messageStyle = if (parcel.readInt() == 0) {
                null
            } else {
                MessageStyle.CREATOR.createFromParcel(parcel)
            }
            // Reads back the value in the format that AppVersionParceler.write produced on the
            // writing side.
            val firstAppVersion = AppVersionParceler.create(parcel)

            val cardCount = parcel.readInt()
            val cardIds = buildList(cardCount) {
                repeat(cardCount) {
                    add(BoardId.CREATOR.createFromParcel(parcel))
                }
            }

            val lobbyBackground = if (parcel.readInt() == 0) {
                null
            } else {
                ImageData.CREATOR.createFromParcel(parcel)
            }

            // profileTheme is the last value in the layout, so a field added after it must be read
            // after this step.
            val profileTheme = if (parcel.readInt() == 0) {
                null
            } else {
                ProfileTheme.CREATOR.createFromParcel(parcel)
            }

            return UserProfile(
                id = id,
                defaultColor = defaultColor,
                displayName = displayName,
                avatar = avatar,
                username = username,
                bio = bio,
                pronouns = pronouns,
                reactions = reactions,
                recentReactions = recentReactions,
                background = background,
                isInternalTester = isInternalTester,
                notificationToken = notificationToken,
                mood = mood,
                messageStyle = messageStyle,
                firstAppVersion = firstAppVersion,
                cardIds = cardIds,
                lobbyBackground = lobbyBackground,
                profileTheme = profileTheme,
            )
        }

        /**
         * Android uses this when unparceling arrays, and it returns an array of the requested size
         * filled with nulls.
         */
        override fun newArray(size: Int) = arrayOfNulls<UserProfile>(size)
    }

    /**
     * Returning 0 declares that the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Inside with(dest), the bare writeInt and writeString calls go to dest, and each write here
     * is paired with a read at the same position in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(id, flags)
        // ColorParceler's write extension is only in scope inside this with block.
        with(ColorParceler) { defaultColor.write(dest, flags) }
        writeString(displayName)
        // Writes the 0 or 1 presence flag before the object, which createFromParcel checks first.
        if (avatar == null) {
            writeInt(0)
        } else {
            writeInt(1)
            avatar.writeToParcel(dest, flags)
        }
        writeString(username)
        writeString(bio)
        writeString(pronouns)

        // The size is written before the entries so the reader can loop exactly that many times.
        writeInt(reactions.size)
        reactions.forEach { (char, emoji) ->
            writeInt(char.code)
            // Here this refers to dest because of the enclosing with.
            emoji.writeToParcel(this, flags)
        }

        writeInt(recentReactions.size)
        recentReactions.forEach { it.writeToParcel(dest, flags) }

        if (background == null) {
            writeInt(0)
        } else {
            writeInt(1)
            background.writeToParcel(dest, flags)
        }

        // The boolean is encoded as 1 or 0.
        writeInt(if (isInternalTester) 1 else 0)
        writeString(notificationToken)

        if (mood == null) {
            writeInt(0)
        } else {
            writeInt(1)
            mood.writeToParcel(dest, flags)
        }

        if (messageStyle == null) {
            writeInt(0)
        } else {
            writeInt(1)
            messageStyle.writeToParcel(dest, flags)
        }

        with(AppVersionParceler) { firstAppVersion.write(dest, flags) }

        writeInt(cardIds.size)
        cardIds.forEach { it.writeToParcel(dest, flags) }

        if (lobbyBackground == null) {
            writeInt(0)
        } else {
            writeInt(1)
            lobbyBackground.writeToParcel(dest, flags)
        }

        // The last field written, matching the final read in createFromParcel.
        if (profileTheme == null) {
            writeInt(0)
        } else {
            writeInt(1)
            profileTheme.writeToParcel(dest, flags)
        }
    }
}
