/*
 * Holds a four-part version number with bounded minor, micro and qualifier parts, and orders
 * versions part by part from major down. The constructor is private, so instances come from EMPTY
 * or from the companion's converters. String parsing either returns null or throws on malformed
 * input, while the Int form splits the number into decimal digit fields.
 */
package fm.here.base.data

data class AppVersion private constructor(
    val major: UShort,
    val minor: UShort,
    val micro: UShort,
    val qualifier: UShort
) : Comparable<AppVersion> {

    init {
        check(minor <= MAX_MINOR)
        check(micro <= MAX_MICRO)
        check(qualifier <= MAX_QUALIFIER)
    }

    override fun compareTo(other: AppVersion): Int {
        major.compareTo(other.major).takeIf { it != 0 }?.run { return this }
        minor.compareTo(other.minor).takeIf { it != 0 }?.run { return this }
        micro.compareTo(other.micro).takeIf { it != 0 }?.run { return this }
        qualifier.compareTo(other.qualifier).takeIf { it != 0 }?.run { return this }
        return 0
    }

    override fun toString(): String = "$major.$minor.$micro.$qualifier"

    fun toSemanticVersion(): String = "$major.$minor.$micro"

    companion object {

        private const val MAX_MINOR: UShort = 99u
        private const val MAX_MICRO: UShort = 99u
        private const val MAX_QUALIFIER: UShort = 999u

        val EMPTY = AppVersion(0u, 0u, 0u, 0u)

        fun String.toAppVersion(): AppVersion = checkNotNull(toAppVersionOrNull()) {
            "Failed to parse app version: $this"
        }

        fun String.toAppVersionOrNull(): AppVersion? {
            split(".")
                .map { it.toUShortOrNull() }
                .takeIf { it.size == 4 }
                ?.run {
                    return AppVersion(
                        major = getOrNull(0) ?: return null,
                        minor = getOrNull(1)?.takeIf { it <= MAX_MINOR } ?: return null,
                        micro = getOrNull(2)?.takeIf { it <= MAX_MICRO } ?: return null,
                        qualifier = getOrNull(3)?.takeIf { it <= MAX_QUALIFIER } ?: return null
                    )
                }
                ?: run { return null }
        }

        /**
         * Decimal layout: 12030004 yields major 1, minor 20, micro 30 and qualifier 4. For any
         * non-negative Int, each field stays within the limits checked in init.
         */
        fun Int.toAppVersion(): AppVersion = AppVersion(
            major = ((this / 10000000) and 0xffff).toUShort(),
            minor = ((this / 100000 % 100) and 0xffff).toUShort(),
            micro = ((this / 1000 % 100) and 0xffff).toUShort(),
            qualifier = ((this % 1000) and 0xffff).toUShort()
        )
    }
}
