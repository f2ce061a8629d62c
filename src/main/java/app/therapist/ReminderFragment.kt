/*
 * Shows a list of therapists from TherapistViewModel, sends the clicked therapist's uuid back to
 * the caller as a fragment result, and reports to the view model which rows have stayed mostly on
 * screen. onViewCreated sets up the adapter and the LiveData observers. onStart and onStop attach
 * the scroll listener and start or stop the delayed visibility check on a main-thread handler. New
 * data, and the list coming to rest after a scroll, each post the check to run 500 ms later.
 * Reaching the bottom of the list asks the view model for more items. onStart reads
 * recyclerTherapists, so onViewCreated must have set it first.
 */
package app.therapist

import extensions.viewModelFactory
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import app.util.SpaceItemDecoration
import extensions.dpToPx
import net.zennorel.R
import kotlin.math.min
import therapist.Therapist

class ReminderFragment : BaseFragment() {
    companion object Factory {
        const val DEFAULT_POSITION = 0

        /**
         * The chosen therapist's uuid comes back as a fragment result under requestKey.
         */
        fun create(requestKey: String) = ReminderFragment().apply { arguments = bundleOf("ARG_REQUEST_KEY" to requestKey) }
    }
    override fun getToolbar(): Toolbar = requireView().findViewById(R.id.toolbar)
    override fun getBackgroundColorRes(): Int = R.color.white_FAFAFA
    override fun shouldShowBottomNav() = false

    private val viewModel by viewModels<TherapistViewModel> { viewModelFactory() }

    private lateinit var recyclerTherapists: RecyclerView
    /**
     * Posts to the main looper, so the visibility check reads view geometry on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val visibilityChecker = VisibleItemTracker()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_reminder, container, false)

    override fun onStart() {
        super.onStart()
        // The listener exists only between onStart and onStop, so scrolling can reschedule checks
        // only while the fragment is started.
        recyclerTherapists.addOnScrollListener(scrollListener)
        visibilityChecker.isPaused = false
        // isPaused is cleared before posting; otherwise run() would return at once and report
        // nothing.
        handler.postDelayed(visibilityChecker, 500)
    }

    override fun onStop() {
        visibilityChecker.isPaused = true
        // removeCallbacks drops checks already queued, and isPaused makes any check posted later
        // return without reporting.
        handler.removeCallbacks(visibilityChecker)
        // This removes every scroll listener on the list, not just scrollListener.
        recyclerTherapists.clearOnScrollListeners()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = TherapistAdapter(object: TherapistAdapter.TherapistCallback {
            override fun onTherapistSelected(therapistUuid: String, selected: Boolean, fromList: Boolean) = navigator.showChoose(therapistUuid, selected, fromList)
            override fun onTherapistClicked(therapist: Therapist) {
                // The !! throws unless the fragment was built through create, which is what puts
                // ARG_REQUEST_KEY in the arguments.
                setFragmentResult(requireArguments().getString("ARG_REQUEST_KEY")!!, bundleOf("KEY_UUID" to therapist.uuid))
                parentFragmentManager.popBackStack()
            }
        }, fullWidth = true)

        recyclerTherapists = view.findViewById<RecyclerView>(R.id.recyclerView). apply {
            setHasFixedSize(true)
            this.adapter = adapter
            layoutManager = LinearLayoutManager(requireContext())
            // The 8 dp gap is converted to pixels before SpaceItemDecoration gets it.
            val space = 8.dpToPx
            addItemDecoration(SpaceItemDecoration(space))
        }

        viewModel.therapistsLiveData.observe(viewLifecycleOwner) { (therapists, selected)  ->
            adapter.selected = selected
            adapter.therapists.clear()
            adapter.therapists.addAll(therapists)
            // The whole list is redrawn, so visible positions may have changed and a new check is
            // posted. Checks already queued are not removed, so several may run.
            adapter.notifyDataSetChanged()
            handler.postDelayed(visibilityChecker, 500)
        }
        viewModel.errorLiveData.observe(viewLifecycleOwner) { event ->
            event.handle { if (it != null) Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        }
        val progressBar = view.findViewById<View>(R.id.progress)
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { event -> event.handle { progressBar.isVisible = it } }
    }

    private val scrollListener = object: RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                // IDLE runs a check 500 ms after scrolling stops. DRAGGING cancels any pending
                // check, so nothing is reported while the user drags. SETTLING leaves a pending
                // check in place.
                RecyclerView.SCROLL_STATE_IDLE -> handler.postDelayed(visibilityChecker, 500)
                RecyclerView.SCROLL_STATE_DRAGGING -> handler.removeCallbacks(visibilityChecker)
                RecyclerView.SCROLL_STATE_SETTLING -> {}
            }
        }
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // canScrollVertically(1) is false at the bottom, so loadMore may run on every
            // onScrolled callback while the list rests there.
            if (!recyclerView.canScrollVertically(1)) {
                viewModel.loadMore()
            }
        }
    }

    // Reports the items that are at least 80% visible, together with those seen on the previous pass.
    inner class VisibleItemTracker : Runnable {
        /**
         * Positions that passed the threshold on the previous run; each report merges them in,
         * then they are replaced.
         */
        val visibleItems = mutableSetOf<Int>()
        var isPaused = false

        override fun run() {
            if (isPaused) return
            // Below RESUMED nothing is reported, and visibleItems is kept for the next run.
            if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                val layoutManager = recyclerTherapists.layoutManager as LinearLayoutManager
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                val recyclerRect = Rect()
                val childRect = Rect()
                recyclerTherapists.getGlobalVisibleRect(recyclerRect)

                val partiallyVisible = mutableSetOf<Int>()
                // With an empty list both positions are NO_POSITION, so partiallyVisible stays
                // empty.
                if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION) {
                    for (i in first..last) {
                        val child = layoutManager.findViewByPosition(i) ?: continue
                        // A zero height would divide by zero. getGlobalVisibleRect returns false
                        // when no part of the child is on screen.
                        if (child.height > 0 && child.getGlobalVisibleRect(childRect)) {
                            // Example: child height 200, child top 880, list bottom 1000 gives 120
                            // / 200 = 0.6, which is below 80%, so the row is not counted. A row
                            // fully inside takes the other branch, and min caps it at 1.
                            val coverage = if (childRect.bottom >= recyclerRect.bottom) {
                                min((recyclerRect.bottom - childRect.top).toFloat() / child.height, 1f)
                            } else {
                                min((childRect.bottom - recyclerRect.top).toFloat() / child.height, 1f)
                            }

                            if (coverage * 100 >= 80f) partiallyVisible.add(i)
                        }
                    }
                }
                // Example: previous {3, 4} and current {4, 5} report {3, 4, 5}.
                val fullRange = partiallyVisible + visibleItems
                viewModel.profileViewed(fullRange)
                visibleItems.clear()
                visibleItems.addAll(partiallyVisible)
            }
        }
    }
}
