// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
package com.belrorix.camerakit.lenses

import com.belrorix.camerakit.common.Consumer
import java.io.Closeable
import java.io.IOException

interface LensesComponent : Closeable {
    val repository: Repository
    val processor: Processor

    data class Lens(val id: String, val groupId: String, val name: String?) {

        interface LaunchData {
            object Empty : LaunchData

            interface Builder {
                fun build(): LaunchData
            }

            companion object
        }
    }

    interface Repository {
        @Throws(IOException::class)
        fun get(queryCriteria: QueryCriteria, onResult: Consumer<Result>)

        /** Delivers the current result, then every change, until the returned handle is closed. */
        fun observe(queryCriteria: QueryCriteria, onResult: Consumer<Result>): Closeable

        sealed class QueryCriteria {
            /** The lenses of the group [groupId] that can be applied. */
            data class Available(val groupId: String) : QueryCriteria()
        }

        sealed class Result {
            data class Some(val lenses: List<Lens>) : Result()
            data object None : Result()
        }
    }

    interface Processor {
        fun apply(lens: Lens, launchData: Lens.LaunchData, callback: Consumer<Boolean>)
        fun clear(callback: Consumer<Boolean>)
        fun observe(onEvent: Consumer<Event>): Closeable

        sealed class Event {
            data class Applied(val lens: Lens) : Event()
            data class FirstFrameProcessed(val lens: Lens) : Event()
            data object Idle : Event()
        }

        class Configuration
    }

    interface Prefetcher {
        fun run(lenses: List<Lens>, callback: Consumer<Boolean>): Closeable
        fun observe(lens: Lens, onStatus: Consumer<Status>): Closeable

        enum class Status { UNLOADED, LOADING, LOADED }
    }

    interface Carousel {
        fun activate(lens: Lens?, callback: Consumer<Boolean>)
        fun deactivate(callback: Consumer<Boolean>)
        fun observe(callback: Consumer<Event>): Closeable

        sealed class Event {
            sealed class Activated : Event() {
                data class WithLens(val lens: Lens) : Activated()
                data object Idle : Activated()
            }

            data object Deactivated : Event()
        }

        /**
         * Holds no settings in this stub, and its item options hold none either. The SDK's
         * carousel configuration carries settings such as which lens groups the carousel shows.
         */
        class Configuration {
            val itemOptions = ItemOptions()
            fun configureEachItem(withOptions: Consumer<ItemOptions>) = withOptions.accept(itemOptions)
        }

        class ItemOptions
    }

    interface Hints {
        class Configuration
    }

    interface LoadingOverlay {
        class Configuration
    }

    interface MediaPicker {
        class Configuration
    }

    interface Cache {
        class Configuration
    }

    interface RemoteApiService {
        class Request(val id: String, val endpointId: String, val body: ByteArray)

        class Response(val request: Request, val status: Status, val metadata: Map<String, String>, val body: ByteArray) {
            enum class Status {
                SUCCESS, REDIRECTED, BAD_REQUEST, ACCESS_DENIED, NOT_FOUND, TIMEOUT, REQUEST_TOO_LARGE,
                INTERNAL_SERVICE_ERROR, CANCELLED,
            }
        }
    }

    /** Collects the configuration blocks of a session's lenses; the stand-in has no lens UI that reads them. */
    class Builder internal constructor() {
        internal val carousel = Carousel.Configuration()
        internal val hints = Hints.Configuration()
        internal val loadingOverlay = LoadingOverlay.Configuration()
        internal val mediaPicker = MediaPicker.Configuration()
        internal val cache = Cache.Configuration()
        internal val processor = Processor.Configuration()

        fun configureCarousel(withConfiguration: Consumer<Carousel.Configuration>) = apply { withConfiguration.accept(carousel) }
        fun configureHints(withConfiguration: Consumer<Hints.Configuration>) = apply { withConfiguration.accept(hints) }
        fun configureLoadingOverlay(withConfiguration: Consumer<LoadingOverlay.Configuration>) =
            apply { withConfiguration.accept(loadingOverlay) }
        fun configureMediaPicker(withConfiguration: Consumer<MediaPicker.Configuration>) =
            apply { withConfiguration.accept(mediaPicker) }
        fun configureCache(withConfiguration: Consumer<Cache.Configuration>) = apply { withConfiguration.accept(cache) }
        fun configureProcessor(withConfiguration: Consumer<Processor.Configuration>) =
            apply { withConfiguration.accept(processor) }
    }
}
