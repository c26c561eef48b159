/*
 * Describes a navigation destination shown as a bottom modal sheet for one group, identified by
 * its GroupId. The Parcelable support is written by hand, so writeToParcel and createFromParcel
 * must read and write the same fields in the same order.
 */
package fm.here.ui.features.groups

import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.GroupId
import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination

data class EditGroupNameSheet(val groupId: GroupId) : Destination(ModalSheetOrigin.Bottom) {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(groupId, flags)
  }

  companion object {
    @JvmField val CREATOR : Parcelable.Creator<EditGroupNameSheet> = object : Parcelable.Creator<EditGroupNameSheet> {
      override fun createFromParcel(source: Parcel): EditGroupNameSheet {
          // Reads back the single GroupId written by writeToParcel. The !! throws if the parcel
          // held null there.
          return EditGroupNameSheet(source.readParcelable<GroupId>(EditGroupNameSheet::class.java.classLoader)!!)
      }

      override fun newArray(size: Int): Array<EditGroupNameSheet?> = arrayOfNulls(size)
    }
  }
}
