package fm.here.ui.features.board.state

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.ScaleFactor
import fm.here.base.data.Angle
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.BpRect
import fm.here.ui.features.board.minus
import fm.here.ui.features.board.origin
import fm.here.ui.features.board.plus
import fm.here.ui.features.board.size
import fm.here.ui.features.room.canvas.VectorConverter

/**
 * Origin changes animate linearly over 50 ms, with no start delay.
 */
private val OriginAnimationSpec = tween<BpOffset>(50, 0, LinearEasing)

/**
 * Holds one board element while it is shown: the element as last received, and where it is drawn.
 * The drawn place follows the element, but can be moved ahead of it by local gestures and by
 * other members' live transforms; [smoothBounds] animates towards [bounds].
 */
@Stable
class BoardElementState<out T : BoardElement> internal constructor(element: T) : State<T> {
  private var current: BoardElement by mutableStateOf(element)

  @Suppress("UNCHECKED_CAST")
  val element: T get() = current as T

  /** The element, read as snapshot state. */
  override val value: T get() = element

  var origin: BpOffset by mutableStateOf(element.origin)
    private set

  var size: BpSize by mutableStateOf(element.size)
    private set

  var rotation: Angle by mutableStateOf(element.rotation)
    private set

  /** True while a local gesture transforms the element; updates from the board wait until it ends. */
  var isTransforming: Boolean by mutableStateOf(false)
    internal set

  private val animatedOrigin = Animatable(element.origin, BpOffset.VectorConverter)

  val bounds: BpRect get() = BpRect(origin, size)

  val smoothBounds: BpRect get() = BpRect(animatedOrigin.value, size)

  /** Takes a new version of the element; its place is taken too unless a gesture is running. */
  suspend fun updateElement(element: BoardElement) {
    current = element
    if (!isTransforming) {
      size = element.size
      rotation = element.rotation
      moveTo(element.origin, true)
    }
  }

  suspend fun moveTo(origin: BpOffset, animate: Boolean) {
    this.origin = origin
    if (animate) {
      animatedOrigin.animateTo(origin, OriginAnimationSpec)
    } else {
      animatedOrigin.snapTo(origin)
    }
  }

  suspend fun moveTo(bounds: BpRect, animate: Boolean) {
    size = bounds.size
    moveTo(bounds.origin, animate)
  }

  fun rotateTo(rotation: Angle) {
    this.rotation = rotation
  }

  /**
   * Pans by [panChange] and scales around [scaleAnchor]: the size by [scaleChange] and the distance
   * of the origin from the anchor by [complimentScaleChange].
   */
  suspend fun transformElement(
    panChange: BpOffset,
    scaleAnchor: BpOffset,
    complimentScaleChange: ScaleFactor,
    scaleChange: ScaleFactor,
    rotationChange: Angle,
    animate: Boolean,
    elementsState: BoardElementsState,
  ) {
    rotation = (rotation + rotationChange).normalize()
    transformPinned(panChange, scaleAnchor, complimentScaleChange, scaleChange, animate, elementsState)
  }

  /** Same as [transformElement] without the rotation, for elements pinned to a transformed one. */
  suspend fun transformPinned(
    panChange: BpOffset,
    scaleAnchor: BpOffset,
    complimentScaleChange: ScaleFactor,
    scaleChange: ScaleFactor,
    animate: Boolean,
    elementsState: BoardElementsState,
  ) {
    size = BpSize(
      (size.width.value * scaleChange.scaleX).bp,
      (size.height.value * scaleChange.scaleY).bp,
    )
    val fromAnchor = origin - scaleAnchor
    val newOrigin = scaleAnchor + BpOffset(
      (fromAnchor.x.value * complimentScaleChange.scaleX).bp,
      (fromAnchor.y.value * complimentScaleChange.scaleY).bp,
    ) + panChange
    moveTo(newOrigin, animate)
  }

  /** Moves an element pinned to another one along with it. */
  suspend fun movePinned(origin: BpOffset) = moveTo(origin, true)
}
