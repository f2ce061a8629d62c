/*
 * Shows a vertical list of therapist rows, each holding its own horizontal list, under category
 * tabs, with a coupon banner and a language picker sheet. onCreate reads the arguments, configures
 * the fragment-scoped view model and builds the adapter with scroll states restored from the saved
 * bundle; onViewCreated then wires the list, the tabs and every LiveData observer. Scroll-idle
 * events, list refreshes and onStart all post VisibleItemsUpdater with a 500 ms delay. It finds
 * rows and inner items at least 80% on screen and sends the changes to the view model. onStop
 * pauses that tracking and cancels the socket job that onStart launches.
 */
package app.profile.therapists

import android.graphics.Rect
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import kotlin.math.min
import kotlinx.coroutines.launch
import app.model.Language
import ui.main.MainViewModel
import therapist.Therapist
import net.zennorel.R
import net.zennorel.ui.coupons.CouponView
import app.image.PictureLayerListener as SvgSoftwareLayerSetter
import utils.doNotDragHandle
import extensions.dpToPx
import extensions.viewModelFactory

class TherapistListFragment : BaseFragment() {
    /**
     * Fragment-scoped and built through viewModelFactory, so it lives as long as this fragment
     * instance and outlives view recreation.
     */
    val viewModel: ChooseTherapistViewModel by viewModels { viewModelFactory() }
    /**
     * Shared with the host activity; its eventLiveData events are dispatched to MainEventHandler.
     */
    private val sharedViewModel: MainViewModel by activityViewModels()
    /**
     * Built in onCreate, before any view exists, so the same adapter and its scroll states are
     * reattached each time the view is recreated.
     */
    lateinit var adapter: NavigationHolder
    lateinit var recyclerTherapists: RecyclerView
    /**
     * Main-thread handler used only to post and cancel visibleItemsUpdater; removeCallbacks drops
     * any run still waiting out its 500 ms delay.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set in onTabSelected; used to reselect the same position when categories are re-emitted and
     * saved under CURRENT_TAB.
     */
    private var selectedTab: TabLayout.Tab? = null
    private val visibleItemsUpdater = VisibleItemsUpdater()
    /**
     * Category id from ARG_CATEGORY, used to pick the initial tab only when no tab is selected and
     * none was saved.
     */
    private var category: String? = null

    /**
     * Lazy because requireContext needs an attached fragment; it becomes the background of
     * whichever tab is selected.
     */
    private val placeholderDrawable by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.therapist_category_placeholder)
    }

    /**
     * Assigned in onCreate, so it exists before the categories observer loads tab icons through
     * it.
     */
    private lateinit var requestBuilder: RequestBuilder<PictureDrawable>

    /**
     * Collects the therapists (and the items of horizontal rows) that are at least 80% visible
     * and reports the ones whose visibility changed since the previous run.
     */
    inner class VisibleItemsUpdater : Runnable {
        // Set in onStop and cleared in onStart so that a run already queued on the handler returns
        // without doing anything.
        var isPaused = false
        // Maps an outer adapter position to the inner positions seen at least 80% in the previous
        // run; replaced wholesale at the end of each run.
        val lastVisibleItems = mutableMapOf<Int, Set<Int>>()

        override fun run() {
            if (isPaused) return
            // A run posted while the view is merely started or already stopped is skipped rather
            // than rescheduled.
            if (!viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
            val layoutManager = recyclerTherapists.layoutManager as LinearLayoutManager
            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

            val recyclerViewRect = Rect()
            val viewRect = Rect()
            recyclerTherapists.getGlobalVisibleRect(recyclerViewRect)
            val currentMap = mutableMapOf<Int, Set<Int>>()
            // Either bound is NO_POSITION when nothing is laid out, in which case currentMap stays
            // empty and every row counts as gone.
            firstVisibleItem.takeIf { it != RecyclerView.NO_POSITION }?.also {
                lastVisibleItem.takeIf { it != RecyclerView.NO_POSITION }?.also {
                    (firstVisibleItem..lastVisibleItem).forEach { position ->
                        layoutManager.findViewByPosition(position)?.also { itemView ->
                            if (itemView.height > 0 && itemView.getGlobalVisibleRect(viewRect)) {
                                // When the row reaches or passes the list's bottom edge the share
                                // is measured from its top down to that edge, otherwise from the
                                // list's top edge down to its bottom. For example, a 200 px row
                                // with visible top 880 and list bottom 1000 gives 120 / 200 = 0.6,
                                // which is 60%.
                                val percent = if (viewRect.bottom >= recyclerViewRect.bottom) {
                                    min((recyclerViewRect.bottom - viewRect.top).toFloat() / itemView.height, 1f)
                                } else {
                                    min((viewRect.bottom - recyclerViewRect.top).toFloat() / itemView.height, 1f)
                                }
                                val percentage = percent * 100f
                                // Leaves only this position's lambda, so a row under 80% is left
                                // out of currentMap entirely.
                                if (percentage < 80f) return@also
                                // Stays empty when the holder is not a NavigationHolder.Holder or
                                // none of its inner items qualify, but the row is still recorded
                                // below.
                                val currentList = mutableSetOf<Int>()
                                (recyclerTherapists.findViewHolderForLayoutPosition(position) as? NavigationHolder.Holder)?.also { holder ->
                                    val horizontalLayoutManager = holder.layoutManager() as LinearLayoutManager
                                    // These shadow the outer bounds and refer to the row's own
                                    // horizontal list only.
                                    val firstVisibleItem = horizontalLayoutManager.findFirstVisibleItemPosition()
                                    val lastVisibleItem = horizontalLayoutManager.findLastVisibleItemPosition()
                                    firstVisibleItem.takeIf { it != RecyclerView.NO_POSITION }?.also {
                                        lastVisibleItem.takeIf { it != RecyclerView.NO_POSITION }?.also {
                                            val localRecyclerViewRect = Rect()
                                            val localViewRect = Rect()
                                            holder.recycler().getGlobalVisibleRect(localRecyclerViewRect)
                                            (firstVisibleItem..lastVisibleItem).forEach { innerPosition ->
                                                horizontalLayoutManager.findViewByPosition(innerPosition)?.also { innerView ->
                                                    if (innerView.width > 0 && innerView.getGlobalVisibleRect(localViewRect)) {
                                                        // Same rule along the horizontal axis: an item 300
                                                        // px wide with visible left 900 against a list right
                                                        // edge of 1080 gives 180 / 300 = 0.6 and is skipped.
                                                        val localPercent = if (localViewRect.right >= localRecyclerViewRect.right) {
                                                            min((localRecyclerViewRect.right - localViewRect.left).toFloat() / innerView.width, 1f)
                                                        } else {
                                                            min((localViewRect.right - localRecyclerViewRect.left).toFloat() / innerView.width, 1f)
                                                        }
                                                        val percentage = localPercent * 100f
                                                        if (percentage < 80f) return@also
                                                        currentList.add(innerPosition)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Recorded for every row that passed the 80% test, even when its
                                // set is empty.
                                currentMap[position] = currentList
                            }
                        }
                    }
                }
            }
            // Only new rows, or rows whose visible items changed, are reported.
            val eventMap = mutableMapOf<Int, Set<Int>>()
            // For example, last {3: {0, 1}} and current {3: {1, 2}, 4: {0}} yield 4 → {0} as new
            // and 3 → {0, 1, 2}, the union of old and new. Unchanged rows are dropped, and rows
            // that scrolled away produce no entry.
            currentMap.forEach {
                val list = lastVisibleItems[it.key]
                if (!lastVisibleItems.keys.contains(it.key)) {
                    eventMap[it.key] = it.value
                    return@forEach
                }
                val localList = list ?: emptySet()
                if (localList == it.value) return@forEach
                val union = it.value + localList
                eventMap[it.key] = union
            }
            // Called on every run, including when eventMap is empty.
            viewModel.logDisplayTherapists(eventMap)
            lastVisibleItems.clear()
            // The current snapshot becomes the baseline for the next comparison.
            lastVisibleItems.putAll(currentMap)
        }
    }

    override fun getBackgroundColorRes(): Int = R.color.purchases_sheet_background

    /**
     * Idle schedules a tracking run after 500 ms and dragging cancels a pending one; settling
     * leaves any pending run in place. Registered in onStart and removed in onStop.
     */
    private val scrollStateListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> handler.postDelayed(visibleItemsUpdater, 500L)
                RecyclerView.SCROLL_STATE_DRAGGING -> handler.removeCallbacks(visibleItemsUpdater)
            }
        }
    }

    /**
     * Comes from ARG_BOTTOM_NAV when present, otherwise from the view model asynchronously; read
     * by shouldShowBottomNav.
     */
    var bottomNavVisible = false

    private suspend fun checkBottomNavigation() {
        bottomNavVisible = viewModel.isBottomNavigationEnabled()
    }

    /**
     * Asks the adapter to rebind every holder in the current visible range; positions without a
     * holder are skipped by mapNotNull.
     */
    private fun rebindVisibleHolders() {
        val positionRange = (recyclerTherapists.layoutManager as LinearLayoutManager).let { stackedLayoutManager ->
            stackedLayoutManager.findFirstVisibleItemPosition()..stackedLayoutManager.findLastVisibleItemPosition()
        }
        positionRange.mapNotNull {
            recyclerTherapists.findViewHolderForLayoutPosition(it)
        }.forEach {
            adapter.rebind(it)
        }
    }

    override fun shouldShowBottomNav(): Boolean = bottomNavVisible

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragmentTag = TherapistListFragment::class.java.simpleName
        // Results are keyed by this class's simple name, and the bundle must carry KEY_UUID, since
        // the !! throws when it is absent.
        setFragmentResultListener(fragmentTag) { requestKey, bundle ->
            if (fragmentTag == requestKey) {
                viewModel.onTherapistSelected(bundle.getString(KEY_UUID)!!)
            }
        }

        // Image requests decode to PictureDrawable and cross-fade in over 300 ms; used for the
        // category tab icons.
        requestBuilder = Glide.with(this)
            .`as`(PictureDrawable::class.java)
            .transition(
                DrawableTransitionOptions()
                    .crossFade(300)
            )
            .listener(SvgSoftwareLayerSetter())

        with(requireArguments()) {
            // containsKey separates an explicit false from no value at all, which newInstance
            // produces when showBottomMenu is null.
            if (containsKey(ARG_BOTTOM_NAV)) {
                bottomNavVisible = getBoolean(ARG_BOTTOM_NAV, false)
            } else {
                lifecycleScope.launch {
                    checkBottomNavigation()
                }
            }
            // valueOf throws IllegalArgumentException for a name that is not a ChatMode constant.
            val mode = getString(ARG_MODE)?.let { mode ->
                ChatMode.valueOf(mode)
            }
            category = getString(ARG_CATEGORY)
            with(viewModel) {
                mode?.let { this.mode = it }
                // Categories load only when the view model has none yet, so a recreated fragment
                // keeps the list it already had.
                if (categories.value == null) loadCategories()
            }

            // Keys and values come back as two arrays paired by index, as written in
            // onSaveInstanceState; a values array shorter than keys would throw here.
            val keys = savedInstanceState?.getIntArray(SCROLL_STATE_KEYS) ?: intArrayOf()
            val values = savedInstanceState?.getParcelableArray(SCROLL_STATE_VALUES) ?: emptyArray<Parcelable>()
            val scrollPositions = mutableMapOf<Int, Parcelable>().also {
                keys.forEachIndexed { index, i ->
                    it[i] = values[index]
                }
            }
            // Inner-list scroll states drive the same 500 ms scheduling as the outer
            // scrollStateListener, so horizontal scrolling also triggers tracking.
            adapter = NavigationHolder(scrollPositions, object : NavigationHolder.TherapistListener {
                override fun onTherapistClicked(therapist: Therapist) {
                    viewModel.onTherapistSelected(therapist.uuid)
                }

                override fun onScrollStateChanged(state: Int) {
                    when (state) {
                        RecyclerView.SCROLL_STATE_IDLE -> handler.postDelayed(visibleItemsUpdater, 500L)
                        RecyclerView.SCROLL_STATE_DRAGGING -> handler.removeCallbacks(visibleItemsUpdater)
                    }
                }

                override fun onLoadRequested() {
                    navigator.load(this@TherapistListFragment)
                }

                override fun onLoadMore() {
                    viewModel.loadTherapists()
                }

                override fun onTherapistAction(therapistUuid: String, purchase: Boolean, charge: Boolean) {
                    navigator.postItems(therapistUuid, purchase, charge)
                }

                override fun onItemShown(position: Int) {
                    rebindVisibleHolders()
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.therapist_select_fragment, container, false)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        selectedTab?.also {
            outState.putInt(CURRENT_TAB, it.position)
        }
        // Split into parallel arrays because the bundle stores the keys as an IntArray and the
        // Parcelable values separately; onCreate pairs them back by index.
        val saveData = adapter.scrollStates
        outState.putIntArray(
            SCROLL_STATE_KEYS,
            saveData.keys.toIntArray()
        )
        outState.putParcelableArray(
            SCROLL_STATE_VALUES,
            saveData.values.toTypedArray()
        )
    }

    override fun onStart() {
        super.onStart()
        // Safe to add on each start, because onStop clears all scroll listeners.
        recyclerTherapists.addOnScrollListener(scrollStateListener)
        visibleItemsUpdater.isPaused = false
        // First tracking pass, 500 ms after the fragment starts.
        handler.postDelayed(visibleItemsUpdater, 500L)
        with(viewModel) {
            coupon.value?.also {
                // An expired coupon is cleared before the coupon observer can show it again.
                if (couponUseCase.isExpired(it)) {
                    this.coupon.value = null
                }
            }
            // Launched in viewModelScope, which outlives onStop, so the job is kept and cancelled
            // explicitly in onStop.
            socketJob = viewModelScope.launch {
                observeSocket()
            }
        }
    }

    override fun onStop() {
        // Rebinds first, then pauses tracking, drops the queued run and listeners, and finally
        // cancels the socket job.
        rebindVisibleHolders()
        visibleItemsUpdater.isPaused = true
        handler.removeCallbacks(visibleItemsUpdater)
        // Removes every scroll listener on the list, not only scrollStateListener.
        recyclerTherapists.clearOnScrollListeners()
        viewModel.socketJob?.cancel()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerTherapists = view.findViewById(R.id.recycler_therapists)
        recyclerTherapists.setHasFixedSize(true)
        recyclerTherapists.adapter = adapter
        recyclerTherapists.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        val spacing = dpToPx(16)
        val itemDecorator = SpacingItemDecoration(spacing)
        recyclerTherapists.addItemDecoration(itemDecorator)

        sharedViewModel.eventLiveData.observe(viewLifecycleOwner, Observer { event ->
            event.handle(MainEventHandler(this))
        })

        // A clearState payload drops the saved horizontal scroll states, and the items are
        // replaced wholesale. Tracking is then rescheduled because the rows changed without any
        // scroll event.
        viewModel.listData.observe(viewLifecycleOwner, Observer {
            it.run {
                adapter.also {
                    if (clearState) it.scrollStates.clear()
                    it.paymentRequired = paymentRequired
                }.also {
                    val therapists = this.therapists
                    it.items.run {
                        clear()
                        addAll(therapists)
                    }
                }.also {
                    it.isLastPage = isLastPage
                }.also {
                    it.notifyDataSetChanged()
                }
            }
            handler.postDelayed(visibleItemsUpdater, 500L)
        })

        viewModel.pendingSelection.observe(viewLifecycleOwner, Observer { event ->
            event.handle(PendingSelectionHandler(this))
        })

        viewModel.selectedName.observe(viewLifecycleOwner, Observer { event ->
            event.handle(SelectedNameHandler(this))
        })

        viewModel.navigation.observe(viewLifecycleOwner, Observer { event ->
            event.handle(NavigationHandler(this))
        })

        viewModel.actionEvent.observe(viewLifecycleOwner, Observer { event ->
            event.handle(ActionEventHandler(this))
        })

        val tabLayout = view.findViewById<TabLayout>(R.id.tabs)
        // Tabs are rebuilt on every emission and added unselected, so building them fires no
        // onTabSelected. Selection then goes to the previous tab position, then the saved
        // CURRENT_TAB, then the category argument, else the first tab.
        viewModel.categories.observe(viewLifecycleOwner, Observer { list ->
            tabLayout.removeAllTabs()
            list.forEach { item ->
                val tab = tabLayout.newTab()
                tab.tag = item.id
                tab.setCustomView(R.layout.questionnaire_category_template)
                tab.customView?.findViewById<TextView>(R.id.caption)?.text = item.title
                tab.customView?.findViewById<ImageView>(R.id.image)?.also { imageView ->
                    requestBuilder.load(Uri.parse(item.iconUrl)).into(imageView)
                }
                tabLayout.addTab(tab, false)
            }
            when {
                selectedTab != null -> tabLayout.getTabAt(selectedTab!!.position)?.select()
                savedInstanceState?.containsKey(CURRENT_TAB) == true -> {
                    tabLayout.getTabAt(savedInstanceState.getInt(CURRENT_TAB, 0))?.select()
                }

                else -> {
                    with(viewModel) {
                        val category = this@TherapistListFragment.category
                        // The match is looked up in categoryList but indexed in the emitted list.
                        // It is selected at once and again in a post, after the messages already
                        // queued on the main thread have run.
                        categoryList.categories.find {
                            it.id == category
                        }?.also {
                            val index = list.indexOf(it)
                            tabLayout.getTabAt(index)?.select()
                            tabLayout.post {
                                tabLayout.getTabAt(index)?.select()
                            }
                        } ?: tabLayout.getTabAt(0)?.select()
                    }
                }
            }
        })

        viewModel.messageEvent.observe(viewLifecycleOwner, Observer { event ->
            event.handle(MessageEventHandler(view))
        })

        viewModel.screenEvent.observe(viewLifecycleOwner, Observer { event ->
            event.handle(ScreenEventHandler(this))
        })

        // Closing and expiring both dismiss the coupon through couponUseCase and null it, and the
        // coupon observer then hides the view.
        val couponView = view.findViewById<CouponView>(R.id.coupon_view)
        with(couponView) {
            onClosed = {
                with(viewModel) {
                    coupon.value?.also { coupon ->
                        couponUseCase.dismiss(coupon)
                    }
                    this.coupon.value = null
                }
            }
            onExpired = {
                with(viewModel) {
                    coupon.value?.also { coupon ->
                        couponUseCase.dismiss(coupon)
                    }
                    this.coupon.value = null
                }
            }
        }
        viewModel.coupon.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                couponView.visibility = View.GONE
            } else {
                couponView.bind(it, true)
                couponView.visibility = View.VISIBLE
            }
        })

        viewModel.resultEvent.observe(viewLifecycleOwner, Observer { event ->
            event.handle(ResultEventHandler(this))
        })

        // Registered after the observers, but LiveData delivers only once the view is started, so
        // this listener is in place before the first category emission selects a tab.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.background = placeholderDrawable
                selectedTab = tab
                // The tab tag holds the category id, set when the tab was built.
                viewModel.selectCategory(tab.tag.toString())
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.background = null
            }
        })

        val backButton = view.findViewById<View>(R.id.back_button)
        with(backButton) {
            setOnClickListener {
                viewModel.onBackButtonClicked()
            }
        }
        viewModel.backButtonEvent.observe(viewLifecycleOwner, Observer { event ->
            event.handle(BackButtonEventHandler(backButton))
        })

        val buttonLanguages = view.findViewById<View>(R.id.button_languages)
        with(buttonLanguages) {
            setOnClickListener {
                viewModel.onLanguagesClicked()
            }
        }
        // Button visibility follows viewModel.languages, while any non-empty emission opens the
        // picker.
        viewModel.languagesToShow.observe(viewLifecycleOwner, Observer { languages ->
            buttonLanguages.visibility = if (viewModel.languages.isNotEmpty()) View.VISIBLE else View.GONE
            if (languages.isNotEmpty()) {
                showLanguagePicker(languages)
            }
        })
    }

    /**
     * Builds a bottom sheet whose confirm button stays enabled only while at least one language is
     * selected; confirming passes the selection to the view model and closes the sheet.
     */
    fun showLanguagePicker(languages: List<Language>) {
        val view = View.inflate(context, R.layout.language_picker_layout, null)
        val dialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
        val languagePicker = TherapistSelectAdapter().also {
            // Becomes -1 when no language is marked selected.
            it.selectedPosition = languages.indexOfFirst { it.isSelected }
            it.items.clear()
            it.items.addAll(languages)
            it.notifyDataSetChanged()
        }

        val confirmButton = view.findViewById<Button>(R.id.button_send).also { button ->
            button.setOnClickListener {
                viewModel.setLanguages(languagePicker.getSelectedItems())
                dialog.dismiss()
            }
            button.isEnabled = languages.count { it.isSelected } > 0
        }
        languagePicker.onItemSelected = {
            confirmButton.isEnabled = languagePicker.getSelectedItems().isNotEmpty()
        }
        view.findViewById<RecyclerView>(R.id.recycler_languages).let { recyclerView ->
            with(recyclerView) {
                setHasFixedSize(true)
                adapter = languagePicker
            }
        }
        // Keeps the list above the bottom container once its height is known.
        val backContainer = view.findViewById<View>(R.id.back_container)
        // Uses the container height at once if it is already measured; otherwise a one-shot layout
        // listener removes itself and applies the height as bottom padding.
        if (backContainer.isLaidOut && !backContainer.isLayoutRequested) {
            view.findViewById<RecyclerView>(R.id.recycler_languages)!!.setPadding(
                view.findViewById<RecyclerView>(R.id.recycler_languages)!!.paddingLeft,
                view.findViewById<RecyclerView>(R.id.recycler_languages)!!.paddingTop,
                view.findViewById<RecyclerView>(R.id.recycler_languages)!!.paddingRight,
                backContainer.height
            )
        } else {
            backContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    view.findViewById<RecyclerView>(R.id.recycler_languages)!!.let { recyclerView ->
                        recyclerView.setPadding(
                            recyclerView.paddingLeft,
                            recyclerView.paddingTop,
                            recyclerView.paddingRight,
                            v.height
                        )
                    }
                }
            })
        }
        view.findViewById<View>(R.id.image_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(view)
        // The sheet opens fully expanded rather than at its peek height.
        dialog.setOnShowListener {
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        dialog.doNotDragHandle()
        dialog.show()
    }

    companion object {
        private const val ARG_BOTTOM_NAV = "ARG_BOTTOM_NAV"
        private const val ARG_MODE = "ARG_MODE"
        private const val ARG_CATEGORY = "ARG_CATEGORY"
        private const val SCROLL_STATE_KEYS = "SCROLL_STATE_KEYS"
        private const val SCROLL_STATE_VALUES = "SCROLL_STATE_VALUES"
        private const val CURRENT_TAB = "CURRENT_TAB"
        private const val KEY_UUID = "KEY_UUID"

        /**
         * A null showBottomMenu is left out of the bundle so that onCreate asks the view model
         * instead; mode is stored by name and read back with valueOf.
         */
        fun newInstance(showBottomMenu: Boolean?, mode: ChatMode?, category: String?) =
            TherapistListFragment().apply {
                arguments = Bundle().also { bundle ->
                    if (showBottomMenu != null) {
                        bundle.putBoolean(ARG_BOTTOM_NAV, showBottomMenu)
                    }
                    bundle.putString(ARG_MODE, mode?.name)
                    bundle.putString(ARG_CATEGORY, category)
                }
            }
    }

    // The screen's handlers read the view models and the bottom-navigation update under these names.
    val mainViewModel: MainViewModel get() = sharedViewModel
    val therapistViewModel: ChooseTherapistViewModel get() = viewModel

    fun updateBottomNav() = updateBottomNavSelection()
}
