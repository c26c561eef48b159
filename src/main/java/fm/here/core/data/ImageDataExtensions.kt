/*
 * Converts image data between the API model and the core model in both directions, mapping each
 * URL field through its own converter.
 */
package fm.here.core.data

import fm.here.api.data.ImageData as ApiImageData

/**
 * A missing processing flag from the API reads as false, and null URLs stay null.
 */
fun ApiImageData.toCore(): ImageData =
    ImageData(
        isProcessing = isProcessing ?: false,
        original = original?.toCore(),
        thumbnail = thumbnail?.toCore()
    )

fun ImageData.toApi(): ApiImageData =
    ApiImageData(
        isProcessing = isProcessing,
        original = original?.toApi(),
        thumbnail = thumbnail?.toApi()
    )
