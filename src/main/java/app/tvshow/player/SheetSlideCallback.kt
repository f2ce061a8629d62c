/*
 * Keeps the owner's episode list guideline in step with the bottom sheet. Both while sliding and
 * on each state change, it passes the sheet's height scaled by its slide offset.
 */
package app.tvshow.player

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import net.zennorel.ui.tvshows.EpisodeFragment
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class SheetSlideCallback(
        private val owner: EpisodeFragment,
        private val sheetDialog: BottomSheetDialog) :
        BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // For example, a 600 pixel sheet at offset 0.5 gives 300, with any fraction truncated
        // toward zero.
        owner.recyclerEpisodes.setEpisodesGuideline((bottomSheet.height * slideOffset).toInt())
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        owner.recyclerEpisodes.setEpisodesGuideline(
                (bottomSheet.height * sheetDialog.getBehavior().calculateSlideOffset()).toInt())
    }
}
