/*
 * Defines the two ways the picker can be opened: for an existing group, or for a set of users.
 * Both are Parcelable destinations that parcel themselves by hand. In each one, writeToParcel and
 * the Creator must read and write the same fields in the same order, so a field added to one must
 * be added to the other.
 */
package fm.here.ui.features.templatepicker

import android.os.Parcel
import android.os.Parcelable
import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.uicore.navigation.Destination

sealed class TemplatePickerScreen : Destination() {
    data class ForGroup(
        val groupId: GroupId,
    ) : TemplatePickerScreen(), Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ForGroup> = Creator()
        }

        class Creator : Parcelable.Creator<ForGroup> {
            override fun createFromParcel(parcel: Parcel): ForGroup {
                // The single GroupId is read back; the `!!` throws if the parcel held null in that
                // slot, which writeToParcel never writes because groupId is non-null.
                return ForGroup(parcel.readParcelable<GroupId>(ForGroup::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<ForGroup?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            // The return value is 0 because neither subclass writes file descriptors.
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(groupId, flags)
        }
    }

    data class Standalone(
        val memberIds: Set<UserId>,
    ) : TemplatePickerScreen(), Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Standalone> = Creator()
        }

        class Creator : Parcelable.Creator<Standalone> {
            override fun createFromParcel(parcel: Parcel): Standalone {
                // The count written first tells how many ids follow, and it also sizes the set.
                // For example, {a, b} is parcelled as 2, a, b and read back as a LinkedHashSet in
                // that same order.
                val size = parcel.readInt()
                return Standalone(
                    memberIds = LinkedHashSet<UserId>(size).apply {
                        repeat(size) {
                            add(parcel.readParcelable<UserId>(Standalone::class.java.classLoader)!!)
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<Standalone?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the count first and then each member in the set's iteration order, which is the
         * layout createFromParcel expects.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(memberIds.size)
            for (member in memberIds) {
                dest.writeParcelable(member, flags)
            }
        }
    }
}
