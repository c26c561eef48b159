/*
 * Tells focus-mode placements apart from canvas ones by checking the subtype.
 */
@file:JvmName("ElementPlacementKt")

package fm.here.ui.features.room.canvas.elements

fun ElementPlacement.isFocusMode(): Boolean = this is ElementPlacement.InFocusMode
