/*
 * Lists available lenses, applies one by id and clears any applied lens.
 */
package fm.here.media.snap

import fm.here.media.snap.data.Lens

import kotlinx.coroutines.flow.StateFlow

interface SnapLensRepository {

    fun observeLenses(): StateFlow<List<Lens>>

    suspend fun applyLens(lens: Lens): Boolean

    fun removeLenses()
}
