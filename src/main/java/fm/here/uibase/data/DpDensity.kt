/*
 * Wraps a density Float so that values compare, parcel and print by that Float alone, with One as
 * the unit value.
 */
package fm.here.uibase.data

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/** DPI値を表す */
@Parcelize
@JvmInline
value class DpDensity(val value: Float) : Comparable<DpDensity>, Parcelable {

    override fun compareTo(other: DpDensity): Int = value.compareTo(other.value)

    override fun toString(): String = "DpDensity($value)"

    companion object {
        val One: DpDensity = DpDensity(1.0f)
    }
}
