package fm.here.base.util

/** Is this number even? */
fun Int.isEven() = this % 2 == 0
