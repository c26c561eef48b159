/*
 * Models each in-app destination a deep link can open as a sealed hierarchy of Parcelable types,
 * so a destination can travel through Bundles and Intents and be rebuilt on the other side. Each
 * subtype pairs a fixed analyticsTarget string with hand-written parceling. Singletons write one
 * int and return the same instance when read. Data classes delegate to the Parcelable id or URL
 * they wrap and read fields back in the order they were written. Every subtype except
 * SignInWithEmailDeeplink is typed as Authed, and because both interfaces are sealed, a `when`
 * over them can be exhaustive.
 */
package fm.here.core.deeplink

import fm.here.core.features.chat.data.CREATOR
import fm.here.core.data.CREATOR
import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.GroupId
import fm.here.core.data.HttpsUrl
import fm.here.core.data.RoomIdOrAlias
import fm.here.core.features.chat.data.ChatId

sealed interface Deeplink : Parcelable {

    /**
     * Every subtype returns its own distinct string literal here. The value names the kind of
     * destination but never carries its ids or username.
     */
    val analyticsTarget: String

    /**
     * Subtypes nested here implement Authed, and so does UserDeeplink, which is declared directly
     * under Deeplink. An `is Authed` check therefore also matches UserDeeplink.
     */
    sealed interface Authed : Deeplink {

        /**
         * The parcel scheme shown here for a stateless destination is repeated by FriendsDeeplink,
         * LobbyDeeplink and OnboardingDeeplink.
         */
        object MessagesDeeplink : Authed {

            override val analyticsTarget: String
                get() = "messages"

            /**
             * Returning 0 declares that the parcel holds no file descriptors. Every subtype in
             * this hierarchy does the same.
             */
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // Writes one int so the write has a matching read in createFromParcel. The value
                // itself is never inspected.
                dest.writeInt(1)
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                // Equality is by type rather than identity, so any instance of this type compares
                // equal to the singleton.
                if (other !is MessagesDeeplink) return false
                return true
            }

            /**
             * A fixed hash stays consistent with equals, since all instances are equal.
             */
            override fun hashCode(): Int = -1151673151

            override fun toString(): String = "MessagesDeeplink"

            @JvmField
            val CREATOR: Parcelable.Creator<MessagesDeeplink> = object : Parcelable.Creator<MessagesDeeplink> {
                override fun createFromParcel(parcel: Parcel): MessagesDeeplink {
                    // Discards the int but advances the parcel past it. Without this read, any
                    // value written after this deeplink in the same parcel would be read from the
                    // wrong offset.
                    parcel.readInt()
                    // Returns the existing singleton instead of building a new instance.
                    return MessagesDeeplink
                }

                override fun newArray(size: Int): Array<MessagesDeeplink?> {
                    return arrayOfNulls(size)
                }

            }
        }

        /**
         * Parceled the same way as MessagesDeeplink: one int out, one int read back, singleton
         * returned.
         */
        object FriendsDeeplink : Authed {

            override val analyticsTarget: String
                get() = "friends"

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is FriendsDeeplink) return false
                return true
            }

            override fun hashCode(): Int = -483808948

            override fun toString(): String = "FriendsDeeplink"

            @JvmField
            val CREATOR: Parcelable.Creator<FriendsDeeplink> = object : Parcelable.Creator<FriendsDeeplink> {
                override fun createFromParcel(parcel: Parcel): FriendsDeeplink {
                    parcel.readInt()
                    return FriendsDeeplink
                }

                override fun newArray(size: Int): Array<FriendsDeeplink?> {
                    return arrayOfNulls(size)
                }

            }
        }

        /**
         * Same single-int parcel scheme as the other object destinations.
         */
        object LobbyDeeplink : Authed {

            override val analyticsTarget: String
                get() = "lobby"

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is LobbyDeeplink) return false
                return true
            }

            override fun hashCode(): Int = -1330961715

            override fun toString(): String = "LobbyDeeplink"

            @JvmField
            val CREATOR: Parcelable.Creator<LobbyDeeplink> = object : Parcelable.Creator<LobbyDeeplink> {
                override fun createFromParcel(parcel: Parcel): LobbyDeeplink {
                    parcel.readInt()
                    return LobbyDeeplink
                }

                override fun newArray(size: Int): Array<LobbyDeeplink?> {
                    return arrayOfNulls(size)
                }

            }
        }

        /**
         * Opens a room identified by a RoomIdOrAlias. Its parcel form is exactly the wrapped id's
         * parcel form, with no extra header.
         */
        data class RoomDeeplink(val roomIdOrAlias: RoomIdOrAlias) : Authed {

            override val analyticsTarget: String
                get() = "room"

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // Whatever RoomIdOrAlias writes here must be what RoomIdOrAlias.CREATOR reads back
                // in createFromParcel. Otherwise the two sides fall out of step.
                roomIdOrAlias.writeToParcel(dest, flags)
            }

            /**
             * Replaces the data-class default so the output shows only the raw id value, for
             * example RoomDeeplink(abc) for a value of abc.
             */
            override fun toString(): String = "RoomDeeplink(${roomIdOrAlias.value})"

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<RoomDeeplink> = object : Parcelable.Creator<RoomDeeplink> {
                    override fun createFromParcel(parcel: Parcel): RoomDeeplink {
                        return RoomDeeplink(RoomIdOrAlias.CREATOR.createFromParcel(parcel))
                    }
                    override fun newArray(size: Int): Array<RoomDeeplink?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * Same single-int parcel scheme as the other object destinations.
         */
        object OnboardingDeeplink : Authed {
            override val analyticsTarget: String
                get() = "onboard"

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is OnboardingDeeplink) return false
                return true
            }

            override fun hashCode(): Int = 993030864

            override fun toString(): String = "OnboardingDeeplink"

            @JvmField
            val CREATOR: Parcelable.Creator<OnboardingDeeplink> = object : Parcelable.Creator<OnboardingDeeplink> {
                override fun createFromParcel(parcel: Parcel): OnboardingDeeplink {
                    parcel.readInt()
                    return OnboardingDeeplink
                }

                override fun newArray(size: Int): Array<OnboardingDeeplink?> {
                    return arrayOfNulls(size)
                }

            }
        }

        /**
         * Carries the same GroupId payload as JoinGroupDeeplink. The data-class equals also checks
         * the class, so GroupDeeplink(x) never equals JoinGroupDeeplink(x).
         */
        data class GroupDeeplink(val groupId: GroupId) : Authed {

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                this.groupId.writeToParcel(dest, flags)
            }

            override val analyticsTarget: String
                get() = "group"

            /**
             * Prints only the raw group id value instead of the data-class default.
             */
            override fun toString(): String = "GroupDeeplink(${groupId.value})"

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<GroupDeeplink> {
                    override fun createFromParcel(parcel: Parcel): GroupDeeplink {
                        return GroupDeeplink(GroupId.CREATOR.createFromParcel(parcel))
                    }

                    override fun newArray(size: Int): Array<GroupDeeplink?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * Shares GroupDeeplink's parcel layout, which is a single GroupId. The Parcelable
         * framework uses the class name to tell the two types apart, so the two CREATORs never see
         * each other's data.
         */
        data class JoinGroupDeeplink(val groupId: GroupId) : Authed {

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                this.groupId.writeToParcel(dest, flags)
            }

            override val analyticsTarget: String
                get() = "join_group"

            override fun toString(): String = "JoinGroupDeeplink(${groupId.value})"

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<JoinGroupDeeplink> {
                    override fun createFromParcel(parcel: Parcel): JoinGroupDeeplink {
                        return JoinGroupDeeplink(GroupId.CREATOR.createFromParcel(parcel))
                    }

                    override fun newArray(size: Int): Array<JoinGroupDeeplink?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * Exposes chatId on both chat kinds, so a handler can open the chat without first checking
         * whether it is a group chat or a direct message.
         */
        sealed interface ChatDeeplink : Authed {
            val chatId: ChatId

            /**
             * Does not override toString, so the data-class default prints both ids through their
             * own toString.
             */
            data class GroupChatDeeplink(override val chatId: ChatId, val groupId: GroupId) : ChatDeeplink {
                override fun describeContents(): Int {
                    return 0
                }

                override fun writeToParcel(dest: Parcel, flags: Int) {
                    // The field order is chatId then groupId. createFromParcel must read them in
                    // the same order.
                    this.chatId.writeToParcel(dest, flags)
                    this.groupId.writeToParcel(dest, flags)
                }

                override val analyticsTarget: String
                    get() = "group_chat"

                companion object {
                    @JvmField
                    val CREATOR = object : Parcelable.Creator<GroupChatDeeplink> {
                        override fun createFromParcel(parcel: Parcel): GroupChatDeeplink {
                            // Kotlin evaluates constructor arguments left to right, so the ChatId
                            // is read before the GroupId, matching the write order. Swapping
                            // either side would read each id from the other's bytes.
                            return GroupChatDeeplink(ChatId.CREATOR.createFromParcel(parcel), GroupId.CREATOR.createFromParcel(parcel))
                        }

                        override fun newArray(size: Int): Array<GroupChatDeeplink?> {
                            return arrayOfNulls(size)
                        }
                    }
                }
            }

            /**
             * Carries only a ChatId, so its parcel layout is just that id's parcel form.
             */
            data class DmChatDeeplink(override val chatId: ChatId) : ChatDeeplink {
                override fun describeContents(): Int {
                    return 0
                }

                override fun writeToParcel(dest: Parcel, flags: Int) {
                    this.chatId.writeToParcel(dest, flags)
                }

                override val analyticsTarget: String
                    get() = "dm_chat"

                companion object {
                    @JvmField
                    val CREATOR = object : Parcelable.Creator<DmChatDeeplink> {
                        override fun createFromParcel(parcel: Parcel): DmChatDeeplink {
                            // Rebuilds the deeplink from the ChatId alone, which is the only field
                            // writeToParcel stored.
                            return DmChatDeeplink(ChatId.CREATOR.createFromParcel(parcel))
                        }

                        override fun newArray(size: Int): Array<DmChatDeeplink?> {
                            return arrayOfNulls(size)
                        }
                    }
                }
            }
        }
    }

    /**
     * This is the only destination that is not Authed, so code that matches only Authed subtypes
     * never receives it. It wraps an HttpsUrl and has no other state.
     */
    data class SignInWithEmailDeeplink(val url: HttpsUrl) : Deeplink {

        override val analyticsTarget: String
            get() = "sign_in_with_email"

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Delegates entirely to HttpsUrl's parceling. The read in createFromParcel goes back
            // through HttpsUrl.CREATOR.
            url.writeToParcel(dest, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SignInWithEmailDeeplink> = object : Parcelable.Creator<SignInWithEmailDeeplink> {
                override fun createFromParcel(parcel: Parcel): SignInWithEmailDeeplink {
                    return SignInWithEmailDeeplink(HttpsUrl.CREATOR.createFromParcel(parcel))
                }

                override fun newArray(size: Int): Array<SignInWithEmailDeeplink?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Holds a plain String username rather than a wrapped id type, so no validation happens here.
     * An empty username is accepted as it is.
     */
    data class UserDeeplink(val username: String) : Authed {

        override val analyticsTarget: String
            get() = "user"

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes the username as a parcel string. Since username is non-null, a non-null
            // string is always written.
            dest.writeString(username)
        }

        override fun toString(): String = "UserDeeplink($username)"

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UserDeeplink> = object : Parcelable.Creator<UserDeeplink> {
                override fun createFromParcel(parcel: Parcel): UserDeeplink {
                    // The `!!` throws a NullPointerException if the parcel holds a null string at
                    // this position. That can only happen when the bytes did not come from
                    // writeToParcel above.
                    return UserDeeplink(parcel.readString()!!)
                }
                override fun newArray(size: Int): Array<UserDeeplink?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
