package fm.here.api

import java.lang.reflect.Proxy
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

internal val testJson = Json { ignoreUnknownKeys = true }

/**
 * A Retrofit API interface whose suspend calls answer at once with [reply] (method name,
 * arguments without the continuation).
 */
internal inline fun <reified T : Any> fakeApi(noinline reply: (String, List<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        reply(method.name, args.orEmpty().toList().dropLast(1))
    } as T

/** A 2xx reply whose body is [json] decoded as the server's DTO. */
internal inline fun <reified T> ok(json: String): Response<T> = Response.success(testJson.decodeFromString<T>(json))

internal fun <T> status(code: Int, body: String = ""): Response<T> =
    Response.error(code, body.toResponseBody("application/json".toMediaType()))
