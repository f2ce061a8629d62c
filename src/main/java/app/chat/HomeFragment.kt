/*
 * Shows the chat list screen and keeps it in sync with a shared ChatListViewModel. onViewCreated
 * wires the add button, the list adapter's click callbacks, a paging scroll listener and observers
 * for chats, errors, loading and the applied coupon. onStart runs after those observers exist; it
 * drops a hidden coupon and either loads chats from the first page or refreshes those already
 * loaded. Paging state (currentPage, noMoreChats, isLoading, visiblePages) lives in the view model
 * and is changed both by onStart and by the scroll listener.
 */
package app.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.profile.therapists.TherapistListFragment
import app.ui.base.BaseFragment
import app.util.Event
import com.aitsuki.swipe.SwipeMenuRecyclerView
import extensions.dpToPx
import extensions.viewModelFactory
import extensions.showConfirmation
import kotlin.math.ceil
import kotlinx.coroutines.launch
import net.zennorel.R
import net.zennorel.ui.coupons.CouponView

class HomeFragment : BaseFragment() {

    override fun getBackgroundColorRes(): Int {
        return R.color.white
    }

    override fun shouldShowBottomNav(): Boolean {
        return true
    }

    /**
     * Created lazily on first access and kept across configuration changes; getChatViewModel
     * returns this same instance.
     */
    private val viewModel: ChatListViewModel by viewModels {
        viewModelFactory()
    }

    /**
     * Assigned in onViewCreated before the visibleChats observer is registered, so the observer
     * never reads it uninitialized.
     */
    private lateinit var adapter: ItemAdapter

    companion object {
        const val DEFAULT_VALUE = 0
    }

    fun getChatViewModel() : ChatListViewModel = viewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chats, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Remove applied coupon if it is hidden
        with(getChatViewModel()) {

            val currentCoupon = appliedCoupon.value

            currentCoupon?.let { coupon ->

                if (setCouponVisibilityUseCase.isHidden(coupon)) {
                    // Clearing the value makes the appliedCoupon observer hide the coupon view.
                    appliedCoupon.value = null
                }
            }

            when {
                // Visible chats are null, reload chats
                visibleChats.value == null -> {
                    // Resets paging so getChats starts again from the first page.
                    currentPage = 0
                    noMoreChats = false
                    getChats()
                }
                // Chats already loaded, refresh them
                !isLoading -> {
                    // Set before launching so that a repeated onStart skips the refresh while this
                    // flag stays true.
                    isLoading = true
                    loadingState.value = Event(true)
                    viewModelScope.launch { updateChats() }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val anchorView = view.findViewById<View>(R.id.addMoreButton)
        // The add button switches the bottom navigation to the therapist list.
        anchorView.setOnClickListener { bottomNavHelper.select(TherapistListFragment::class) }

        // RecyclerView Adapter
        adapter = ItemAdapter().apply {
            // requireArguments throws if the fragment was created without an arguments bundle.
            onItemClick = { chat ->
                val dreamMode = requireArguments().getBoolean("ARG_FROM_DREAM")
                navigator().showChat(chat.uuid, dreamMode)
            }
            // The confirmed delete runs in viewModelScope, so it is tied to the view model rather
            // than to this view.
            onExpandClick = { chat ->
                showConfirmation(
                    this@HomeFragment,
                    getString(R.string.delete),
                    getString(R.string.delete_content),
                    {
                        with(getChatViewModel()) {
                            viewModelScope.launch { DeleteChatCoroutine(chat.uuid) }
                        }
                    },
                    true, getString(R.string.mute),
                )
            }
            onMuteClick = { chat ->
                with(getChatViewModel()) {
                    viewModelScope.launch { ToggleChatMuteCoroutine(chat) }
                }
            }
        }

        with(view.findViewById<SwipeMenuRecyclerView>(R.id.chatRecyclerView)) {
            setHasFixedSize(true) // Improves performance when item sizes are consistent
            adapter = this@HomeFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
            // scrollListener is a property initialized when the fragment is constructed, so it
            // already exists here even though it is declared lower down.
            addOnScrollListener(scrollListener)
        }

        val textChatsEmpty = view.findViewById<View>(R.id.textChatsEmpty)
        val layout = view as ConstraintLayout
        val constraintSet = ConstraintSet()

        // Handle single error messages
        viewModel.errorMessage.observe(viewLifecycleOwner) { event ->
            event.handle { message ->
                showConfirmation(this, message)
            }
        }

        // Handle chats updates
        viewModel.visibleChats.observe(viewLifecycleOwner) { visibleChats ->

            // Update RecyclerView using DiffUtil
            with(adapter) {
                // oldList is the same list object as items, so the diff must be calculated before
                // items is cleared.
                val oldList = items
                // The copies have isHighlighted forced to false, so no highlight state reaches the
                // adapter.
                val newList = visibleChats.map { it.copy(isHighlighted = false) }
                val diffCallback = ItemDiffCallback(newList, oldList)
                val diffResult = DiffUtil.calculateDiff(diffCallback)
                items.clear()
                items.addAll(newList)
                // Sends only the inserts, removals, moves and changes found by the diff to the
                // adapter, not a full reload.
                diffResult.dispatchUpdatesTo(AdapterListUpdateCallback(this))
            }

            // textChatsEmpty visibility and reposition
            val isEmpty = visibleChats.isEmpty()
            textChatsEmpty.visibility = when (isEmpty) { true -> View.VISIBLE ; else -> View.GONE }
            // Cloned from the current layout on every update, so each change starts from the
            // constraints already applied.
            constraintSet.clone(layout)
            if (isEmpty) {
                // With no chats, the add button's top is pinned 16dp below the empty text;
                // otherwise that top constraint is removed.
                constraintSet.connect(anchorView.id, ConstraintSet.TOP, textChatsEmpty.id, ConstraintSet.BOTTOM, 16.dpToPx)
            } else {
                constraintSet.clear(anchorView.id, ConstraintSet.TOP)
            }
            constraintSet.applyTo(layout)
        }

        // Handle loading view
        viewModel.loadingState.observe(viewLifecycleOwner) { event ->
            event.handle { isLoading ->
                view.findViewById<View>(R.id.loading).visibility = when (isLoading) { true -> View.VISIBLE ; else -> View.GONE }
            }
        }

        // Coupon view
        val couponView = view.findViewById<CouponView>(R.id.couponView).apply {

            // Hide coupon on closed listener
            onClosed = {
                with(getChatViewModel()) {
                    // Hiding through the use case lets a later onStart see the coupon as hidden;
                    // setting the value to null then hides the view through the observer.
                    appliedCoupon.value?.let { coupon ->
                        setCouponVisibilityUseCase.hide(coupon)
                    }
                    appliedCoupon.value = null
                }
            }
        }

        // Hide coupon on coupon expired
        couponView.onExpired = {
            with(getChatViewModel()) {
                // Expiry is handled the same way as closing: mark the coupon hidden, then clear
                // it.
                appliedCoupon.value?.let { coupon ->
                    setCouponVisibilityUseCase.hide(coupon)
                }
                appliedCoupon.value = null
            }
        }

        // Handle CouponView visibility and binding
        viewModel.appliedCoupon.observe(viewLifecycleOwner) { coupon ->

            when (coupon) {
                // A null coupon hides the view; any other value rebinds it and makes it visible.
                null -> couponView.visibility = View.GONE
                else -> {

                    couponView.apply {
                        // Bind coupon using CouponView binding
                        bind(coupon, true)
                        // Show the CouponView
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }


    // RecyclerView ScrollListener
    private val scrollListener = object : RecyclerView.OnScrollListener() {

        // Load more items on RecyclerView reached bottom
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // canScrollVertically(1) is false only when the list cannot scroll further down. This
            // runs on every scroll event, so repeated events at the bottom repeat the checks
            // below.
            if (!recyclerView.canScrollVertically(1)) {
                with(getChatViewModel()) {
                    // Pages of 20, rounded up: 45 chats gives ceil(2.25) = 3. A visiblePages value
                    // of 3 still passes the check and becomes 4.
                    val pages = ceil(chats.size.toDouble() / 20).toInt()
                    if (visiblePages <= pages) {
                        ++visiblePages
                        updateVisibleChats()
                    }
                    // Fetching more is gated only by noMoreChats and does not depend on the
                    // visible-page check above.
                    if (!noMoreChats) {
                        getChats()
                    }
                }
            }
        }
    }
}
