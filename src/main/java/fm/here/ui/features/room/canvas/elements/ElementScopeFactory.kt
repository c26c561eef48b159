/*
 * Declares how element states become element scopes, plus a builder contract that registers one
 * factory per element class.
 */
package fm.here.ui.features.room.canvas.elements

import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.state.BoardElementState
import kotlin.reflect.KClass

/**
 * A factory to create [element scopes][ElementScope] instances based on the
 * [element state][BoardElementState].
 */
interface ElementScopeFactory {

  fun scopeFor(state: BoardElementState<*>): ElementScope

  interface BuilderScope {
    fun <E : BoardElement> KClass<E>.factory(
      factory: (BoardElementState<E>) -> ElementScope,
    )

  }

  companion object {
    /**
     * EMPTY has no registrations, so every state maps to a NotImplementedElementScope.
     */
    val EMPTY = object : ElementScopeFactory {
      override fun scopeFor(state: BoardElementState<*>): ElementScope {
        return NotImplementedElementScope(state)
      }
    }
  }
}
