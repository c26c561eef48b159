/*
 * Packs a message's place in a run into separate bit flags, with both the First and Last bits set
 * for a lone message.
 */
package fm.here.design.components.chat

import kotlin.collections.arrayListOf
import kotlin.jvm.JvmInline

@JvmInline
value class RunPosition private constructor(private val flags: Int){
    val isFirst get() = flags and FLAG_FIRST != 0
    val isLast get() = flags and FLAG_LAST != 0
    companion object {
        private const val FLAG_FIRST = 1
        private const val FLAG_MIDDLE = 1 shl 4
        private const val FLAG_LAST = 1 shl 8

        val First = RunPosition(FLAG_FIRST)
        val Middle = RunPosition(FLAG_MIDDLE)
        val Last = RunPosition(FLAG_LAST)
        val Single = RunPosition(FLAG_FIRST or FLAG_LAST)

        val entries by lazy { arrayListOf(First, Middle, Last, Single) }
        fun of(
            below: Boolean,
            above: Boolean,
        ) = when {
            // With no neighbour below, the result is Single when there is none above either,
            // otherwise Last; below but not above gives First; both give Middle.
            !below -> if (!above) Single else Last
            !above -> First
            else -> Middle
        }
    }
}
