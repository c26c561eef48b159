package fm.here.uicore.coil

import coil.intercept.Interceptor
import coil.request.ImageResult

/**
 * An interceptor that throws [CoilMaxSizeException] if the image which results from an image load request exceeds the
 * maximum size.
 */
public class CoilMaxSizeInterceptor : Interceptor {
    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        val result = chain.proceed(chain.request)
        // A result without a drawable passes through unchecked.
        val drawable = result.drawable ?: return result

        // Either side over 5000 px fails the whole load; a 5000x5000 image still passes.
        if (drawable.intrinsicWidth > MAX_WIDTH || drawable.intrinsicHeight > MAX_HEIGHT) {
            throw CoilMaxSizeException("Image is too large: ${drawable.intrinsicWidth}x${drawable.intrinsicHeight}")
        }

        return result
    }

    public companion object {
        private const val MAX_WIDTH = 5000
        private const val MAX_HEIGHT = 5000
    }
}
