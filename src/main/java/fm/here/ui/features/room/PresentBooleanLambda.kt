/*
 * Returns its Boolean argument unchanged without suspending.
 */
package fm.here.ui.features.room

suspend fun presentBooleanLambda(it: Boolean): Boolean = it
