/*
 * Builds the home screen: a greeting with profile image, a paged therapist slider, therapist
 * categories, a TV-show list whose first show's trailer plays inline, a dream-analysis card and
 * today/tomorrow horoscope tabs. Each section is bound in onViewCreated by observing LiveData on
 * HomeViewModel, and one-shot events are passed to small callback objects that navigate or show
 * dialogs. The trailer runs on the activity-scoped PlayerViewModel, so playback state outlives
 * this fragment's view. Scrolling the NestedScrollView calls updatePlayerVisibility, which starts
 * or pauses playback depending on how much of the PlayerView is on screen.
 */
package app.home

import android.graphics.Rect
import android.graphics.drawable.PictureDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import app.profile.therapists.TherapistsAdapter as TherapistCategoryAdapter
import app.chat.MultiActionClickListener
import extensions.BottomSheetUtils
import extensions.viewModelFactory
import app.horoscope.model.Horoscope
import app.media.TvShow
import app.svg.SvgDecoder
import app.image.PictureLayerListener as SvgRequestListener
import app.util.SpaceItemDecoration
import app.util.StateError
import app.util.StateIdle
import app.util.StateSuccess
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.caverock.androidsvg.PreserveAspectRatio
import app.tvshow.player.PlayerViewModel
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.tabs.TabLayout
import java.time.LocalDate
import net.zennorel.R
import net.zennorel.ui.garrodex.DreamAnalysisView
import ui.main.MainViewModel

class HomeFragment : BaseFragment() {

    override fun shouldShowBottomNav(): Boolean = true
    fun showsBackButton(): Boolean = false

    /**
     * Scoped to the activity, so coupon events come from the same instance other screens use.
     */
    private val homeViewModel: MainViewModel by activityViewModels()
    /**
     * Scoped to this fragment and built through viewModelFactory; it is the source of every list
     * and event bound below.
     */
    val analysisViewModel: HomeViewModel by viewModels { viewModelFactory(this) }
    // The activity's player, shared with the TV-show screens, plays the trailer here.
    val rootPlayer: PlayerViewModel by activityViewModels()

    private lateinit var recyclerNewTherapists: RecyclerView
    lateinit var recyclerTvShows: RecyclerView
    private lateinit var playerView: PlayerView
    lateinit var imagePreview: ImageView

    /**
     * Lazy because getString needs an attached context, which only exists once the fragment runs,
     * not when the field is initialised.
     */
    private val holderGreeting: String by lazy { getString(R.string.home_greeting_holder) }
    /**
     * Resolves the theme attribute to a drawable resource id once; bindTabs uses it as the pressed
     * background of every tab.
     */
    private val selectableBackgroundRes: Int by lazy {
        val tv = TypedValue()
        requireContext().theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
        tv.resourceId
    }

    private lateinit var scrollHome: NestedScrollView
    /**
     * Scroll offset from saved state, waiting to be applied; null means there is nothing to
     * restore.
     */
    private var videoListState: Int? = null

    private lateinit var requestBuilder: RequestBuilder<PictureDrawable>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is keyed by this class's simple name, so the result must be sent under that
        // key and its bundle must carry KEY_UUID, or the !! throws.
        setFragmentResultListener(HomeFragment::class.java.simpleName) { key, bundle ->
            if (HomeFragment::class.java.simpleName == key)
                analysisViewModel.onStartChatClick(bundle.getString("KEY_UUID")!!)
        }
        // Added here and removed in onDestroy, so it stays registered for the fragment's whole
        // life, across view recreation.
        rootPlayer.addPlayerListener(bottomSheetCallback)
        // Only the offset is read here; it is applied later by restoreScrollState once the view
        // exists.
        savedInstanceState?.run { videoListState = getInt("ARG_VIDEO_LIST_STATE") }
        // Built once and reused for every SVG profile image: it decodes into a PictureDrawable,
        // cross-fades in and reports through SvgRequestListener.
        requestBuilder = Glide.with(this)
            .`as`(PictureDrawable::class.java)
            .transition(DrawableTransitionOptions.withCrossFade())
            .listener(SvgRequestListener())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onDestroy() {
        rootPlayer.removePlayerListener(bottomSheetCallback)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Detaches the scroll callback so updatePlayerVisibility is not called on a view that is
        // being torn down.
        scrollHome.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The state can be saved before or without a view being created, and reading an
        // uninitialised lateinit would throw.
        if (::scrollHome.isInitialized)
            outState.putInt("ARG_VIDEO_LIST_STATE", scrollHome.scrollY)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so end-of-list paging only happens while the fragment is started.
        recyclerNewTherapists.addOnScrollListener(scrollListener)
    }

    override fun onStop() {
        // This clears every scroll listener on the slider, not just scrollListener.
        recyclerNewTherapists.clearOnScrollListeners()
        super.onStop()
    }



    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        val textGreet = v.findViewById<TextView>(R.id.text_greet)
        playerView = v.findViewById<PlayerView>(R.id.player_view_main)

        val buttonMute = v.findViewById<ImageButton>(R.id.button_mute).apply {
            setOnClickListener(MultiActionClickListener(this@HomeFragment, 8, this))
        }

        scrollHome = v.findViewById<NestedScrollView>(R.id.scroll_home).apply {
            // Gives hitRect an initial value; updatePlayerVisibility overwrites it with the
            // player's visible part on each scroll.
            getHitRect(hitRect)
            setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ -> updatePlayerVisibility() })
        }

        v.findViewById<View>(R.id.button_main_notify).setOnClickListener(WidgetClickListener(this, 0))
        val rateView = v.findViewById<View>(R.id.group_connection).apply {
            setOnClickListener(HomeActionClickListener(this@HomeFragment, 0))
        }


        // An 8 dp gap, converted to pixels, between the slider items.
        val sliderDivider = BottomSheetUtils.dpToPx(8)
        recyclerNewTherapists = v.findViewById<RecyclerView>(R.id.recycler_therapists_main).apply {
            addItemDecoration(SpaceItemDecoration(sliderDivider))
        }

        val adapterNewTherapists = TherapistAdapter().apply {
            onTherapistSelected = AdvisorCallback(this@HomeFragment)
            onBookClick = AdvisorSelectAction(this@HomeFragment)
        }
        recyclerNewTherapists.adapter = adapterNewTherapists

        v.findViewById<View>(R.id.group_categories).setOnClickListener(HoroscopeClickListener(this@HomeFragment, 1))
        val progressBarNewTherapists = v.findViewById<View>(R.id.pb_therapists)
        val therapistsUpdater = TherapistsUpdater(adapterNewTherapists, progressBarNewTherapists)
        // therapistsUpdater fills the slider adapter and toggles its progress bar as the state
        // changes.
        analysisViewModel.therapistsState.observe(viewLifecycleOwner, therapistsUpdater::invoke)

        v.findViewById<TextView>(R.id.tv_therapist_category_title).setText(getString(R.string.home_therapists))
        val listCategories = v.findViewById<RecyclerView>(R.id.lv_therapist_category).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        }
        val adapterTherapistCategory = TherapistCategoryAdapter(TherapistActionListener(this))
        listCategories.adapter = adapterTherapistCategory

        val searchProgress = v.findViewById<View>(R.id.list_loading_main)
        analysisViewModel.categories.observe(
            viewLifecycleOwner,
            TherapistListCallback(adapterTherapistCategory, searchProgress)
        )


        recyclerTvShows = v.findViewById<RecyclerView>(R.id.recycler_tv_shows)
        val adapterFeatured = TvShowAdapter().apply {
            onTvShowClick = TvShowSelectAction(this@HomeFragment)
        }
        recyclerTvShows.adapter = adapterFeatured

        val nameUpcoming = v.findViewById<TextView>(R.id.text_upcoming_name)
        val textUpcomingCountdown = v.findViewById<TextView>(R.id.text_upcoming_countdown)
        val groupUpcoming = v.findViewById<View>(R.id.group_upcoming).apply {
            setOnClickListener { analysisViewModel.onUpcomingClick() }
        }

        v.findViewById<Button>(R.id.button_paywall_close).setOnClickListener(WidgetClickListener(this, 1))

        v.findViewById<Button>(R.id.btn_horoscope).apply {
            // Capitalises the first letter of each space-separated word, e.g. "see all" becomes
            // "See All"; repeated spaces give empty words that are kept as they are.
            text = getString(R.string.all_categories)
                .split(' ')
                .joinToString(" ") { it.replaceFirstChar { c -> c.titlecase() } }
            setOnClickListener(HomeActionClickListener(this@HomeFragment, 1))
        }

        imagePreview = v.findViewById(R.id.iv_preview)
        val tvShowsUpdater = TvShowsListUpdater(groupUpcoming, adapterFeatured, this, nameUpcoming, textUpcomingCountdown)
        // tvShowsUpdater gets the fragment itself as well as the list and upcoming views.
        analysisViewModel.tvShows.observe(viewLifecycleOwner, tvShowsUpdater::invoke)

        homeViewModel.couponEvents.observe(viewLifecycleOwner) { event ->
            event.handle(AddCouponCallback(this))
        }

        // The profile name is put into the greeting template; it is re-formatted each time the
        // name changes.
        val greetingCallback = { name: String? -> textGreet.text = String.format(holderGreeting, name) }
        analysisViewModel.profileName.observe(viewLifecycleOwner, greetingCallback::invoke)

        val profileImage = v.findViewById<ImageView>(R.id.imageView)
        analysisViewModel.profileDescription.observe(viewLifecycleOwner) { description ->
            if (description != null) {
                // Any description containing "svg" anywhere goes through the SVG pipeline, scaled
                // to fill the view; return@observe skips the raster load below.
                if (description.contains("svg")) {
                    requestBuilder.load(description)
                        .set(SvgDecoder.PRESERVE_ASPECT_RATIO, PreserveAspectRatio.FULLSCREEN)
                        .into(profileImage)
                    return@observe
                }
                Glide.with(this).load(description).into(profileImage)
            } else {
                // With no description, a placeholder frame drawable is shown.
                Glide.with(this).load(R.drawable.ic_frame).into(profileImage)
            }
        }

        analysisViewModel.horoscope.observe(viewLifecycleOwner, { response ->
            when (response) {
                is StateError -> bindTabs(v, null)
                StateIdle -> {}
                is StateSuccess -> {
                    bindTabs(v, response.value)
                }
            }
        })

        analysisViewModel.chatOpenEvent.observe(viewLifecycleOwner) { event ->
            event.handle(ChatUuidCallback(this))
        }

        analysisViewModel.showReviewEvent.observe(viewLifecycleOwner) { event ->
            event.handle(UnitCallback(this))
        }

        analysisViewModel.errorMessageEvent.observe(viewLifecycleOwner) { event ->
            event.handle(StringCallback(this))
        }


        analysisViewModel.selectedTherapistEvent.observe(viewLifecycleOwner) { event ->
            event.handle(ProfileCallback(this))
        }

        analysisViewModel.externalRateEvent.observe(viewLifecycleOwner) { event ->
            event.handle(RefreshCallback(this))
        }

        analysisViewModel.openTvShowEvent.observe(viewLifecycleOwner) { event ->
            event.handle { showId -> navigator().showMuteSettings(showId, rootPlayer.isMuted) }
        }

        analysisViewModel.openHoroscopeEvent.observe(viewLifecycleOwner) { event ->
            event.handle { signId -> navigator().showZodiacSign(signId) }
        }

        analysisViewModel.socketConnected.observe(viewLifecycleOwner) { connected ->
            rateView.isVisible = connected!!
        }

        rootPlayer.playerLiveData.observe(viewLifecycleOwner) { player ->
            playerView.player = player
            // Only STATE_READY counts as playing; a null player or one still buffering leaves the
            // preview image visible.
            val isPlaying = player?.playbackState == Player.STATE_READY
            imagePreview.isVisible = !isPlaying
            buttonMute.setImageResource(if (rootPlayer.isMuted) R.drawable.ic_mute else R.drawable.ic_unmuted)
        }

        val viewDreamAnalysis = v.findViewById<DreamAnalysisView>(R.id.dream_analysis_in_home)
        viewDreamAnalysis.onCheckClick = {
            analysisViewModel.analyzedDream.value?.run {
                navigator().showDreamDetail(id, false)
            }
        }
        val textHoroscopeTitle = v.findViewById<View>(R.id.analysis_margin_container)
        analysisViewModel.analyzedDream.observe(viewLifecycleOwner) { dream ->
            var bottomMargin = BottomSheetUtils.dpToPx(73)
            if (dream != null) {
                bottomMargin = BottomSheetUtils.dpToPx(24)
                viewDreamAnalysis.isVisible = true
                viewDreamAnalysis.setDream(dream)
            } else {
                viewDreamAnalysis.isGone = true
            }
            val marginLayoutParams = textHoroscopeTitle.layoutParams as ViewGroup.MarginLayoutParams
            // The computed value goes into the top margin; left, right and bottom stay as they
            // were.
            marginLayoutParams.setMargins(
                marginLayoutParams.leftMargin,
                bottomMargin,
                marginLayoutParams.rightMargin,
                marginLayoutParams.bottomMargin
            )
            textHoroscopeTitle.layoutParams = marginLayoutParams
        }
    }

    fun updatePlayerVisibility() {
        // Play only while at least half of the player is on screen
        val shouldPlay = playerView.getLocalVisibleRect(hitRect) && (hitRect.height() >= playerView.height || hitRect.height() >= playerView.height / 2)
        if (shouldPlay) {
            // The trailer always comes from the first show in the list.
            val currentLink = getCurrentDream()?.trailerUrl
            // With no trailer the preview image stays up, yet the null URL is still passed to the
            // player.
            if (currentLink == null) imagePreview.isVisible = true
            rootPlayer.setPlaybackUrl(currentLink)
            playerView.run {
                // Before the first layout, or while one is pending, the size is not final, so a
                // one-shot listener waits for the next layout and then removes itself.
                if (!isLaidOut || isLayoutRequested) {
                    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            view.removeOnLayoutChangeListener(this)
                            rootPlayer.setMaxVideoSize(view.width, view.height)
                        }
                    })
                } else {
                    rootPlayer.setMaxVideoSize(width, height)
                }
            }
        }
        // Set on both the view model and the current player, so the live player reacts now and a
        // player created later starts in the same state.
        rootPlayer.playWhenReady = shouldPlay
        rootPlayer.playerLiveData.value?.playWhenReady = shouldPlay
    }

    fun getCurrentDream(): TvShow? {
        // Null when the list has not loaded or is empty.
        return analysisViewModel.tvShows.value?.firstOrNull()
    }


    fun bindTabs(v: View, horoscope: Map<LocalDate, Horoscope?>?) {
        // The tabs are rebuilt from scratch on each call, with dates taken from the current day at
        // that moment.
        val tabs = v.findViewById<TabLayout>(R.id.tabs)!!
        tabs.removeAllTabs()

        val tabToday = tabs.newTab()
        // Each tab carries its date as tag; the horoscope map is keyed by LocalDate.
        tabToday.setTag(LocalDate.now())
        tabToday.setText(R.string.today)
        tabs.addTab(tabToday)

        val tabTomorrow = tabs.newTab()
        tabTomorrow.setTag(LocalDate.now().plusDays(1))
        tabTomorrow.setText(R.string.tomorrow)
        tabs.addTab(tabTomorrow)

        for (i in 0 until tabs.tabCount) {
            // The TabLayout's first child holds the tab views in tab order, so index i matches tab
            // i.
            val parenting = tabs.getChildAt(0) as ViewGroup
            val child: View = parenting.getChildAt(i)
            // Each tab gets its own StateListDrawable, since a drawable tracks the state of only
            // one view at a time.
            val drawable = StateListDrawable()
            val context = requireContext()
            drawable.addState(intArrayOf(android.R.attr.state_selected), ContextCompat.getDrawable(context, R.drawable.button_tab_home_selected))
            // States are matched in the order added, so a selected tab that is also pressed shows
            // the selected drawable, not the pressed one.
            drawable.addState(intArrayOf(android.R.attr.state_pressed), ContextCompat.getDrawable(context, selectableBackgroundRes))
            drawable.addState(intArrayOf(-android.R.attr.state_selected), ContextCompat.getDrawable(context, R.drawable.button_tab_home))
            ViewCompat.setBackground(child, drawable)
        }

        val description = requireView().findViewById<TextView>(R.id.text_horoscope_description)
        val listener = v.findViewById<Button>(R.id.button_horoscope_listen)!!.apply {
            isVisible = true
        }
        // With no horoscope data the tabs get no selection listener and the button opens the
        // fallback action instead of playback.
        if (horoscope == null) {
            description.setText(getString(R.string.no_horoscope_shortcut))
            listener.setText(R.string.no_horoscope_listen)
            listener.setOnClickListener(HoroscopeClickListener(this, 0))
        } else {
            // The listener is attached before today's tab is selected, so that tab's text is the
            // first shown.
            tabs.addOnTabSelectedListener(TabTitleUpdater(description, horoscope))
            tabs.getTabAt(0)?.select()
            listener.setText(R.string.go_listen_horoscope)
            listener.setOnClickListener { analysisViewModel.onListenHoroscopeClick() }
        }
    }


    companion object {
        const val DEFAULT_INDEX = 0
    }

    // Loads more therapists once the list can no longer scroll to the right
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Fires on every scroll callback while the right edge is reached, so onAdvisorsEndReached
        // can be called several times in a row.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (!recyclerView.canScrollHorizontally(1)) {
                analysisViewModel.onAdvisorsEndReached()
            }
        }
    }



    /**
     * One reusable Rect for visibility checks, so scrolling does not allocate.
     */
    private val hitRect = Rect()
    private val bottomSheetCallback: Player.Listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // The listener outlives the view, so it ignores state changes unless the fragment is
            // started and imagePreview has been set.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
            when (state) {
                Player.STATE_READY -> {
                    // Once the video can play, the preview image is hidden; other states leave it
                    // as it is.
                    imagePreview.isGone = true
                }
                else -> {
                    // do nothing
                }
            }

        }

    }

    // The player holds the mute state the mute settings open with.
    fun getSettings(): PlayerViewModel = rootPlayer

    // Once the shows are laid out, the scroll offset saved with the instance state is restored,
    // only once.
    fun restoreScrollState() {
        videoListState?.let { scrollHome.scrollTo(0, it) }
        videoListState = null
    }
}
