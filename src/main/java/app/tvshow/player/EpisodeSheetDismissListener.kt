/*
 * When the sheet is dismissed, it unregisters the slide callback from the sheet's behavior and
 * passes 0 to the episode list's guideline, so the list stops following a closed sheet.
 */
package app.tvshow.player

import android.content.DialogInterface
import com.google.android.material.bottomsheet.BottomSheetDialog
import net.zennorel.ui.tvshows.EpisodeFragment

internal class EpisodeSheetDismissListener(
        private val sheetDialog: BottomSheetDialog,
        private val callback: SheetSlideCallback,
        private val owner: EpisodeFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        sheetDialog.getBehavior().removeBottomSheetCallback(callback)
        owner.recyclerEpisodes.setEpisodesGuideline(0)
    }
}
