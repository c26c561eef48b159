package fm.here.base.util

import java.util.Locale

/** The string with its first character in title case, e.g. "samsung" to "Samsung". */
fun String.capitalize(): String = replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }
