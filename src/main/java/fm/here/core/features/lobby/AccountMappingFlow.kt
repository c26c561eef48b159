/*
 * Maps each account manager state from upstream to its account, which may be null.
 */
package fm.here.core.features.lobby

import fm.here.core.features.auth.RevivedAccountManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun accountMapping(
    source: Flow<RevivedAccountManager.State>,
): Flow<RevivedAccountManager.Account?> =
    source.map { state ->
        state.account
    }
