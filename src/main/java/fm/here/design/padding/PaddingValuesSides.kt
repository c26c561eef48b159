/*
 * Bit flags that choose which sides of a padding to keep. The horizontal sides are split by layout
 * direction, so Start and End can be told apart from Left and Right. The four low bits mean
 * left-in-LTR (8), right-in-LTR (4), left-in-RTL (2) and right-in-RTL (1), and Top and Bottom use
 * bits 16 and 32. The plus operator merges sets, hasAny tests for any overlap, and toString names
 * each named set that is fully contained.
 */
package fm.here.design.padding

// bits can be combined with plus() operator
//
// e.g. to take padding from the start and top:
//      Start + Top
@JvmInline
public value class PaddingValuesSides private constructor(
    /** @suppress */
    private val value: Int // not public, bit shuffling is an implementation detail
) {
    public companion object {
        internal val AllowLeftInLtr = PaddingValuesSides(1 shl 3)
        internal val AllowRightInLtr = PaddingValuesSides(1 shl 2)
        internal val AllowLeftInRtl = PaddingValuesSides(1 shl 1)
        internal val AllowRightInRtl = PaddingValuesSides(1 shl 0)

        /**
         * Start is the left edge in LTR and the right edge in RTL, so it is 8|1 = 9, while End is
         * 4|2 = 6.
         */
        public val Start: PaddingValuesSides = AllowLeftInLtr + AllowRightInRtl
        public val End: PaddingValuesSides = AllowRightInLtr + AllowLeftInRtl
        public val Top: PaddingValuesSides = PaddingValuesSides(1 shl 4)
        public val Bottom: PaddingValuesSides = PaddingValuesSides(1 shl 5)

        /**
         * Left keeps the left edge whatever the direction, so it is 8|2 = 10, and Right is 4|1 =
         * 5.
         */
        public val Left: PaddingValuesSides = AllowLeftInLtr + AllowLeftInRtl
        public val Right: PaddingValuesSides = AllowRightInLtr + AllowRightInRtl

        public val Horizontal: PaddingValuesSides = Left + Right
        public val Vertical: PaddingValuesSides = Top + Bottom

        public val All: PaddingValuesSides = Horizontal + Vertical
    }

    /**
     * Combining is a bitwise OR, so repeating a side has no effect: Start + Start still equals 9.
     */
    public infix operator fun plus(sides: PaddingValuesSides): PaddingValuesSides =
        PaddingValuesSides(value = this.value or sides.value)

    /** @suppress */
    internal fun hasAny(sides: PaddingValuesSides): Boolean =
        (this.value and sides.value) != 0

    /** @suppress */
    internal fun inverse(): PaddingValuesSides =
        PaddingValuesSides(value = this.value.inv())

    public override fun toString(): String = "PaddingValuesSides(" + valueToString() + ")"

    private fun valueToString(): String {
        val sb = StringBuilder()

        fun StringBuilder.appendPlus(str: String) {
            if (isNotEmpty()) {
                append('+')
            }
            append(str)
        }

        // Each test needs every bit of the named set, so overlapping names can all match: All (63)
        // prints Start+Left+Top+End+Right+Bottom. A lone AllowLeftInLtr (8) matches no name and
        // prints empty parentheses.
        if ((this.value and Start.value) == Start.value) sb.appendPlus("Start")
        if ((this.value and Left.value) == Left.value) sb.appendPlus("Left")
        if ((this.value and Top.value) == Top.value) sb.appendPlus("Top")
        if ((this.value and End.value) == End.value) sb.appendPlus("End")
        if ((this.value and Right.value) == Right.value) sb.appendPlus("Right")
        if ((this.value and Bottom.value) == Bottom.value) sb.appendPlus("Bottom")

        return sb.toString()
    }
}
