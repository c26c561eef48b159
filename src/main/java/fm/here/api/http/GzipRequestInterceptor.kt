/*
 * Compresses request bodies with gzip as they are written. Requests with no body, and requests
 * that already carry a Content-Encoding header, pass through unchanged.
 */
package fm.here.api.http

import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.gzip

class GzipRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // Skipping requests that already carry any Content-Encoding avoids compressing a body
        // twice or labelling it wrongly.
        if (originalRequest.body == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest)
        }

        val compressedRequest = originalRequest.newBuilder()
            .header("Content-Encoding", "gzip")
            .method(originalRequest.method, gzip(originalRequest.body!!))
            .build()

        return chain.proceed(compressedRequest)
    }

    private fun gzip(body: RequestBody): RequestBody =
        object : RequestBody() {
            override fun contentType() = body.contentType()

            // The compressed size is not known in advance.
            override fun contentLength() = -1L

            override fun writeTo(sink: BufferedSink) {
                // Closing the buffered gzip sink through use flushes the deflater and writes the
                // gzip trailer, so the body is complete when writeTo returns.
                sink.gzip().buffer().use(body::writeTo)
            }
        }
}
