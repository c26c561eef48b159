/*
 * Fetches vibes from VibesService and returns an immutable list of core Vibe objects, or the
 * service's failure after logging it.
 */
package fm.here.core.features.vibes

import fm.here.api.features.vibes.VibesService
import fm.here.core.data.toImmutableList
import kotlinx.collections.immutable.PersistentList
import timber.log.Timber

class VibesRepository(
    private val vibesService: VibesService
) {
    /**
     * onFailure only logs, so a failed Result reaches the caller unchanged.
     */
    suspend fun fetch(): Result<PersistentList<Vibe>> {
        return vibesService.fetch()
            .map { response ->
                response.vibes.map { it.toCore() }.toImmutableList()
            }
            .onFailure {
                log.w(it, "Failed to fetch vibes")
                log.e("Failed to fetch vibes ${it.message}")
            }
    }

    companion object {
        /**
         * Declared as a getter so that Timber.tag is called again for each log call.
         */
        private val log: Timber.Tree get() = Timber.tag("VibesRepo")
    }
}
