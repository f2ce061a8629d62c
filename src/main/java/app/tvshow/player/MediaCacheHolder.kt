package app.tvshow.player

import androidx.media3.datasource.cache.c_2

class MediaCacheHolder {
    companion object {
        /**
         * Volatile so a value written on one thread is seen by the others.
         */
        @JvmField
        @Volatile
        var cacheDataSource: c_2? = null
    }
}
