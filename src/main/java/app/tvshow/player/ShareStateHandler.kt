/*
 * Acts on share states for a TvShowFragment. A DownloadState is saved under its name, and a
 * ShareFileState is turned into a content uri and offered to other apps as video.
 */
package app.tvshow.player

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import app.helpers.download
import app.helpers.share

// handles share state
class ShareStateHandler constructor(val host: TvShowFragment) : (ShareState) -> Unit {

    override fun invoke(state: ShareState) {
        when (state) {
            is DownloadState -> {
                val uri = state.uri
                // From Android Q on, the write-storage permission is not checked. Below Q, a
                // missing grant launches the permission request instead of downloading.
                if (host.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri.download(
                        host,
                        state.name
                    )
                } else {
                    host.mediaLauncher.launch(
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    )
                }
            }
            is ShareFileState -> {
                val file = state.file
                // The file must lie under a path configured for this provider authority, otherwise
                // getUriForFile throws IllegalArgumentException.
                val uri: Uri = FileProvider.getUriForFile(
                    host.requireContext(),
                    "net.zennorel.app.fileprovider",
                    file
                )
                uri.share(
                    host,
                    "video/*"
                )
            }
        }
    }
}
