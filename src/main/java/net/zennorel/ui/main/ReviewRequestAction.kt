/*
 * When the activity holds review info, launches the review flow with it; the success and failure
 * listeners are empty.
 */
package net.zennorel.ui.main

class ReviewRequestAction(
    private val activity: MainActivity
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        activity.reviewInfo?.let { reviewInfo ->
            activity.reviewManager.launchReviewFlow(activity, reviewInfo)
                .addOnSuccessListener { }
                .addOnFailureListener { }
        }
    }
}
