/*
 * Builds a Koin module that supplies a progressive media source factory whose reads go through an
 * on-disk cache. The source factory reads through a CacheDataSource factory, which serves data
 * held in a SimpleCache and fetches misses upstream. The cache is put together from a directory
 * under the app cache dir, an LRU evictor sized from Config, and a database provider; each is a
 * single, so all consumers share one cache.
 */
package fm.here.media.koin

import android.content.Context
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheEvictor
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import fm.here.media.config.Config
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module
import java.io.File

val ExoPlayerModule = module {
    single<ProgressiveMediaSource.Factory> {
        ProgressiveMediaSource.Factory(get<DataSource.Factory>())
    }
    single<DataSource.Factory> {
        // Cache misses go to a DefaultDataSource factory built from the Koin-provided Context.
        CacheDataSource.Factory()
            .setCache(get())
            .setUpstreamDataSourceFactory(DefaultDataSource.Factory(get()))
    }
    // The cache directory is qualified by the SimpleCache type
    single<Cache> { SimpleCache(get<File>(TypeQualifier(SimpleCache::class)), get(), get<DatabaseProvider>()) }
    single<File>(TypeQualifier(SimpleCache::class)) { File(get<Context>().cacheDir, get<Config>().videoCacheDir) }
    // Megabytes count as 1,000,000 bytes, so 500 gives 500,000,000; the Long literal keeps the
    // product in Long.
    single<CacheEvictor> { LeastRecentlyUsedCacheEvictor(get<Config>().videoCacheMegs * 1000000L) }
    single<DatabaseProvider> { StandaloneDatabaseProvider(get()) }
}
