@file:JvmName("ElementScopeKt")

package fm.here.ui.features.room.canvas.elements

/**
 * Maps specific [element states][BoardElementState] to [ElementScope] instances using [BuilderScope.factory].
 */
fun ElementScopeFactory(block: ElementScopeFactory.BuilderScope.() -> Unit): ElementScopeFactory {
  val builderScope = BuilderScopeImpl()
  // Registrations must happen inside block, before build creates the factory.
  builderScope.block()
  return builderScope.build()
}
