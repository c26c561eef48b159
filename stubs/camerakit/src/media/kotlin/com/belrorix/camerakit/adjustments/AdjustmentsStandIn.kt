// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
// It names the tree's AdjustmentsComponent, so modules/media compiles it with the tree's
// com/belrorix/camerakit files rather than stub-camerakit.
package com.belrorix.camerakit.adjustments

import com.belrorix.camerakit.common.Consumer

object Adjustments {
    /** Runs [block] only when [result] is an applied adjustment. */
    @JvmStatic
    fun <T : AdjustmentsComponent.Adjustment> whenApplied(
        result: AdjustmentsComponent.Processor.Result<out T>,
        block: Consumer<AdjustmentsComponent.Processor.Result.Applied<out T>>,
    ) {
        if (result is AdjustmentsComponent.Processor.Result.Applied<out T>) block.accept(result)
    }
}
