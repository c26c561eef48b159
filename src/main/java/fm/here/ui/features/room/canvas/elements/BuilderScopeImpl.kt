/*
 * Collects element scope factories keyed by element KClass and snapshots them into an
 * ElementScopeFactoryImpl.
 */
package fm.here.ui.features.room.canvas.elements

import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.state.BoardElementState
import kotlin.reflect.KClass

internal class BuilderScopeImpl : ElementScopeFactory.BuilderScope {
    val factories =
        mutableMapOf<KClass<out BoardElement>, (BoardElementState<*>) -> ElementScope>()

    @Suppress("UNCHECKED_CAST")
    override fun <E : BoardElement> KClass<E>.factory(factory: (BoardElementState<E>) -> ElementScope) {
        // Registering the same class again replaces the earlier factory; the cast erases the
        // element type, so the key must match the state's element type.
        factories[this] = factory as (BoardElementState<*>) -> ElementScope
    }

    /**
     * toMap copies the map, so later registrations do not affect an already built factory.
     */
    fun build(): ElementScopeFactory = ElementScopeFactoryImpl(factories.toMap())
}
