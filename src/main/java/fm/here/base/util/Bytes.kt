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

/** SHA-256 of [salt] followed by this string (UTF-8), as lowercase hex. */
fun String.toSha256HexLower(salt: String): String =
    java.security.MessageDigest.getInstance("SHA-256").digest((salt + this).toByteArray()).toHexLower()
