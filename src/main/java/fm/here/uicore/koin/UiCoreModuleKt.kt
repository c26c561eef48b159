/*
 * Registers UI-layer singletons with Koin: image loaders, a size interceptor, an activity tracker
 * and a toaster, on top of the included base and Circuit modules. One base Coil loader is built
 * with logging, the shared OkHttp client without its HTTP cache, a size-limited disk cache,
 * decoders and crossfade. The avatar, picker, UI and UI video loaders are copied from it with
 * newBuilder, and each one swaps in its own disk cache directory and size from Config.
 */
package fm.here.uicore.koin

import android.content.Context
import android.os.Build
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.VideoFrameDecoder
import coil.disk.DiskCache
import fm.here.base.koin.BaseModule
import fm.here.design.media.ImageLoaders
import fm.here.design.media.CoilNoopVideoDecoder
import fm.here.uicore.circuit.CircuitModule
import fm.here.uicore.coil.CoilMaxSizeInterceptor
import fm.here.uicore.coil.CoilTimberLogger
import fm.here.uicore.config.Config
import fm.here.uicore.toast.Toaster
import fm.here.uicore.util.ActivityTracker
import okhttp3.OkHttpClient
import org.koin.dsl.module

val UiCoreModule = module {
  includes(BaseModule, CircuitModule)

  single { CoilMaxSizeInterceptor() }

  // Caching is left to Coil's disk cache: the OkHttp copy has no cache, and response cache headers
  // are ignored. Sizes convert megabytes to bytes as a Long, so 50 megs gives 52,428,800 bytes.
  single<ImageLoaders> {
    val ctx = this.get<Context>()
    val c = this.get<Config>()
    ctx.run {
      val baseBuilder = ImageLoader.Builder(this)
        .logger(CoilTimberLogger)
        .okHttpClient(
          get<OkHttpClient>()
            .newBuilder()
            .cache(null)
            .build()
        )
        .respectCacheHeaders(false)
        .diskCache(
          DiskCache.Builder()
            .directory(cacheDir.resolve(c.caching.imageCacheDir))
            .maxSizeBytes(c.caching.imageCacheMegs * 1024 * 1024L)
            .build()
        )
        .components {
          add(get<CoilMaxSizeInterceptor>())
          // API 28 and later decode animated images with the platform ImageDecoder, while older
          // versions fall back to the GIF decoder.
          add(if (Build.VERSION.SDK_INT >= 28) ImageDecoderDecoder.Factory() else GifDecoder.Factory())
          add(VideoFrameDecoder.Factory())
        }
        .crossfade(true) // Add crossfade as default
        .build()

      object : ImageLoaders {
        // baseBuilder already holds a built ImageLoader, which serves as the default loader
        // unchanged.
        override val default = baseBuilder

        override val avatar = baseBuilder.newBuilder()
          .diskCache {
            DiskCache.Builder()
              .directory(
                this@single.get<Context>().cacheDir
                  .resolve(c.caching.avatarImageCacheDir)
              )
              .maxSizeBytes(c.caching.avatarImageCacheMegs * 1024 * 1024L)
              .build()
          }
          .build()

        override val picker = baseBuilder.newBuilder()
          .diskCache {
            DiskCache.Builder()
              .directory(
                this@single.get<Context>().cacheDir
                  .resolve(c.caching.pickerImageCacheDir)
              )
              .maxSizeBytes(c.caching.pickerImageCacheMegs * 1024 * 1024L)
              .build()
          }
          .build()

        override val ui = baseBuilder.newBuilder()
          .diskCache {
            DiskCache.Builder()
              .directory(
                this@single.get<Context>().cacheDir.resolve(c.caching.uiImageCacheDir)
              )
              .maxSizeBytes(c.caching.uiImageCacheMegs * 1024 * 1024L)
              .build()
          }
          .build()

        override val uiVideo = baseBuilder.newBuilder()
          .diskCache {
            // Uses the same size as the UI cache but a separate directory, the UI directory name
            // with a _video suffix, so the two caches do not mix.
            DiskCache.Builder()
              .directory(
                this@single.get<Context>().cacheDir.resolve(c.caching.uiImageCacheDir + "_video")
              )
              .maxSizeBytes(c.caching.uiImageCacheMegs * 1024 * 1024L)
              .build()
          }
          .components {
            add(CoilNoopVideoDecoder)
          }
          .build()
      }
    }
  }

  // createdAtStart makes Koin create the tracker as soon as the module starts, rather than on
  // first injection.
  single<ActivityTracker>(createdAtStart = true) {
    ActivityTracker(get(), coroutineScope = get())
  }

  single { Toaster(context = get()) }
}
