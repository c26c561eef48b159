/*
 * Wraps a pixel density Float so that values compare, parcel and print by that Float alone, with
 * One as the unit value.
 */
package fm.here.uibase.data

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/** PPI値を表す */
@Parcelize
@JvmInline
value class PxDensity(val value: Float) : Comparable<PxDensity>, Parcelable {

    override fun compareTo(other: PxDensity): Int = value.compareTo(other.value)

    override fun toString(): String = "PxDensity($value)"

    companion object {
        val One: PxDensity = PxDensity(1.0f)
    }
}
