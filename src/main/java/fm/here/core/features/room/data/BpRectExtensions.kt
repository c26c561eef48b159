package fm.here.core.features.room.data

import fm.here.core.data.BpRect
import fm.here.core.data.bp

/** Sent as [left, top, right, bottom]. */
fun BpRect.toFloats(): List<Float> = listOf(left.value, top.value, right.value, bottom.value)

/** Null unless there are four numbers. */
fun List<Float>.toBpRect(): BpRect? =
    if (size == 4) BpRect(this[0].bp, this[1].bp, this[2].bp, this[3].bp) else null
