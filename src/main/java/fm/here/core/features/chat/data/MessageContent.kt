/*
 * Models the kinds of payload a chat message can carry as a sealed hierarchy, with each variant
 * writing itself to an Android Parcel and reading itself back by hand. Each variant writes its own
 * fields in declaration order, then the reactions as a count followed by that many parcelables.
 * The nullable fields of Text and VoiceNote are each preceded by a 0/1 presence int. Each
 * createFromParcel must read in exactly the order its writeToParcel writes, or every later field
 * is misread. Each companion also exposes an EMPTY default instance.
 */
package fm.here.core.features.chat.data

import fm.here.core.data.CREATOR
import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import fm.here.core.data.BoardId
import fm.here.core.data.MessageStyle
import fm.here.core.data.Reaction
import fm.here.core.data.Url

/**
 * Every variant declares reactions and writes them last in its parcel layout, so a change to how
 * reactions are written must be applied to all nine variants.
 */
sealed interface MessageContent : Parcelable {
    val reactions: List<Reaction>

    /**
     * Implemented by every variant except System and Unknown.
     */
    sealed interface Sendable : MessageContent

    /**
     * Parcel layout is the Url's own fields, then an int reaction count, then each reaction.
     */
    data class Image(
        val imageUrl: Url,
        override val reactions: List<Reaction> = emptyList(),
    ) : MessageContent, Sendable {
        companion object {
            val EMPTY = Image(Url.EMPTY)

            @JvmField
            val CREATOR: Parcelable.Creator<Image> = object :
                Parcelable.Creator<Image> {
                override fun createFromParcel(parcel: Parcel): Image {
                    // The Url is read through its CREATOR with no class header. This matches
                    // writeToParcel, which calls imageUrl.writeToParcel directly rather than
                    // dest.writeParcelable, so the two sides must change together.
                    return Image(
                        Url.CREATOR.createFromParcel(parcel),
                        List(parcel.readInt()) {
                            // List(n) calls this lambda n times, so a count of 0 yields an empty
                            // list. readParcelable returns a nullable Reaction, which is why the
                            // result is cast to List<Reaction>. Image's class loader is used to
                            // resolve the Reaction class name stored by writeParcelable.
                            parcel.readParcelable<Reaction>(Image::class.java.classLoader)
                        } as List<Reaction>
                    )
                }

                override fun newArray(size: Int): Array<Image?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Writes in the same order createFromParcel reads: Url, count, reactions.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            imageUrl.writeToParcel(dest, flags)
            // The count goes first so the reader knows how many reactions follow. For example, two
            // reactions write the int 2 and then two parcelables.
            dest.writeInt(reactions.size)
            reactions.forEach {
                dest.writeParcelable(it, flags)
            }
        }

        /**
         * Zero reports that the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * Uses the same layout as Image: Url, reaction count, reactions.
     */
    data class Gif(
        val url: Url,
        override val reactions: List<Reaction> = emptyList(),
    ) : MessageContent, Sendable {
        companion object {
            val EMPTY = Gif(Url.EMPTY)

            @JvmField
            val CREATOR: Parcelable.Creator<Gif> = object :
                Parcelable.Creator<Gif> {
                override fun createFromParcel(parcel: Parcel): Gif {
                    return Gif(
                        Url.CREATOR.createFromParcel(parcel),
                        List(parcel.readInt()) {
                            parcel.readParcelable<Reaction>(Gif::class.java.classLoader)
                        } as List<Reaction>
                    )
                }

                override fun newArray(size: Int): Array<Gif?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            url.writeToParcel(dest, flags)
            dest.writeInt(reactions.size)
            reactions.forEach {
                dest.writeParcelable(it, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * Uses the same layout as Image and Gif, with videoUrl as the leading Url.
     */
    data class Video(
        val videoUrl: Url,
        override val reactions: List<Reaction> = emptyList(),
    ) : MessageContent, Sendable {
        companion object {
            val EMPTY = Video(Url.EMPTY)

            @JvmField
            val CREATOR: Parcelable.Creator<Video> = object :
                Parcelable.Creator<Video> {
                override fun createFromParcel(parcel: Parcel): Video {
                    return Video(
                        Url.CREATOR.createFromParcel(parcel),
                        List(parcel.readInt()) {
                            parcel.readParcelable<Reaction>(Video::class.java.classLoader)
                        } as List<Reaction>
                    )
                }

                override fun newArray(size: Int): Array<Video?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            videoUrl.writeToParcel(dest, flags)
            dest.writeInt(reactions.size)
            reactions.forEach {
                dest.writeParcelable(it, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

    }

    /**
     * Parcel layout is message, then a flag plus optional data for each of style, linkSummary and
     * url, then the reactions.
     */
    data class Text(
        val message: String,
        val style: MessageStyle? = null,
        val linkSummary: LinkSummary? = null,
        val url: Url? = null,
        override val reactions: List<Reaction> = emptyList(),
    ) : MessageContent, Sendable {
        companion object {
            val EMPTY = Text("")

            @JvmField
            val CREATOR: Parcelable.Creator<Text> = object :
                Parcelable.Creator<Text> {
                // For example, Text("hi", linkSummary = s) is read back as "hi", 0 for no style, 1
                // followed by s's fields, 0 for no url, then the reaction count. The arguments
                // evaluate left to right, so this read order follows the write order exactly.
                override fun createFromParcel(parcel: Parcel): Text {
                    // Each nullable field is preceded by a presence flag (0 = null)
                    return Text(
                        parcel.readString()!!,
                        if (parcel.readInt() == 0) null else MessageStyle.CREATOR.createFromParcel(parcel),
                        if (parcel.readInt() == 0) null else parcelableCreator<LinkSummary>().createFromParcel(parcel),
                        if (parcel.readInt() == 0) null else Url.CREATOR.createFromParcel(parcel),
                        List(parcel.readInt()) {
                            // Resolves each Reaction with Text's class loader and, as in the other
                            // variants, builds exactly as many entries as the count read just
                            // before.
                            parcel.readParcelable<Reaction>(Text::class.java.classLoader)
                        } as List<Reaction>
                    )
                }

                override fun newArray(size: Int): Array<Text?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Each nullable field writes 0 alone or 1 followed by its data, so the reader can tell an
         * absent value from a present one.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // message is a non-null String, which is what lets the reader's readString()!! hold.
            dest.writeString(message)
            if (style == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                // style is a val, so after the null check it is smart-cast and can be written
                // without a safe call.
                style.writeToParcel(dest, flags)
            }
            if (linkSummary == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                // linkSummary is written through its own writeToParcel with no class header. The
                // reader therefore reconstructs it with parcelableCreator<LinkSummary>() rather
                // than readParcelable.
                linkSummary.writeToParcel(dest, flags)
            }
            if (url == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                url.writeToParcel(dest, flags)
            }
            dest.writeInt(reactions.size)
            reactions.forEach {
                dest.writeParcelable(it, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * Does not implement Sendable. Parcel layout is the text string followed by the reactions.
     */
    data class System(
        val text: String,
        override val reactions: List<Reaction> = emptyList(),
    ) : MessageContent {
        companion object {
            /**
             * The empty string and empty reaction list are passed explicitly, though reactions
             * would default to the same value.
             */
            val EMPTY = System("", emptyList())

            @JvmField
            val CREATOR: Parcelable.Creator<System> = object :
                Parcelable.Creator<System> {
                override fun createFromParcel(parcel: Parcel): System {
                    return System(
                        parcel.readString()!!,
                        List(parcel.readInt()) {
                            parcel.readParcelable<Reaction>(System::class.java.classLoader)
                        } as List<Reaction>
                    )
                }

                override fun newArray(size: Int): Array<System?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(text)
            dest.writeInt(reactions.size)
            reactions.forEach {
                dest.writeParcelable(it, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * Parcel layout is the BoardId's own fields, read back through BoardId.CREATOR, followed by
     * the reactions.
     */
    data class Invite(
        val roomId: BoardId,
        override val reactions: List<Reaction> = emptyList(),
    ) : MessageContent, Sendable {
        companion object {
            val EMPTY = Invite(BoardId.EMPTY)

            @JvmField
            val CREATOR: Parcelable.Creator<Invite> = object :
                Parcelable.Creator<Invite> {
                override fun createFromParcel(parcel: Parcel): Invite {
                    return Invite(
                        BoardId.CREATOR.createFromParcel(parcel),
                        List(parcel.readInt()) {
                            parcel.readParcelable<Reaction>(Invite::class.java.classLoader)
                        } as List<Reaction>
                    )
                }

                override fun newArray(size: Int): Array<Invite?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            roomId.writeToParcel(dest, flags)
            dest.writeInt(reactions.size)
            reactions.forEach {
                dest.writeParcelable(it, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * Parcel layout is audioUrl, a flag plus optional style, then the reactions. Because style
     * sits between them, the flag must be consumed before the reaction count is read.
     */
    data class VoiceNote(
        val audioUrl: Url,
        val style: MessageStyle? = null,
        override val reactions: List<Reaction> = emptyList(),
    ) : MessageContent, Sendable {
        companion object {
            val EMPTY = VoiceNote(Url.EMPTY)

            @JvmField
            val CREATOR: Parcelable.Creator<VoiceNote> = object :
                Parcelable.Creator<VoiceNote> {
                override fun createFromParcel(parcel: Parcel): VoiceNote {
                    return VoiceNote(
                        Url.CREATOR.createFromParcel(parcel),
                        if (parcel.readInt() == 0) null else MessageStyle.CREATOR.createFromParcel(parcel),
                        List(parcel.readInt()) {
                            parcel.readParcelable<Reaction>(VoiceNote::class.java.classLoader)
                        } as List<Reaction>
                    )
                }

                override fun newArray(size: Int): Array<VoiceNote?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * The order here matches createFromParcel: Url, style flag, optional style, count,
         * reactions.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            audioUrl.writeToParcel(dest, flags)
            if (style == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                style.writeToParcel(dest, flags)
            }
            dest.writeInt(reactions.size)
            reactions.forEach {
                dest.writeParcelable(it, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * Uses the same layout as Image: Url, reaction count, reactions.
     */
    data class Sticker(
        val url: Url,
        override val reactions: List<Reaction> = emptyList(),
    ) : MessageContent, Sendable {
        companion object {
            val EMPTY = Sticker(Url.EMPTY)

            @JvmField
            val CREATOR: Parcelable.Creator<Sticker> = object :
                Parcelable.Creator<Sticker> {
                override fun createFromParcel(parcel: Parcel): Sticker {
                    return Sticker(
                        Url.CREATOR.createFromParcel(parcel),
                        List(parcel.readInt()) {
                            parcel.readParcelable<Reaction>(Sticker::class.java.classLoader)
                        } as List<Reaction>
                    )
                }

                override fun newArray(size: Int): Array<Sticker?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            url.writeToParcel(dest, flags)
            dest.writeInt(reactions.size)
            reactions.forEach {
                dest.writeParcelable(it, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    data class Unknown @JvmOverloads constructor(
        override val reactions: List<Reaction> = emptyList(),
    ) : MessageContent {
        companion object {
            /**
             * Identical in value to Unknown(), because reactions already defaults to an empty
             * list.
             */
            val EMPTY = Unknown(emptyList())

            @JvmField
            val CREATOR: Parcelable.Creator<Unknown> = object :
                Parcelable.Creator<Unknown> {
                // The whole parcel is just the reaction count and the reactions, since Unknown has
                // no other fields.
                override fun createFromParcel(parcel: Parcel): Unknown {
                    return Unknown(
                        List(parcel.readInt()) {
                            parcel.readParcelable<Reaction>(Unknown::class.java.classLoader)
                        } as List<Reaction>
                    )
                }

                override fun newArray(size: Int): Array<Unknown?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * With no reactions, this writes a single int 0, which createFromParcel turns back into an
         * empty list.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(reactions.size)
            reactions.forEach {
                dest.writeParcelable(it, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
