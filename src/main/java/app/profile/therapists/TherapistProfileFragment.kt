/*
 * Shows one therapist's profile and lets the user start a chat, book a session, or delete or block
 * the chat. Arguments written by createInstance are read in onCreate into the fragment-scoped
 * TherapistProfileViewModel, which then fetches the profile; resource strings, colors and sizes
 * are cached at the same point. onViewCreated wires clicks to dispatchers built from this fragment
 * and a number, and observes the view model's LiveData for each section: avatar, texts, tags,
 * status, price, coupon, rating and reviews. The coupon view writes back into the view model,
 * clearing the coupon and the discount, so the price and count observers redraw.
 */
package app.profile.therapists

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import app.chat.ViewActionClickListener
import app.chat.model.OnlineStatus as TherapistStatus
import app.click.ClickActionDispatcher
import app.click.ViewClickDispatcher
import app.util.Event
import app.chat.model.OpponentProfile
import therapist.Review
import extensions.MessageUtils
import extensions.viewModelFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.flexbox.FlexboxLayout
import garrodex.calendar.MoodSheetClickListener
import kotlinx.coroutines.launch
import listeners.ViewEventListener
import net.zennorel.R
import net.zennorel.ui.coupons.CouponView
import net.zennorel.ui.view.ExpandableTextView
import ui.main.MainViewModel

class TherapistProfileFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so its state and the fetch survive configuration changes.
     */
    val profileViewModel: TherapistProfileViewModel by viewModels {
        viewModelFactory(this)
    }
    /**
     * Activity-scoped MainViewModel held as a Lazy and read through .value; only its couponEvents
     * are observed here.
     */
    val navigationViewModel: Lazy<MainViewModel> = activityViewModels()

    /**
     * These values are filled in onCreate from resources; createTagView and the observers read
     * them, so none of those may run before onCreate.
     */
    private var priceTextSize = 0F
    private lateinit var textBookSession: String
    private lateinit var textStartChat: String
    private lateinit var holderDiscount: String
    private var discountColor = 0
    /**
     * Created in onViewCreated before the reviews observer is registered, so that observer always
     * finds it set.
     */
    private lateinit var reviewsAdapter: ReviewAdapter
    private var colorBusy = 0
    private var colorOnline = 0
    private var colorOffline = 0
    private var reviewSpacing = 0
    private var tagPaddingVertical = 0
    private var tagPaddingHorizontal = 0
    private var textColor = 0
    private lateinit var holderPrice: String
    private lateinit var holderPriceDiscount: String

    override fun getBackgroundColorRes(): Int = R.color.profile_background
    override fun shouldShowBottomNav(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        holderPrice = getString(R.string.holder_price)
        holderPriceDiscount = getString(R.string.holder_price_discount)
        holderDiscount = getString(R.string.discount_format)
        textStartChat = getString(R.string.button_start_chat)
        textBookSession = getString(R.string.button_book_session)
        // ARG_UUID and SCREEN_MODE are required: the !! throws if either is missing, and
        // createInstance always writes both.
        val args = requireArguments()
        profileViewModel.therapistUuid = args.getString(ARG_UUID)!!
        // A missing key means no override and becomes null, matching createInstance, which skips
        // null values; online = false is stored and read back as false, while online = null leaves
        // the key out.
        profileViewModel.overrideOnline =
            if (args.containsKey(ARG_ONLINE)) args.getBoolean(ARG_ONLINE) else null
        profileViewModel.overrideBusy =
            if (args.containsKey(ARG_IN_SESSION)) args.getBoolean(ARG_IN_SESSION) else null
        // valueOf throws IllegalArgumentException if the stored name matches no ChooseMode
        // constant.
        profileViewModel.mode = ChooseMode.valueOf(
            args.getString(SCREEN_MODE)!!
        )
        val context = requireContext()
        colorBusy = context.getColor(R.color.status_busy)
        colorOnline = context.getColor(R.color.status_online)
        colorOffline = context.getColor(R.color.status_offline)
        discountColor = context.getColor(R.color.price_discount_color)
        textColor = context.getColor(R.color.price_text_color)
        // getDimensionPixelSize already yields whole pixels, which is why createTagView applies
        // this size with COMPLEX_UNIT_PX rather than scaling it again.
        priceTextSize = resources.getDimensionPixelSize(R.dimen.text_size_tiny).toFloat()
        reviewSpacing = MessageUtils.dp(this, 6)
        tagPaddingVertical = MessageUtils.dp(this, 9)
        tagPaddingHorizontal = MessageUtils.dp(this, 20)
        // The fetch starts here rather than in onViewCreated, so a view recreated from the back
        // stack gets the loaded data through the observers instead of fetching again.
        profileViewModel.fetchProfile()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_therapist_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This button is also driven by the pricing observer, which sets its text and visibility,
        // and is handed to the openCategoryEvent handler.
        val buttonChangeCurrentTherapist = view.findViewById<Button>(R.id.btn_book).apply {
            setOnClickListener(ViewActionClickListener(this, 8, this@TherapistProfileFragment))
        }
        view.findViewById<ImageView>(R.id.btn_back).setOnClickListener(
            ClickActionDispatcher(11, this@TherapistProfileFragment)
        )
        reviewsAdapter = ReviewAdapter()
        // The reviews observer replaces the adapter's list and notifies it, so each emission
        // rebinds the whole list.
        view.findViewById<RecyclerView>(R.id.rv_reviews).apply {
            adapter = reviewsAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        view.findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(
            ViewEventListener(
                13,
                this@TherapistProfileFragment
            )
        )
        val textSessionPrice = view.findViewById<TextView>(R.id.tv_session_price)
        // Registered with viewLifecycleOwner, like every observer below, so callbacks stop when
        // the view is destroyed and are registered again for a new view; LiveData then delivers
        // its latest value to the new observer.
        navigationViewModel.value.couponEvents.observe(viewLifecycleOwner) {
            it.handle(OnTherapistBlockedAction(this))
        }
        profileViewModel.avatarUrl.observe(viewLifecycleOwner) { avatarUrl: String? ->
            Glide.with(this).load(avatarUrl).apply(RequestOptions.circleCropTransform())
                .into(view.findViewById<ImageView>(R.id.iv_therapist_avatar))
        }
        profileViewModel.fullName.observe(viewLifecycleOwner) { name: String? ->
            view.findViewById<TextView>(R.id.tv_name).text = name
        }
        profileViewModel.about.observe(viewLifecycleOwner) { about: String? ->
            view.findViewById<ExpandableTextView>(R.id.tv_bio).setText(about)
        }
        val tvDescription = view.findViewById<TextView>(R.id.tv_description)
        profileViewModel.orientation.observe(viewLifecycleOwner) { text: String? ->
            tvDescription.text = text
        }
        profileViewModel.tags.observe(viewLifecycleOwner) { tags: List<String>? ->
            view.findViewById<View>(R.id.tv_tags_title).setVisibility(View.VISIBLE)
            val flexIssues = view.findViewById<FlexboxLayout>(R.id.fl_tags)
            // Clearing first makes a later emission replace the chips instead of appending to
            // them.
            flexIssues.removeAllViews()
            for (tag in tags!!) {
                // Each chip gets its own LinearLayout; adding the TextView without params gives it
                // LinearLayout.LayoutParams, which are MarginLayoutParams, so the check below
                // passes. Read before addView, layoutParams would be null and the margins skipped.
                val container = LinearLayout(context)
                val tagView = createTagView(tag)
                container.addView(tagView)
                val params = tagView.layoutParams
                if (params is ViewGroup.MarginLayoutParams) {
                    // Keeps the existing left margin and puts reviewSpacing on the top, right and
                    // bottom, spacing chips apart as the FlexboxLayout wraps them.
                    params.setMargins(params.leftMargin, reviewSpacing, reviewSpacing, reviewSpacing)
                }
                flexIssues.addView(container)
            }
        }
        // Same construction as the tags above, for the topics section.
        profileViewModel.topics.observe(viewLifecycleOwner) { topics: List<String>? ->
            view.findViewById<View>(R.id.tv_topics_title).setVisibility(View.VISIBLE)
            val topicsLayout = view.findViewById<FlexboxLayout>(R.id.fl_topics)
            topicsLayout.removeAllViews()
            for (topic in topics!!) {
                val wrapper = LinearLayout(context)
                val topicView = createTagView(topic)
                wrapper.addView(topicView)
                val params = topicView.layoutParams
                if (params is ViewGroup.MarginLayoutParams) {
                    params.setMargins(params.leftMargin, reviewSpacing, reviewSpacing, reviewSpacing)
                }
                topicsLayout.addView(wrapper)
            }
        }
        profileViewModel.loading.observe(viewLifecycleOwner) { loading: Boolean? ->
            view.findViewById<View>(R.id.loader)
                .setVisibility(if (loading!!) View.VISIBLE else View.GONE)
        }
        profileViewModel.sendTextEvents.observe(viewLifecycleOwner) {
            it.handle(SendTextAction(this@TherapistProfileFragment))
        }
        val tvStatus = view.findViewById<TextView>(R.id.tv_status)
        // The cast requires tv_status to have a GradientDrawable background in the layout,
        // otherwise it throws while the view is being set up.
        val statusBg = tvStatus.background as GradientDrawable
        // A null or unlisted status falls to the empty branch and leaves the previous color and
        // text in place.
        profileViewModel.status.observe(viewLifecycleOwner) { status: TherapistStatus? ->
            when (status) {
                TherapistStatus.ONLINE -> {
                    statusBg.setColor(colorOnline)
                    tvStatus.setText(R.string.status_online)
                }
                TherapistStatus.OFFLINE -> {
                    statusBg.setColor(colorOffline)
                    tvStatus.setText(R.string.status_offline)
                }
                TherapistStatus.BUSY -> {
                    statusBg.setColor(colorBusy)
                    tvStatus.setText(R.string.status_busy)
                }
                else -> {}
            }
        }
        profileViewModel.pricing.observe(viewLifecycleOwner) { state ->
            val showButton = state !is EmptyItem
            buttonChangeCurrentTherapist.setVisibility(if (showButton) View.VISIBLE else View.GONE)
            if (showButton) {
                buttonChangeCurrentTherapist.text =
                    if (state is LoadingItem || (state is PriceStartChatState && state.paymentRequired)) {
                        textBookSession
                    } else {
                        textStartChat
                    }
            }
            if (state is PriceStartChatState) {
                val price = state.price
                val discountPrice = state.discountPrice
                // With no discount only the price fills holderPrice; otherwise both prices fill
                // holderPriceDiscount.
                val formatted = if (discountPrice == null) {
                    String.format(holderPrice, price)
                } else {
                    String.format(holderPriceDiscount, price, discountPrice)
                }
                val spannable = SpannableString(formatted)
                if (discountPrice != null) {
                    // Strike through the original price when a discount applies
                    val priceText = String.format("$%.2f", price)
                    // The span range is found by searching the formatted text for the price
                    // written as "$" plus two decimals; for price 40.0 the search text is
                    // "$40.00", six characters, so the span covers start to start + 6.
                    val start = spannable.indexOf(priceText)
                    val end = start + priceText.length
                    spannable.setSpan(ForegroundColorSpan(discountColor), start, end, 0)
                    spannable.setSpan(StrikethroughSpan(), start, end, 0)
                }
                textSessionPrice.setText(spannable)
                textSessionPrice.setVisibility(View.VISIBLE)
            } else {
                // Any state other than PriceStartChatState, loading included, hides the price
                // line.
                textSessionPrice.setVisibility(View.GONE)
            }
        }
        val chipGroup = ShapeAppearanceModel.builder().apply {
            setAllCorners(RoundedCornerTreatment())
            // With a float argument the corner size is absolute: 30 pixels on every corner,
            // whatever the view height.
            setAllCornerSizes(30f)
        }.build()
        val chipGroupAdapter = MaterialShapeDrawable(chipGroup)
        val textDiscount = view.findViewById<TextView>(R.id.tv_sessions_count)
        // The shape drawable replaces whatever background tv_sessions_count had in the layout.
        ViewCompat.setBackground(textDiscount, chipGroupAdapter)
        // A null count hides the label; count 3 shows discount_format filled with 3. onExpired
        // sets this value to null to hide it.
        profileViewModel.sessionCount.observe(viewLifecycleOwner) { count: Int? ->
            if (count != null) {
                textDiscount.text = String.format(holderDiscount, count)
                textDiscount.setVisibility(View.VISIBLE)
            } else {
                textDiscount.setVisibility(View.GONE)
            }
        }
        profileViewModel.rating.observe(viewLifecycleOwner) { ratingValue: Float? ->
            view.findViewById<RatingBar>(R.id.rb_rating).rating = ratingValue!!
            view.findViewById<TextView>(R.id.tv_rating).text =
                String.format("%.1f", ratingValue)
        }
        profileViewModel.reviewCount.observe(viewLifecycleOwner) { count: Int? ->
            val tvReviews = view.findViewById<TextView>(R.id.tv_reviews_count)
            // count both selects the plural form and fills its placeholder, so 1 and 5 can use
            // different wordings.
            tvReviews.text = resources.getQuantityString(R.plurals.reviews_plurals, count!!, count)
        }
        profileViewModel.reviews.observe(viewLifecycleOwner) { reviews: List<Review>? ->
            reviewsAdapter.reviews = reviews!!
            reviewsAdapter.notifyDataSetChanged()
        }
        profileViewModel.showBuyDialog.observe(viewLifecycleOwner) { event: Event<Unit>? ->
            event!!.handle(ClearErrorAction(this))
        }
        profileViewModel.infoMessage.observe(viewLifecycleOwner) { msg: Event<String>? ->
            msg!!.handle(OpenChatAction(this))
        }
        val couponView = view.findViewById<CouponView>(R.id.couponView)
        // Called by the coupon view itself. The coupon is read before it is cleared so
        // setCouponVisibilityUseCase.hide still receives it; setting coupon to null then makes the
        // coupon observer hide the view.
        couponView.onClosed = {
            profileViewModel.coupon.value?.let {
                profileViewModel.setCouponVisibilityUseCase.hide(it)
            }
            profileViewModel.coupon.value = null
        }
        // Same steps as onClosed, plus clearing the session count, which hides its label, and
        // rewriting the price.
        couponView.onExpired = {
            profileViewModel.coupon.value?.let {
                profileViewModel.setCouponVisibilityUseCase.hide(it)
            }
            profileViewModel.coupon.value = null
            profileViewModel.sessionCount.value = null
            // The coupon is gone, so the shown price loses its discount
            if (profileViewModel.pricing.value is PriceStartChatState){
                // The copy keeps the price and the other fields; paymentRequired takes isTrial's
                // current value, which the button label then follows.
                profileViewModel.pricing.value = ((profileViewModel.pricing.value) as PriceStartChatState).copy(
                    discountPrice = null,
                    paymentRequired = profileViewModel.isTrial
                )
            }
        }
        profileViewModel.coupon.observe(viewLifecycleOwner) {
            if (it==null){
                couponView.setVisibility(View.GONE)
            } else {
                // The coupon is bound before the view is made visible, so it never shows stale
                // content.
                couponView.bind(it, true)
                couponView.setVisibility(View.VISIBLE)
            }
        }
        profileViewModel.openChatEvent.observe(viewLifecycleOwner) { event: Event<OpponentProfile>? ->
            event!!.handle(ProfileSpamCheckAction(this))
        }
        profileViewModel.openCategoryEvent.observe(viewLifecycleOwner) { event: Event<Unit>? ->
            event!!.handle(
                EnableButtonAction(buttonChangeCurrentTherapist)
            )
        }
        val btnRetry = view.findViewById<View>(R.id.btn_retry_profile)
        // Clicks go through a ViewClickDispatcher built on this fragment; the button's visibility
        // is handled by the showRetry observer below.
        btnRetry.setOnClickListener(ViewClickDispatcher(14, this))
        profileViewModel.showRetry.observe(viewLifecycleOwner) { showRetry: Event<Boolean>? ->
            showRetry!!.handle(ReloadButtonVisibilityAction(btnRetry))
        }
        // Shown only in ChooseMode.VIEW, decided from the SCREEN_MODE argument again rather than
        // from the view model's mode.
        val overflow = view.findViewById<View>(R.id.right)
        overflow.setVisibility(
            if (ChooseMode.valueOf(requireArguments().getString(SCREEN_MODE)!!) == ChooseMode.VIEW)
                View.VISIBLE
            else
                View.GONE
        )
        val blockChatTitle = getString(R.string.mood_tracker_chat_title_block)
        val deleteChatTitle = getString(R.string.mood_tracker_chat_title_delete)
        // Both titles are resolved once and passed to the sheet listener with the item handler,
        // which returns true for every item, ids it does not match included.
        overflow.setOnClickListener(
            MoodSheetClickListener(
                this,
                { menuItem: MenuItem ->
                    when (menuItem.itemId) {
                        R.id.action_delete_chat -> {
                            // Deleting always asks first; the dialog carries a DeleteChatAction
                            // built on this fragment.
                            MessageUtils.showDialog(
                                this@TherapistProfileFragment,
                                getString(R.string.alert_mood_tracker_chat_delete_title),
                                getString(R.string.mood_tracker_chat_delete_confirmation),
                                DeleteChatAction(this@TherapistProfileFragment),
                                true,
                                getString(R.string.button_delete),
                                null
                            )
                        }
                        R.id.action_block_chat -> {
                            // An already blocked chat is unblocked directly, blocking asks first
                            if (profileViewModel.chat?.isBlocked == true) {
                                // A null chat or uuid skips the call. The launch uses
                                // viewModelScope, so the work outlives this view and is cancelled
                                // only when the view model is cleared.
                                profileViewModel.chat?.uuid?.let {
                                    profileViewModel.viewModelScope.launch(
                                        block = { BlockChatCoroutine(profileViewModel,it,false).invokeSuspend() }
                                    )
                                }
                            } else {
                                // Also reached when chat is null, since the check above compares
                                // isBlocked with true.
                                MessageUtils.showDialog(
                                    this@TherapistProfileFragment,
                                    getString(R.string.alert_mood_tracker_chat_block_title),
                                    getString(R.string.chat_block_info),
                                    BlockChatAction(this@TherapistProfileFragment),
                                    true,
                                    getString(R.string.button_confirm),
                                    null
                                )
                            }
                        }
                    }
                    true
                },
                deleteChatTitle,
                blockChatTitle,
                1
            )
        )
        profileViewModel.navigateEvent.observe(viewLifecycleOwner) { event: Event<Unit>? ->
            event!!.handle(OpenChatsAction(this@TherapistProfileFragment))
        }
    }

    /**
     * Builds one chip: rounded gray background, textColor, padding and pixel text size, all cached
     * in onCreate, so it must only be called after onCreate.
     */
    private fun createTagView(tag: String): TextView {
        return TextView(context).apply {
            setBackgroundResource(R.drawable.shape_round_gray_500)
            setTextColor(textColor)
            setPadding(tagPaddingHorizontal, tagPaddingVertical, tagPaddingHorizontal, tagPaddingVertical)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextSize)
            setText(tag)
        }
    }

    companion object Factory {
        private const val ARG_UUID = "ARG_UUID"
        private const val ARG_ONLINE = "ARG_ONLINE"
        private const val ARG_IN_SESSION = "ARG_IN_SESSION"
        private const val SCREEN_MODE = "SCREEN_MODE"

        /**
         * @param uuid  therapist id
         * @param online optional online status, stored only when not null
         * @param inSession optional in-session status, stored only when not null
         * @param profileScreenMode - the overflow menu is shown only in [ChooseMode.VIEW]
         */
        fun createInstance(
            uuid: String,
            online: Boolean?,
            inSession: Boolean?,
            profileScreenMode: ChooseMode
        ): TherapistProfileFragment {
            val bundle = Bundle()
            bundle.putString(ARG_UUID, uuid)
            if (online != null)
                bundle.putBoolean(ARG_ONLINE, online)
            if (inSession != null)
                bundle.putBoolean(ARG_IN_SESSION, inSession)
            // The enum is stored by name and read back with ChooseMode.valueOf in onCreate and
            // again in onViewCreated.
            bundle.putString(SCREEN_MODE, profileScreenMode.name)
            val f = TherapistProfileFragment()
            f.arguments = bundle
            return f
        }
    }

    /**
     * Returns the same fragment-scoped instance that the observers above use.
     */
    fun getViewModel(): TherapistProfileViewModel = profileViewModel
}
