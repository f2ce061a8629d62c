package app.profile.therapists

/**
 * Replaces the adapter item at the given position and notifies the adapter, so that only that row
 * rebinds.
 */
class TherapistAdapterItemUpdater(private val fragment: ChooseTherapistFragment) :
    (Pair<Int, TherapistListItem>) -> Unit {
    override fun invoke(p1: Pair<Int, TherapistListItem>) {
        val (pos, item) = p1
        val adapter = fragment.adapter
        adapter.items[pos] = item
        adapter.notifyItemChanged(pos)
    }
}
