/*
 * Converts between integer WebRTC sizes and float Compose sizes.
 */
package fm.here.core.data

import fm.here.webrtc.data.Size

fun Size.toCore() = androidx.compose.ui.geometry.Size(width.toFloat(), height.toFloat())

/**
 * toInt truncates toward zero, so 12.9 by 7.5 becomes 12 by 7.
 */
fun androidx.compose.ui.geometry.Size.toWebrtc() = Size(width.toInt(), height.toInt())
