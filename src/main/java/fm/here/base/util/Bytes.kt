package fm.here.base.util

/** A lowercase hexadecimal representation. */
fun Byte.toHexLower(): String =
    "%02x".format(toInt() and 0xff)

/** An uppercase hexadecimal representation. */
fun Byte.toHexUpper(): String =
    "%02X".format(toInt() and 0xff)

/** A lowercase hexadecimal representation. */
fun ByteArray.toHexLower(): String =
    joinToString("") { it.toHexLower() }

/** An uppercase hexadecimal representation. */
fun ByteArray.toHexUpper(): String =
    joinToString("") { it.toHexUpper() }
