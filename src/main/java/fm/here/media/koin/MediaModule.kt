/*
 * Combines the segmentation and snap Koin modules into one module to load.
 */
package fm.here.media.koin

import fm.here.media.segmentation.koin.SegmentationModule
import fm.here.media.snap.koin.SnapModule
import org.koin.dsl.module

public val MediaModule = module {
    includes(SegmentationModule, SnapModule)
}
