/*
 * Shows one dream with its date, text, interpretation, generated image, expert card and three-part
 * assessment, and offers fullscreen, download, share, rating and image purchases for it. Almost
 * all layout comes from the view model's dreamState: each success rebinds the texts, picks a
 * loading animation, switches between a dot-animated progress text and the image loaded by Glide,
 * and fills the assessment cards from cached colors and labels. imageProductState opens a bottom
 * sheet for a single purchase or a weekly renewal, and payment results come back through the
 * activity-scoped MainViewModel and are handed to the view model. Rating results return as a
 * fragment result keyed by this class's simple name, which must match the key passed to
 * showMoodRating.
 */
package garrodex.calendar

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.fragment.app.setFragmentResultListener
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.base.BaseFragment
import app.di.ServiceLocator
import app.util.StateError
import app.util.StateIdle
import app.util.StateSuccess
import extensions.setupBottomSheet
import extensions.showSnackbar
import extensions.viewModelFactory
import app.views.InitialsTransformation
import dream.api.Dream
import dream.api.ImageState
import app.usecase.ImageProductType
import ui.main.MainViewModel
import net.zennorel.App
import net.zennorel.R

class DreamVisualizationFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so it lives across view recreation but not past the fragment
     * itself; built by the viewModelFactory extension.
     */
    val dreamViewModel by viewModels<DreamVisualizationViewModel>(
        factoryProducer = { viewModelFactory() }
    )

    /**
     * A Lazy object rather than a delegate, so callers read it through .value. First access needs
     * an attached fragment, and the application context must be an App or the cast throws
     * ClassCastException.
     */
    val appRepository = lazy {
        return@lazy ServiceLocator.getFileManager(requireContext().applicationContext as App)
    }

    /**
     * Shared with the host activity, which is how payment results reach this screen in
     * onViewCreated.
     */
    private val expertViewModel by activityViewModels<MainViewModel>()

    /**
     * Template that receives the formatted date when a dream is bound.
     */
    private val holderDreamDate by lazy { getString(R.string.entity_dream_date_template_2025) }

    /**
     * These colors and drawables are resolved once, on first use while the fragment is attached,
     * and reused for every later rebind of the assessment cards.
     */
    private val firstCardBackground by lazy { ContextCompat.getColor(requireContext(), R.color.first_card_background) }
    private val firstCardTextColor by lazy { ContextCompat.getColor(requireContext(), R.color.first_card_text) }
    private val firstIndicatorColor by lazy { ContextCompat.getColor(requireContext(), R.color.first_card_indicator) }
    private val firstTrackColor by lazy { ContextCompat.getColor(requireContext(), R.color.first_card_track) }
    private val firstIcon by lazy { ContextCompat.getDrawable(requireContext(), R.drawable.ic_inspecting) }

    private val secondCardBackground by lazy { ContextCompat.getColor(requireContext(), R.color.second_card_background) }
    private val secondCardTextColor by lazy { ContextCompat.getColor(requireContext(), R.color.second_card_text) }
    private val secondIndicatorColor by lazy { ContextCompat.getColor(requireContext(), R.color.second_card_indicator) }
    private val secondTrackColor by lazy { ContextCompat.getColor(requireContext(), R.color.second_card_track) }
    private val secondIcon by lazy { ContextCompat.getDrawable(requireContext(), R.drawable.ic_raster) }

    private val thirdCardBackground by lazy { ContextCompat.getColor(requireContext(), R.color.third_card_background) }
    private val thirdCardTextColor by lazy { ContextCompat.getColor(requireContext(), R.color.third_card_text) }
    private val thirdIndicatorColor by lazy { ContextCompat.getColor(requireContext(), R.color.third_card_indicator) }
    private val thirdTrackColor by lazy { ContextCompat.getColor(requireContext(), R.color.third_card_track) }
    private val thirdIcon by lazy { ContextCompat.getDrawable(requireContext(), R.drawable.ic_real_life) }

    /**
     * Titles for the three assessment cards, in first, second, third order.
     */
    private val firstLabel by lazy { getString(R.string.assessment_label_1) }
    private val secondLabel by lazy { getString(R.string.assessment_label_2) }
    private val thirdLabel by lazy { getString(R.string.assessment_label_3) }

    /**
     * Backing store for both isImageLoading and actionPending; delayActionReset clears it after a
     * delay.
     */
    private var isResetPending: Boolean = false

    /**
     * Holds the infinite dots animator so the next dream state or onDestroyView can cancel it;
     * null while no image is being generated.
     */
    private var loadingDotsAnimator: ValueAnimator? = null

    /**
     * Assigned in onViewCreated; reading these before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var layoutAssessmentResults: ViewGroup
    private lateinit var textAssessmentResults: TextView

    /**
     * Refers to the most recently created purchase sheet; each new product state replaces the
     * reference with a fresh dialog.
     */
    var bottomSheetDialog: BottomSheetDialog? = null

    override fun getBackgroundColorRes(): Int = R.color.dream_visualization_background

    override fun isNavigationEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The same key is passed to showMoodRating, so results posted by the rating screen are
        // delivered here.
        val requestKey = DreamVisualizationFragment::class.java.simpleName

        setFragmentResultListener(requestKey) { key, bundle ->
            when (key) {
                requestKey -> {
                    // Expects at least three floats in first, second, third order; a bundle
                    // without the array is ignored.
                    val assessment = bundle.getFloatArray("KEY_RESULTS")

                    if (assessment != null) {
                        dreamViewModel.sendAssessmentResults(assessment[0], assessment[1], assessment[2])
                    }
                }

            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_dream_visualization, container, false)

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Looked up once per view; the observer lambdas below capture these references, so they
        // stay tied to this view instance.
        val dreamTitleTxt = view.findViewById<TextView>(R.id.title_txt)
        val dreamTxt = view.findViewById<TextView>(R.id.dream_txt)
        val textInterpretation = view.findViewById<TextView>(R.id.description_txt)
        val imageProgressLay = view.findViewById<Group>(R.id.image_progress_lay)
        val textInProgress = view.findViewById<TextView>(R.id.image_state_txt)
        val imageDream = view.findViewById<ImageView>(R.id.dream_img)
        val animationView = view.findViewById<LottieAnimationView>(R.id.loading_lottie)
        layoutAssessmentResults = view.findViewById(R.id.assessment_layout)
        textAssessmentResults = view.findViewById(R.id.assessment_txt)
        val expertInfo = view.findViewById<ViewGroup>(R.id.expert_lay)
        val expertAvatarImg = view.findViewById<ImageView>(R.id.expert_avatar_img)
        val expertNameTxt = view.findViewById<TextView>(R.id.expert_name_txt)
        val expertTagsTxt = view.findViewById<TextView>(R.id.expert_tags_txt)
        val ratingBar = view.findViewById<RatingBar>(R.id.rating_bar)
        val ratingTxt = view.findViewById<TextView>(R.id.rating_txt)
        val ratingsCountTxt = view.findViewById<TextView>(R.id.ratings_count_txt)
        val textExpertInProcess = view.findViewById<View>(R.id.description_lay)
        val animationExpertblock = view.findViewById<LottieAnimationView>(R.id.card_toast_lottie)
        val cardExpert = view.findViewById<View>(R.id.msg_expert_btn)

        // The card and the message text both route to openExpertProfile.
        cardExpert.setOnClickListener {
            openExpertProfile()
        }

        view.findViewById<View>(R.id.fullscreen_btn).setOnClickListener {
            dreamViewModel.openFullscreen()
        }

        view.findViewById<View>(R.id.download_btn).setOnClickListener {
            // The clicked view is passed along to the view model.
            dreamViewModel.downloadImage(it)
        }

        view.findViewById<View>(R.id.close_btn).setOnClickListener {
            dismiss()
        }

        val shareTxt = view.findViewById<View>(R.id.share_txt)
        shareTxt.setOnClickListener {
            dreamViewModel.shareDream()
        }

        view.findViewById<View>(R.id.msg_txt).setOnClickListener {
            openExpertProfile()
        }

        view.findViewById<View>(R.id.assessment_btn).setOnClickListener {
            dreamViewModel.requestAssessment()
        }

        // Observed with the view's lifecycle so updates stop when the view is destroyed; a success
        // rebinds every part of the screen.
        dreamViewModel.dreamState.observe(viewLifecycleOwner) { dreamState ->
            if (dreamState is StateError) {
                // A null error message falls back to the generic unknown-error string.
                val message = dreamState.message ?: getString(R.string.error_unknown)

                showSnackbar(message)
            } else if (dreamState != StateIdle && dreamState is StateSuccess) {
                val dream = dreamState.value
                // The companion formatter uses the pattern "MMMM d" in US English, so the fifth of
                // March becomes "March 5" before it is placed in the template.
                val date = dateFormatter.format(dream.date)

                dreamTitleTxt.text = holderDreamDate.format(date)
                dreamTxt.text = dream.dream
                textInterpretation.text = dream.interpretation.getInterpretation()

                val image = dream.interpretation.getImageUrl()
                val isImageError = image.isNullOrEmpty()
                val dreamExpert = dream.expert

                // The expert block is shown only when the dream has an expert; its fields are left
                // unchanged otherwise.
                val isExpertExists = dreamExpert != null
                expertInfo.isVisible = isExpertExists

                if (dreamExpert != null) {
                    val expertName = dreamExpert.name

                    // The initials are the first letters of name and surname, so a name starting
                    // with A and a surname starting with L give "AL"; first() throws on an empty
                    // string, so both must be non-empty.
                    Glide
                        .with(requireContext())
                        .load(dreamExpert.avatar)
                        .apply(RequestOptions.circleCropTransform())
                        .transform(InitialsTransformation(requireContext(), "${expertName.first()}${dreamExpert.surname.first()}"))
                        .into(expertAvatarImg)

                    expertNameTxt.text = expertName
                    // Only the first tag is shown, and first() requires the list to be non-empty.
                    expertTagsTxt.text = dreamExpert.tags.first()
                    ratingBar.rating = dreamExpert.rating
                    // Formats with the default locale to one decimal, so a rating of 4.75 shows as
                    // "4.8" in locales that use a dot.
                    ratingTxt.text = "%.1f".format(dreamExpert.rating)

                    val viewsCount = dreamExpert.ratingsCount
                    // The count both chooses the plural form and fills its placeholder.
                    ratingsCountTxt.text = resources.getQuantityString(R.plurals.ratings_plurals, viewsCount, viewsCount)
                }

                val imageState = dream.interpretation.getImageState()
                // A review counts as present exactly when the interpretation text is non-empty.
                val isReviewExists = dream.interpretation.getInterpretation().isNotEmpty()
                val isReviewNull = isReviewExists.not()

                textExpertInProcess.isVisible = isReviewNull

                when {
                    isExpertExists && isReviewExists -> {
                        animationExpertblock.isVisible = false
                    }

                    else -> {
                        // No expert and no review play the star animation; an expert without a
                        // review plays the expert one; a review without an expert plays the AI
                        // one; expert plus review hides the block.
                        val animationRes = when {
                            !isExpertExists && !isReviewExists -> R.raw.star_analysis_process
                            isExpertExists -> R.raw.expert_analysis_process
                            else -> R.raw.ai_analysis_process
                        }

                        animationExpertblock.apply {
                            setAnimation(animationRes)
                            playAnimation()

                            isVisible = true
                        }
                    }
                }

                // NEW and IN_PROCESS both mean the image is not ready yet, so the loading
                // animation replaces the image.
                if (imageState == ImageState.NEW || imageState == ImageState.IN_PROCESS) {
                    animationView.isVisible = true
                    imageDream.isVisible = false

                    textInProgress.isVisible = true
                    // The trailing spaces are appended to the shown text but trimmed from the base
                    // text given to the dots listener below.
                    textInProgress.text = "${getString(R.string.dream_image_creating_warning_txt)}   "

                    val textView = textInProgress

                    // Counts from 0 to 4 over 2000 ms and repeats without end, so it runs until
                    // cancelled.
                    val dotAnimator = ValueAnimator.ofInt(0, 4).apply {
                        repeatCount = ValueAnimator.INFINITE
                        duration = 2000

                        addUpdateListener(LoadingDotsUpdateListener(StringBuilder(), textInProgress.text.trim(), textView))
                    }

                    // The previous animator, if any, is cancelled before this one starts, and the
                    // running one is kept so it can be cancelled when the view goes away.
                    loadingDotsAnimator?.cancel()
                    dotAnimator.start()
                    loadingDotsAnimator = dotAnimator

                    // While the image is pending, the interpretation shows only if a review
                    // already exists, and the expert card stays hidden.
                    textInterpretation.isVisible = isReviewExists

                    cardExpert.isVisible = false
                } else {
                    // Once the image is ready, the dots animator is stopped and dropped so it no
                    // longer writes to the progress text.
                    loadingDotsAnimator?.cancel()
                    loadingDotsAnimator = null
                    animationView.isVisible = false
                    imageDream.isVisible = true

                    // A null or empty image URL loads the bundled sky drawable instead; this
                    // request is tied to the fragment's lifecycle.
                    Glide
                        .with(this)
                        .asDrawable()
                        .load(if (isImageError) R.drawable.ic_day_sky else image)
                        .into(imageDream)

                    textInProgress.isVisible = false
                    textInterpretation.isVisible = true

                    // The expert card shows only after the image is ready and an expert exists.
                    cardExpert.isVisible = isExpertExists
                }

                // Cards are filled only when an assessment is present; a null assessment leaves
                // their current visibility untouched.
                val assessment = dream.assessment

                if (assessment != null) {
                    layoutAssessmentResults.isVisible = true
                    textAssessmentResults.isVisible = true

                    with(layoutAssessmentResults) {
                        // Each card reuses the same child ids, so child lookups are made inside
                        // the card to reach its own views.
                        with(findViewById<MaterialCardView>(R.id.first_card)) {
                            setCardBackgroundColor(firstCardBackground)

                            with(findViewById<ImageView>(R.id.icon_img)) {
                                setImageDrawable(firstIcon)
                            }

                            with(findViewById<TextView>(R.id.assessment_title_txt)) {
                                setTextColor(firstCardTextColor)

                                text = firstLabel
                            }

                            with(findViewById<TextView>(R.id.assessment_value_txt)) {
                                // A value of 42 shows as "42%".
                                text = "%d%%".format(assessment.firstPercent)
                            }

                            with(findViewById<LinearProgressIndicator>(R.id.progress)) {
                                setIndicatorColor(firstIndicatorColor)
                                setTrackColor(firstTrackColor)

                                // The indicator keeps its default maximum of 100 here, so a
                                // percent maps directly onto the bar.
                                setProgress(assessment.firstPercent)
                            }
                        }

                        with(findViewById<MaterialCardView>(R.id.second_card)) {
                            setCardBackgroundColor(secondCardBackground)

                            with(findViewById<ImageView>(R.id.icon_img)) {
                                setImageDrawable(secondIcon)
                            }

                            with(findViewById<TextView>(R.id.assessment_title_txt)) {
                                setTextColor(secondCardTextColor)

                                text = secondLabel
                            }

                            with(findViewById<TextView>(R.id.assessment_value_txt)) {
                                text = "%d%%".format(assessment.secondPercent)
                            }

                            with(findViewById<LinearProgressIndicator>(R.id.progress)) {
                                setIndicatorColor(secondIndicatorColor)
                                setTrackColor(secondTrackColor)

                                setProgress(assessment.secondPercent)
                            }
                        }

                        with(findViewById<MaterialCardView>(R.id.third_card)) {
                            setCardBackgroundColor(thirdCardBackground)

                            with(findViewById<ImageView>(R.id.icon_img)) {
                                setImageDrawable(thirdIcon)
                            }

                            with(findViewById<TextView>(R.id.assessment_title_txt)) {
                                setTextColor(thirdCardTextColor)

                                text = thirdLabel
                            }

                            with(findViewById<TextView>(R.id.assessment_value_txt)) {
                                text = "%d%%".format(assessment.thirdPercent)
                            }

                            with(findViewById<LinearProgressIndicator>(R.id.progress)) {
                                setIndicatorColor(thirdIndicatorColor)
                                setTrackColor(thirdTrackColor)

                                setProgress(assessment.thirdPercent)
                            }
                        }
                    }
                }
            }
        }

        // The success value is a pair of product type and product list; the type chooses which
        // sheet opens.
        dreamViewModel.imageProductState.observe(viewLifecycleOwner) { paymentState ->
            if (paymentState is StateError) {
                val message = paymentState.message ?: getString(R.string.error_unknown)

                showSnackbar(message)
            } else if (paymentState != StateIdle && paymentState is StateSuccess) {
                val data = paymentState.value.second

                when (paymentState.value.first) {
                    ImageProductType.SINGLE -> {
                        // Uses the first product only, and first() throws if the list is empty.
                        val product = data.first()
                        val content = View.inflate(requireContext(), R.layout.dream_visualization_payment_dialog_card_lay, null)

                        // A new dialog is built for every success, and the field is reassigned to
                        // it.
                        bottomSheetDialog = BottomSheetDialog(requireContext(), R.style.ModalBottomSheetDialogTheme)

                        content.findViewById<Button>(R.id.payment_btn).apply {
                            text = getString(R.string.payment_next, product.price)

                            setOnClickListener {
                                dreamViewModel.startPurchase(product)
                            }
                        }

                        bottomSheetDialog?.apply {
                            setOnShowListener {
                                // Expands the sheet fully once it is shown, rather than opening at
                                // its peek height.
                                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                            }

                            setupBottomSheet()

                            setContentView(content)

                            show()
                        }
                    }

                    // The weekly sheet differs from the single one by its layout, a close button
                    // and the renew price text.
                    ImageProductType.WEEKLY -> {
                        val product = data.first()
                        val content = View.inflate(requireContext(), R.layout.standart_subscription_dialog_card_lay, null)

                        bottomSheetDialog = BottomSheetDialog(requireContext(), R.style.ModalBottomSheetDialogTheme)

                        content.findViewById<View>(R.id.close_sheet_btn).setOnClickListener {
                            bottomSheetDialog?.dismiss()
                        }

                        content.findViewById<Button>(R.id.renew_btn).apply {
                            text = getString(R.string.subscription_renew_payment, product.price)

                            setOnClickListener {
                                dreamViewModel.startPurchase(product)
                            }
                        }

                        bottomSheetDialog?.apply {
                            setOnShowListener {
                                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                            }

                            setupBottomSheet()

                            setContentView(content)

                            show()
                        }
                    }

                    else -> Unit
                }
            }
        }

        // The emitted flag enables or disables the share text while an operation runs.
        dreamViewModel.loadingEvent.observe(viewLifecycleOwner) {
            it.handle { enabled ->
                shareTxt.isEnabled = enabled
            }
        }

        // A close event dismisses this screen through the base class.
        dreamViewModel.closeEvent.observe(viewLifecycleOwner) {
            it.handle {
                dismiss()
            }
        }

        // Every payment result from the activity is forwarded using its content directly, not
        // through handle.
        expertViewModel.paymentResultEvent.observe(viewLifecycleOwner) {
            dreamViewModel.handlePaymentState(it.content)
        }

        // Download exports the saved image file, share opens the share sheet for it; the rating
        // sheet sends its results back under this class's name.
        dreamViewModel.downloadEvent.observe(viewLifecycleOwner) { event ->
            event.handle { ImageRetryClickListener(this, 1).onClick(view) }
        }
        dreamViewModel.shareEvent.observe(viewLifecycleOwner) { event ->
            event.handle { ImageLoadClickListener(this, 1).onClick(view) }
        }
        // The key given here matches the fragment result listener registered in onCreate.
        dreamViewModel.assessmentEvent.observe(viewLifecycleOwner) { event ->
            event.handle { assessment ->
                navigator().showMoodRating(DreamVisualizationFragment::class.java.simpleName, assessment)
            }
        }
    }

    /**
     * Cancels the infinite animator before the view goes away, so it stops updating a TextView
     * that belongs to a destroyed view.
     */
    override fun onDestroyView() {
        loadingDotsAnimator?.cancel()
        loadingDotsAnimator = null
        super.onDestroyView()
    }

    /**
     * Runs in the view lifecycle scope, so it must be called while a view exists, and the reset is
     * dropped if the view is destroyed within 1500 ms.
     */
    fun delayActionReset() {
        viewLifecycleOwner.lifecycleScope.launch {
            delay(1500)

            isResetPending = false
        }
    }

    /**
     * Does nothing unless dreamState holds a success whose dream has an expert profile and a chat;
     * it then opens the chat's expert.
     */
    fun openExpertProfile() {
        with(dreamViewModel) {
           val data = dreamState.value

            if (data is StateSuccess) {
                // The cast restates the generic type after the is check, giving typed access to
                // the dream.
                val expertProfile = (data as StateSuccess<Dream>).value.expertProfile

                if (expertProfile != null) {
                    data.value.chat?.let { navigator.showExpert(it.expert, false) }
                }
            }
        }
    }

    companion object Factory {

        /**
         * Stores the id and visualize flag in the arguments under ARG_ID and ARG_VISUALIZE.
         */
        fun create(id: Int, visualize: Boolean) = DreamVisualizationFragment().apply {
            arguments = bundleOf("ARG_ID" to id, "ARG_VISUALIZE" to visualize)
        }

        /**
         * Fixed to US English, so month names stay English whatever the device locale.
         */
        private val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MMMM d", Locale.US)
    }

    override fun shouldShowBottomNav() = false

    val viewModel: DreamVisualizationViewModel
        get() = dreamViewModel

    /**
     * The flag that blocks a second save, share or rating while one runs; delayActionReset clears it.
     */
    var isImageLoading: Boolean
        get() = isResetPending
        set(value) {
            isResetPending = value
        }

    /**
     * A second name for the same flag as isImageLoading; setting either changes what both return.
     */
    var actionPending: Boolean
        get() = isResetPending
        set(value) {
            isResetPending = value
        }
}
