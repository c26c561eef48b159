/*
 * Two-value choice, Start or End, visible only inside this module.
 */
package fm.here.design.components

internal enum class StickDirection { Start, End }
