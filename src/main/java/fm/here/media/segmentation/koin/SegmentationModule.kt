/*
 * Registers the segmentation implementations with Koin: one shared image background remover that
 * runs its work on the default dispatcher, and a live remover built anew for every request.
 */
package fm.here.media.segmentation.koin

import fm.here.media.segmentation.ImageBackgroundRemoval
import fm.here.media.segmentation.ImageBackgroundRemovalImpl
import fm.here.media.segmentation.LiveBackgroundRemoval
import fm.here.media.segmentation.LiveBackgroundRemovalImpl

import kotlinx.coroutines.Dispatchers

import org.koin.dsl.bind
import org.koin.dsl.module

val SegmentationModule = module {
    single {
        ImageBackgroundRemovalImpl(
            context = get(),
            defaultDispatcher = Dispatchers.Default,
        )
    } bind ImageBackgroundRemoval::class

    // Callers must pass width and height as parameters, for example parametersOf(640, 480).
    factory<LiveBackgroundRemoval> { (width: Int, height: Int) ->
        LiveBackgroundRemovalImpl(
            context = get(),
            width = width,
            height = height,
        )
    }
}
