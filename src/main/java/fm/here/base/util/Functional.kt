package fm.here.base.util

/** Run block if condition is true. */
fun Boolean.alsoIfTrue(block: () -> Unit): Boolean =
    apply { if (this) block() }

/** Run block if condition is false. */
fun Boolean.alsoIfFalse(block: () -> Unit): Boolean =
    apply { if (!this) block() }

/** When predicate is true, also. */
fun <T> T.alsoIf(predicate: Boolean, block: (T) -> Unit) =
    if (predicate) block(this).let { this } else this

/** When predicate is true, apply. */
fun <T> T.applyIf(predicate: Boolean, block: (T) -> Unit) =
    if (predicate) apply { block(this) } else this

/** When predicate is true, run. */
fun <T> T.runIf(predicate: Boolean, block: T.() -> T) =
    if (predicate) block() else this

/** When value is not null, run with it. */
fun <T, E> T.runIfNotNull(value: E?, block: T.(E) -> T) =
    if (value != null) block(value) else this

/** When predicate is true, let. */
fun <T> T.letIf(predicate: Boolean, block: (T) -> T) =
    if (predicate) block(this) else this

/** Toggle typically set membership. */
fun <E> Set<E>.toggle(marker: E, enabled: Boolean) =
    if (enabled) plus(marker) else minus(marker)
