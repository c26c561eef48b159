/*
 * Wraps an environment identifier string so it can pass through a Parcel. writeToParcel writes the
 * one string, and CREATOR reads it back.
 */
package fm.here.core.config

import android.os.Parcel
import android.os.Parcelable

@JvmInline
value class EnvironmentId(val stringValue: String) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(stringValue)
  }

  override fun toString(): String {
    return "EnvironmentId($stringValue)"
  }

  companion object {
    val EMPTY = EnvironmentId("")

    @JvmField
    val CREATOR = object : Parcelable.Creator<EnvironmentId> {
      // The `!!` never fails here, because writeToParcel always writes a non-null string.
      override fun createFromParcel(parcel: Parcel): EnvironmentId =
        EnvironmentId(parcel.readString()!!)

      override fun newArray(size: Int): Array<EnvironmentId?> = arrayOfNulls(size)
    }
  }
}
