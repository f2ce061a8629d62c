/*
 * Posts the stored chat id to chatOpenEvent, but only for the therapist the view model is
 * tracking.
 */
package app.home

import app.tasks.BundleHelpers

class TherapistUuidCallback(private val fragment: HomeFragment) :
    Function1<String, Unit> {
    override fun invoke(therapistUuid: String) {
        val homeFragment = fragment
        val analysisViewModel: HomeViewModel = homeFragment.analysisViewModel
        val chatId = analysisViewModel.chatId
        // For example, with therapistUuid "a" and chatId "c", input "a" posts "c". Any other uuid,
        // or a null chatId, posts nothing.
        if (therapistUuid != analysisViewModel.therapistUuid || chatId == null) {
            return
        }
        BundleHelpers.post(chatId, analysisViewModel.chatOpenEvent)
    }
}
