/*
 * Describes a configurable particle effect for chat and makes it Parcelable by hand. The paired
 * base and range values become closed ranges through safeRange. writeToParcel and each Creator
 * must keep the exact same field order: Dp and DpOffset values go through their parcelers, the
 * particle list is preceded by its size, and the optional wave by a 0 or 1 flag. EMPTY is a
 * default with no id, no particles and every numeric value zero.
 */
package fm.here.core.features.chat.data

import fm.here.core.data.CREATOR
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import fm.here.base.data.Angle
import fm.here.core.data.Url
import fm.here.core.parceler.DpOffsetParceler
import fm.here.core.parceler.DpParceler

data class ChatParticles(
  val id: String?,
  val name: String,
  val particles: List<Url>,
  val direction: SpawnEdge,
  val speedBase: Dp,
  val speedRange: Dp,
  val scaleBase: Float,
  val scaleRange: Float,
  val spinBase: Angle,
  val spinRange: Angle,
  val acceleration: DpOffset,
  val lifetimeMillis: Long,
  val particlesPerSecond: Float,
  val wave: Wave?,
) : Parcelable {

  data class Wave(
    val force: DpOffset,
    val frequencyHz: Float,
  ) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes force and then frequencyHz, which is the order Creator.createFromParcel reads them
     * back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
      with(DpOffsetParceler) { force.write(dest, flags) }
      dest.writeFloat(frequencyHz)
    }

    companion object {
      @Suppress("unused")
      @JvmField
      val CREATOR: Parcelable.Creator<Wave> = Creator()
    }

    class Creator : Parcelable.Creator<Wave> {
      override fun createFromParcel(parcel: Parcel): Wave = Wave(
        force = DpOffsetParceler.create(parcel)!!,
        frequencyHz = parcel.readFloat(),
      )

      override fun newArray(size: Int): Array<Wave?> = arrayOfNulls(size)
    }
  }

  enum class SpawnEdge {
    Top,
    Bottom,
    Left,
    Right,
  }

  /**
   * The range spans from spinBase minus spinRange to spinBase plus spinRange.
   */
  val spin: ClosedRange<Angle> get() = safeRange(spinBase - spinRange, spinBase + spinRange)

  /**
   * For example, a scaleBase of 1 with a scaleRange of 0.25 gives 0.75..1.25, and a scaleRange of
   * -0.25 gives the same range after safeRange reorders the bounds.
   */
  val scale: ClosedRange<Float> get() = safeRange(scaleBase - scaleRange, scaleBase + scaleRange)

  val speed: ClosedRange<Dp> get() = safeRange(speedBase - speedRange, speedBase + speedRange)

  // Orders the bounds so the range is never empty, even for a negative range value.
  private fun <T : Comparable<T>> safeRange(a: T, b: T): ClosedRange<T> =
    if (a < b) a..b
    else b..a

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(name)
    // The count lets the reader know how many Url entries to read before the next field.
    dest.writeInt(particles.size)
    particles.forEach { particle -> particle.writeToParcel(dest, flags) }
    // The edge is stored by its constant name, and reading it back uses valueOf, which throws
    // IllegalArgumentException for a name that matches no constant.
    dest.writeString(direction.name)
    with(DpParceler) { speedBase.write(dest, flags) }
    with(DpParceler) { speedRange.write(dest, flags) }
    dest.writeFloat(scaleBase)
    dest.writeFloat(scaleRange)
    dest.writeParcelable(spinBase, flags)
    dest.writeParcelable(spinRange, flags)
    with(DpOffsetParceler) { acceleration.write(dest, flags) }
    dest.writeLong(lifetimeMillis)
    dest.writeFloat(particlesPerSecond)
    // The flag tells the reader whether Wave fields follow, because a null wave writes nothing
    // after it.
    if (wave == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      wave.writeToParcel(dest, flags)
    }
  }

  companion object {
    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<ChatParticles> = Creator()

    val EMPTY: ChatParticles = ChatParticles(
      name = "",
      id = null,
      particles = emptyList(),
      direction = SpawnEdge.Top,
      speedBase = 0.dp,
      speedRange = 0.dp,
      scaleBase = 0f,
      scaleRange = 0f,
      spinBase = Angle.Zero,
      spinRange = Angle.Zero,
      acceleration = DpOffset.Zero,
      lifetimeMillis = 0L,
      particlesPerSecond = 0f,
      wave = null,
    )
  }

  class Creator : Parcelable.Creator<ChatParticles> {
    /**
     * Reads each field in the same order writeToParcel wrote it. Only id may come back null, and
     * each !! throws if its value is missing.
     */
    override fun createFromParcel(parcel: Parcel): ChatParticles = ChatParticles(
      id = parcel.readString(),
      name = parcel.readString()!!,
      particles = List(parcel.readInt()) { Url.CREATOR.createFromParcel(parcel) },
      direction = SpawnEdge.valueOf(parcel.readString()!!),
      speedBase = DpParceler.create(parcel)!!,
      speedRange = DpParceler.create(parcel)!!,
      scaleBase = parcel.readFloat(),
      scaleRange = parcel.readFloat(),
      spinBase = parcel.readParcelable(ChatParticles::class.java.classLoader)!!,
      spinRange = parcel.readParcelable(ChatParticles::class.java.classLoader)!!,
      acceleration = DpOffsetParceler.create(parcel)!!,
      lifetimeMillis = parcel.readLong(),
      particlesPerSecond = parcel.readFloat(),
      wave = if (parcel.readInt() == 0) null else Wave.CREATOR.createFromParcel(parcel),
    )

    override fun newArray(size: Int): Array<ChatParticles?> = arrayOfNulls(size)
  }
}
