/*
 * Composable lookup that resolves a ViewModel of type T through Koin from this Scope and stores it
 * in the current LocalViewModelStoreOwner's ViewModelStore.
 */
package fm.here.uicore.util

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import org.koin.androidx.compose.defaultExtras
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@Composable
inline fun <reified T : ViewModel> Scope.getViewModel(
    qualifier: Qualifier? = null,
    noinline parameters: (() -> ParametersHolder)? = null
): T {
    // Throws IllegalStateException when composed with no owner in the composition.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }

    // The key is always null, so keying is left to resolveViewModel.
    val key: String? = null

    // Qualifier and lazy parameters pass straight through, and the extras come from the same owner
    // whose store holds the instance.
    val resolvedViewModel = resolveViewModel(
        vmClass = T::class,
        viewModelStore = viewModelStoreOwner.viewModelStore,
        key = key,
        extras = defaultExtras(viewModelStoreOwner),
        qualifier = qualifier,
        scope = this,
        parameters = parameters
    )

    return resolvedViewModel as T
}
