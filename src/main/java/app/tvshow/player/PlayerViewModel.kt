/*
 * Owns one ExoPlayer and publishes it through playerLiveData, which holds null whenever no player
 * exists. setPlaybackUrl decides whether to keep, stop or rebuild playback. preparePlayer creates
 * or reuses the player and applies the saved url, position, repeat, volume and play state.
 * releasePlayer saves that position and state before freeing the player, so a later preparePlayer
 * resumes where playback stopped. Listeners are kept in playerListeners so they can be attached to
 * each new player.
 */
package app.tvshow.player

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.AndroidViewModel
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource

class PlayerViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the application context, which lives as long as the process, not an activity.
     */
    @SuppressLint("StaticFieldLeak")
    private val context: Context = application.applicationContext
    // LiveData
    val playerLiveData = MutableLiveData<ExoPlayer?>()
    // Trigger controls
    var repeatEnabled = true
    var playWhenReady = false
    var currentWindow = 0
    var playbackPosition = 0L
    var currentUrl: String? = null
    /**
     * Starts as true, so a new player is prepared at volume 0 until toggleMute flips it.
     */
    var muted = true

    // Listeners
    private val playerListeners = mutableSetOf<Player.Listener>()

    init {
        lazy {
            val builder = DefaultLoadControl.Builder()
            builder.setBufferDurationsMs(4_000, 36_000_000, 3_000, 4_000)
            val memoryManager = context.getSystemService("activity") as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            memoryManager.getMemoryInfo(memoryInfo)
            val targetBufferBytes = (memoryInfo.totalMem / 20).toInt()
            builder.setTargetBufferBytes(targetBufferBytes)
            // buffer for max 1 minute
            builder.setBackBuffer(60_000, true)
            builder.build()
        }
        lazy {
            val dataSourceFactory = MediaCacheHolder.getDataFactory(context)
            val factory = CacheDataSource.Factory()
            factory.setCache(dataSourceFactory)
            factory.setUpstreamDataSourceFactory(
                    DefaultHttpDataSource.Factory().setUserAgent("ExampleApp")
                                                )
            factory.setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            ProgressiveMediaSource.Factory(factory)
        }
    }

    override fun onCleared() {
        playerLiveData.value?.release()
        playerLiveData.setValue(null)
    }

    fun removePlayerListener(listener: Player.Listener) {
        playerListeners.remove(listener)
        playerLiveData.value?.removeListener(listener)
    }

    fun addPlayerListener(listener: Player.Listener) {
        playerListeners.add(listener)
        // Every stored listener, not only the new one, is registered on the current player.
        playerLiveData.value?.let { player ->
            playerListeners.forEach { player.addListener(it) }
        }
    }

    fun setMaxVideoSize(width: Int, height: Int) {
        playerLiveData.value?.let {
            it.trackSelectionParameters = it.trackSelectionParameters.buildUpon().setMaxVideoSize(width, height).build()
        }
    }

    fun setPlaybackUrl(url: String?) {
        // Same url with a live player: nothing to do. Same url without a player, for example after
        // releasePlayer: falls through and prepares again from the saved position. A different
        // url: the old player is stopped and the position reset to 0, so the new media starts at
        // its beginning.
        val reuse = currentUrl == url
        if (reuse) {
            if (playerLiveData.value != null) {
                return
            }
        } else {
            currentUrl = null
            playerLiveData.value?.let { player ->
                playbackPosition = 0L
                currentWindow = 0
                player.stop()
            }
        }

        currentUrl = url
        repeatEnabled = true

        // A null url stops playback but keeps the player object, which preparePlayer would reuse
        // later.
        if (url == null) {
            currentUrl = null
            playerLiveData.value?.let { player ->
                playbackPosition = 0L
                currentWindow = 0
                player.stop()
            }
            return
        }

        preparePlayer()
    }

    fun preparePlayer() {
        currentUrl?.let { url ->
            val player = playerLiveData.value ?: ExoPlayer.Builder(context).build()
            playerListeners.forEach { listener ->
                player.addListener(listener)
            }
            player.setMediaItem(
                                         MediaItem.fromUri(url)
                                      )
            player.setRepeatMode(if (repeatEnabled) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF)
            player.setVolume(if (muted) 0F else 1F)
            // Seeks to the saved item and offset. For example, after releasePlayer saved index 0
            // at 42_000 ms, this resumes at 42 s; after a url change it starts at 0.
            player.seekTo(currentWindow, playbackPosition)
            player.prepare()
            player.setPlayWhenReady(playWhenReady)

            playerLiveData.setValue(player)
        }
    }

    fun releasePlayer() {
        playerLiveData.value?.let { player ->
            playbackPosition = player.currentPosition
            currentWindow = player.currentMediaItemIndex
            playWhenReady = player.playWhenReady
            playerListeners.forEach { player.removeListener(it) }
            player.stop()
            player.release()
        }
        playerLiveData.setValue(null)
    }

    val isMuted: Boolean
        get() = muted

    /**
     * Back to the state of a fresh view model: no url, start position, paused and muted.
     */
    fun resetPlayerState() {
        // The stopped player stays published in playerLiveData; only its state is reset.
        playerLiveData.value?.stop()
        currentUrl = null
        playbackPosition = 0L
        currentWindow = 0
        playWhenReady = false
        muted = true
        playerLiveData.value?.setVolume(0F)
    }

    fun toggleMute(): Boolean {
        muted = !muted
        playerLiveData.value?.let {
            it.setVolume(if (muted) 0F else 1F)
        }
        return muted
    }
}
