/*
 * Flattens a size into a two-element list, width then height.
 */
package fm.here.core.features.room.data

import fm.here.core.data.BpSize

fun BpSize.toFloats(): List<Float> = listOf(width.value, height.value)
