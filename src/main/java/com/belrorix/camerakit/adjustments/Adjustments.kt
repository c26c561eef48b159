package com.belrorix.camerakit.adjustments

/**
 * Apply [block] for an adjustment result if it is applied.
 */
fun <T : AdjustmentsComponent.Adjustment>
        /**
         * Because the receiver is Result<out T>, results for subtypes of T are accepted.
         */
        AdjustmentsComponent.Processor.Result<out T>.whenApplied(
    block: (applied: AdjustmentsComponent.Processor.Result.Applied<out T>) -> Unit
) =
    Adjustments.whenApplied(this) { applied -> block(applied) }
