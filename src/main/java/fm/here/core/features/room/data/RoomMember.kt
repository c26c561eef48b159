/*
 * Holds one room member (user id, optional display name, role, and kick and ban records) and makes
 * it Parcelable by hand. writeToParcel and Creator.createFromParcel must handle the fields in the
 * same order. The derived flags only test whether the ban or kick record is present or which role
 * is set.
 */
package fm.here.core.features.room.data

import android.os.Parcel
import android.os.Parcelable
import fm.here.base.data.UserId
import fm.here.core.data.BanInfo
import fm.here.core.data.MemberRole

public data class RoomMember(
        public val id: UserId,
        public val name: String?,
        public val role: MemberRole?,
        public val kick: BanInfo?,
        public val ban: BanInfo?) : Parcelable {
    override fun describeContents(): Int = 0

    // Each nullable field is preceded by a 0/1 presence flag.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // createFromParcel reads the fields back in exactly this order, so reordering or adding a
        // field means changing both methods together.
        dest.writeParcelable(id, flags)
        dest.writeString(name)
        if (role == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The role is stored as its enum constant name and restored with valueOf, so renaming
            // a constant breaks reading parcels written under the old name.
            dest.writeString(role.name)
        }
        if (kick == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // BanInfo is written inline with no class header, which is why the reader uses
            // BanInfo.CREATOR directly rather than readParcelable.
            kick.writeToParcel(dest, flags)
        }
        if (ban == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            ban.writeToParcel(dest, flags)
        }
    }

    public val isBanned: Boolean
        get() = ban != null

    public val isKicked: Boolean
        get() = kick != null

    public val isOwnerOrHost: Boolean
        get() = role == MemberRole.OWNER || role == MemberRole.HOST

    public companion object {
        /**
         * This is a placeholder member with the empty user id and no name, role, kick or ban, so
         * isBanned, isKicked and isOwnerOrHost are all false.
         */
        public val EMPTY: RoomMember =
                RoomMember(
                        UserId.EMPTY,
                        null,
                        null,
                        null,
                        null
                )

        @JvmField
        public val CREATOR: Parcelable.Creator<RoomMember> = Creator()
    }

    public class Creator : Parcelable.Creator<RoomMember> {
        /**
         * The id read here is forced non-null, so a parcel whose id came back null throws at this
         * point.
         */
        override fun createFromParcel(parcel: Parcel): RoomMember = RoomMember(
                parcel.readParcelable(RoomMember::class.java.classLoader)!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else MemberRole.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else BanInfo.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else BanInfo.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int): Array<out RoomMember?> = arrayOfNulls(size)
    }
}
