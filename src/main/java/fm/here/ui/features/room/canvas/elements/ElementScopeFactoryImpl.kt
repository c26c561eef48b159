/*
 * Looks up a scope factory by the exact runtime class of the state's element, and falls back to
 * NotImplementedElementScope when none is registered.
 */
package fm.here.ui.features.room.canvas.elements

import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.state.BoardElementState
import kotlin.reflect.KClass

internal class ElementScopeFactoryImpl(
  val factories: Map<KClass<out BoardElement>, (BoardElementState<*>) -> ElementScope>,
) : ElementScopeFactory {

  override fun scopeFor(state: BoardElementState<*>): ElementScope {
    return factories[state.element::class]?.invoke(state) ?: NotImplementedElementScope(state)
  }

}
