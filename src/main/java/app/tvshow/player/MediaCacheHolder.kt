package app.tvshow.player

import android.content.Context
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

class MediaCacheHolder {
    companion object {
        /**
         * Volatile so a value written on one thread is seen by the others.
         */
        @JvmField
        @Volatile
        var cacheDataSource: Cache? = null

        /**
         * One cache per process, in the app's cache folder; SimpleCache locks its folder, so a
         * second instance over it would throw.
         */
        @JvmStatic
        fun getDataFactory(context: Context): Cache = cacheDataSource ?: synchronized(this) {
            cacheDataSource ?: SimpleCache(File(context.cacheDir, "media"), NoOpCacheEvictor(), StandaloneDatabaseProvider(context))
                .also { cacheDataSource = it }
        }
    }
}
