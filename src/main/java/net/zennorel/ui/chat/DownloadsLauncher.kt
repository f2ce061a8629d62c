/*
 * Opens the system Downloads list by starting an ACTION_VIEW_DOWNLOADS activity from the chat
 * fragment; the Unit argument is ignored.
 */
package net.zennorel.ui.chat

import android.app.DownloadManager
import android.content.Intent

class DownloadsLauncher(
    private val fragment: ChatFragment,
) : Function1<Unit, Unit> {

    override fun invoke(unit: Unit) {
        val intent: Intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
        with(fragment) {
            startActivity(intent)
        }
    }

}
