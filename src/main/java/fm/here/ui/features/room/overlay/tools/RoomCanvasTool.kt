/*
 * Models which tool is active on the room canvas as a parcelable sealed type, so it can be saved
 * and restored.
 */
package fm.here.ui.features.room.overlay.tools

import android.os.Parcelable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import fm.here.core.features.room.data.RoomEvent
import fm.here.core.parceler.ColorParceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith

sealed interface RoomCanvasTool : Parcelable {
	@Parcelize
	data object Reactions : RoomCanvasTool {
		override val requiresCanvasGestures: Boolean get() = false
	}

	@Parcelize
	data class HeadHand(val type: RoomEvent.HandPosition.HandType? = null) : RoomCanvasTool {
		/**
		 * Gestures are captured only once a hand type is chosen. The default null captures none.
		 */
		override val requiresCanvasGestures: Boolean get() = type != null
	}
	@Parcelize
	data class Draw(val color: @WriteWith<ColorParceler> Color = Color.Unspecified) : RoomCanvasTool {
		override val requiresCanvasGestures: Boolean get() = color.isSpecified
	}

	val requiresCanvasGestures: Boolean
}
