/*
 * Flattens an offset into a two-element list, x then y.
 */
package fm.here.core.features.room.data

import fm.here.core.data.BpOffset

fun BpOffset.toFloats(): List<Float> = listOf(x.value, y.value)
