package fm.here.design.components

/**
 * Private, so only code in this file can use it.
 */
private enum class StickDirection { Start, End }
