/*
 * Keeps the session's available lenses for the configured group in a state flow and maps them to
 * app Lens values for observers. Applying a lens looks up the session's own lens object by id and
 * waits for the processor's result.
 */
package fm.here.media.snap

import com.belrorix.camerakit.Session
import com.belrorix.camerakit.lenses.LensesComponent
import com.belrorix.camerakit.lenses.apply
import com.belrorix.camerakit.lenses.clear
import com.belrorix.camerakit.lenses.whenHasSome

import fm.here.base.coroutines.mapState
import fm.here.media.config.Config
import fm.here.media.snap.data.Lens
import fm.here.media.snap.data.toLens

import kotlin.coroutines.resume

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine

class SnapLensRepositoryImpl(
    private val cameraKitSession: Session,
    private val config: Config,
) : SnapLensRepository {
    private var lenses: MutableStateFlow<List<LensesComponent.Lens>> = MutableStateFlow(emptyList())

    /**
     * The subscription starts at construction and runs until close. Only non-empty results replace
     * the list, so an empty result keeps the previous lenses.
     */
    private val lensesUpdates = cameraKitSession.lenses.repository.observe(
        LensesComponent.Repository.QueryCriteria.Available(config.snapLensGroupId),
    ) { result ->
        result.whenHasSome {
            lenses.value = it
        }
    }

    override fun observeLenses(): StateFlow<List<Lens>> =
        lenses.mapState { lensesList ->
            lensesList.map { it.toLens(config) }
        }

    override suspend fun applyLens(lens: Lens): Boolean = suspendCancellableCoroutine { continuation ->
        val currentLens = lenses.value.find { it.id == lens.id }

        if (currentLens != null) {
            cameraKitSession.lenses.processor.apply(currentLens, continuation::resume)
        } else {
            // An id missing from the current list reports false without touching the processor.
            continuation.resume(false)
        }
    }

    override fun removeLenses() {
        cameraKitSession.lenses.processor.clear()
    }

    fun close() {
        lensesUpdates.close()
    }
}
