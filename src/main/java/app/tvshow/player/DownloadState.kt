package app.tvshow.player

import android.net.Uri

/** This is the download state of a [Uri] url of a given [name]. */
data class DownloadState(val uri: Uri, val name: String) : ShareState() {
    /** The episode screen's name for the file name. */
    val fileName get() = name
}
