/*
 * Shows the user's occupied slots from SessionsViewModel in a list, reloading them on every
 * onStart and whenever the reload view is tapped. Tapping a row's cancel button opens a
 * confirmation dialog whose positive action passes that slot to viewModel.booking. Observers tied
 * to the view lifecycle switch between the list and an empty message, show errors in a dialog, and
 * toggle the loading indicator and the reload view.
 */
package app.booking.sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.booking.OccupiedSlot
import app.ui.base.BaseFragment
import extensions.showDialog
import extensions.viewModelFactory
import net.zennorel.R

class StatsFragment: BaseFragment() {

    override fun getBackgroundColorRes(): Int = R.color.slotStats
    override fun shouldShowBottomNav(): Boolean = true

    private val viewModel by viewModels<SessionsViewModel>(factoryProducer = { viewModelFactory() })
    private lateinit var adapter: TimeSlotAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_menu_sessions, container, false)

    override fun onStart() {
        super.onStart()
        // Runs on each start, including a return from the background, so the list is fetched again
        // every time the fragment starts.
        viewModel.getSessions()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = TimeSlotAdapter().apply {
            onSlotClick = { occupiedSlot ->
                showDialog(
                    getString(R.string.home_booking_slot),
                    getString(R.string.cancel_message),
                    {
                        // Reached only from the dialog's positive action, with the slot captured
                        // when the cancel button was tapped.
                        viewModel.booking(occupiedSlot)
                    },
                    true,
                    getString(R.string.common_guidelines)
                )

            }
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.apply {
            setHasFixedSize(true)
            // Qualified because inside apply the bare name resolves to RecyclerView.adapter.
            adapter = this@StatsFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            message.handle { msg ->
                showDialog(msg)
            }
        }
        val emptyView = view.findViewById<TextView>(R.id.empty_message)

        viewModel.sessions.observe(viewLifecycleOwner) {
            // An empty result only swaps visibility: the adapter keeps its last rows, hidden
            // behind the empty message.
            with(it.isNotEmpty()) {
                if (this) {
                    adapter.slots = it as MutableList<OccupiedSlot>
                    adapter.notifyDataSetChanged()
                    recyclerView.visibility = View.VISIBLE
                    emptyView.visibility = View.GONE
                } else {
                    recyclerView.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                }
            }
        }
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            isLoading.handle {
                view.findViewById<View>(R.id.slots_loading).visibility = if (it) View.VISIBLE else View.GONE
            }
        }

        val buttonReload = view.findViewById<View>(R.id.reload_message)
        buttonReload.setOnClickListener { viewModel.getSessions() }
        viewModel.isCancelling.observe(viewLifecycleOwner) { isLoading ->
            isLoading.handle {
                // The reload view's visibility follows isCancelling, not the load state shown by
                // isLoading.
                buttonReload.visibility = if (it) View.VISIBLE else View.GONE
            }
        }

    }

}
