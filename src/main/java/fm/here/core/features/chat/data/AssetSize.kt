/*
 * Holds an asset's width, height and scale as floats and lets Android pass it through a Parcel.
 * writeToParcel and the private Parcel constructor must handle the three floats in the same order,
 * or the values come back swapped.
 */
package fm.here.core.features.chat.data

import android.os.Parcel
import android.os.Parcelable

data class AssetSize(
  val width: Float,
  val height: Float,
  val scale: Float
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeFloat(width)
    dest.writeFloat(height)
    dest.writeFloat(scale)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AssetSize> = object : Parcelable.Creator<AssetSize> {
      override fun createFromParcel(parcel: Parcel): AssetSize = AssetSize(parcel)

      override fun newArray(size: Int): Array<AssetSize?> = arrayOfNulls(size)
    }
  }

  /**
   * Reads the floats in the exact order writeToParcel wrote them.
   */
  private constructor(parcel: Parcel) : this(
    width = parcel.readFloat(),
    height = parcel.readFloat(),
    scale = parcel.readFloat()
  )
}
