/*
 * Resolves Koin's root scope by its fixed id from a Scope, a KoinApplication, the global context
 * or a top-level property.
 */
package fm.here.base.koin

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

private val ROOT_SCOPE_ID = named("_root_")

fun Scope.getRootScope() = getScope(ROOT_SCOPE_ID.value)
fun KoinApplication.getRootScope() = koin.getRootScope()
fun getRootScope() = GlobalContext.get().getRootScope()
private fun Koin.getRootScope() = getScope(ROOT_SCOPE_ID.value)
/**
 * JvmName keeps the getter's JVM name from clashing with the top-level getRootScope() function.
 */
val rootScope: Scope @JvmName("rootScope") get() = getRootScope()
