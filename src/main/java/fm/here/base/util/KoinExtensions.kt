package fm.here.base.util

import kotlin.DeepRecursiveFunction
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

/** Looks up a T qualified by the given type, falling back to its superclasses in turn. */
inline fun <reified T : Any> Scope.getQualifiedBySuperTypeOrNull(
    type: KClass<*>,
    noinline parameters: () -> ParametersHolder
): T? {
    // DeepRecursiveFunction keeps long superclass chains off the call stack.
    val finder = DeepRecursiveFunction<Class<*>, T?> {
        // Returns null once no class up the chain, through Object, has a binding.
        getOrNull<T>(T::class, TypeQualifier(it.kotlin), parameters)
            ?: it.superclass?.let { superclass -> callRecursive(superclass) }
    }
    return finder(type.java)
}
