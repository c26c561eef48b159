/*
 * Web view that drops real touches and accepts only taps injected by performTap, which queues each
 * synthesized event in consumableMotionEvents before dispatching it. Its layout width is capped at
 * MaxWebViewResolution with the aspect ratio kept, and scaleX/scaleY stretch it back, so tap
 * coordinates are divided by that scale.
 */
package fm.here.ui.features.room.canvas.state

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import kotlinx.datetime.Instant
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.milliseconds

// Largest width the web view renders at; bigger sizes are scaled up from this resolution.
private const val MaxWebViewResolution = 1280f

@SuppressLint("ViewConstructor")
class HereWebView(context: Context) : WebView(context) {

    // We need to keep track of motion events that we sent to the web view
    private val consumableMotionEvents = mutableListOf<MotionEvent>()

    /**
     * remove also takes the event out of the queue, so each queued event is dispatched once.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only events synthesized by performTap are dispatched.
        return if (consumableMotionEvents.remove(ev)) super.dispatchTouchEvent(ev) else false
    }

    fun performTap(position: Offset, tapInstant: Instant) {
        val scaledPositionX = position.x / scaleX
        val scaledPositionY = position.y / scaleY
        // The down event is dated 100 ms before tapInstant and the up event at tapInstant, a 100
        // ms press.
        val actionStartMs = tapInstant.minus(100.milliseconds).toEpochMilliseconds()
        val actionEndMs = tapInstant.toEpochMilliseconds()

        // dispatchTouchEvent takes the event out of the list before recycle runs, so the list
        // holds no recycled events.
        MotionEvent.obtain(
            actionStartMs,
            actionStartMs,
            MotionEvent.ACTION_DOWN,
            scaledPositionX,
            scaledPositionY,
            0
        ).also(consumableMotionEvents::add)
            .also(::dispatchTouchEvent)
            .recycle()

        MotionEvent.obtain(
            actionStartMs,
            actionEndMs,
            MotionEvent.ACTION_UP,
            scaledPositionX,
            scaledPositionY,
            0
        ).also(consumableMotionEvents::add)
            .also(::dispatchTouchEvent)
            .recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        if (w == 0 || h == 0) return super.onSizeChanged(w, h, ow, oh)

        val aspectRatio = w.toFloat() / h.toFloat()
        // Example: 2560×1440 gives aspect 1.78, rendered size 1280×720 and scale 2 on both axes;
        // widths up to 1280 keep scale 1.
        val (newWidth, newHeight) = if (w > MaxWebViewResolution) {
            MaxWebViewResolution to (MaxWebViewResolution / aspectRatio)
        } else w.toFloat() to h.toFloat()
        val (newWidthRounded, newHeightRounded) = newWidth.roundToInt() to newHeight.roundToInt()

        super.onSizeChanged(newWidthRounded, newHeightRounded, ow, oh)
        this.pivotX = 0f
        this.pivotY = 0f
        this.scaleX = w.toFloat() / newWidth
        this.scaleY = h.toFloat() / newHeight
    }
}
