/*
 * Shows a four-page onboarding pager with a dot indicator, a shared image and a start button that
 * changes shape on the last page. onCreate sets up the finish listener and the analytics use case,
 * and onViewCreated builds the page list and a matching list of image ids. It then sets up
 * OnboardingPagerAdapter and registers OnboardingPageChangeCallback. The callback reads
 * buttonStart and trackAnalyticsEventUseCase from this fragment, so both must be set before any
 * page is selected. Page fragments that cannot load their drawable post a result under
 * REQUEST_KEY, and the listener set in onCreate answers that result by finishing the activity.
 */
package onboarding

import analytics.AnalyticsEventFactory
import android.content.res.Resources
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.viewpager2.widget.ViewPager2
import app.click.ClickActionDispatcher
import app.di.ServiceLocator
import app.ui.base.BaseFragment
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.rd.PageIndicatorView
import net.zennorel.App
import net.zennorel.R
import pager.PageFragmentAdapter
import events.TrackAnalyticsEventUseCase
import extensions.MessageUtils

class OnboardingFragment : BaseFragment() {
    companion object {
        /**
         * REQUEST_KEY is the fragment-result key that ends onboarding, and ARG_OBJECT is the
         * argument key under which each page reads its serialized title and drawable pair.
         */
        const val REQUEST_KEY = "REQUEST_KEY"
        const val ARG_OBJECT = "ARG_OBJECT"
    }

    override fun shouldShowBottomNav() = false
    override fun getBackgroundColorRes() = R.color.onboarding_background

    lateinit var onboardingPagerAdapter: OnboardingPagerAdapter
    /**
     * Set in onViewCreated and changed by OnboardingPageChangeCallback, so reading it before the
     * view exists throws UninitializedPropertyAccessException.
     */
    lateinit var buttonStart: ExtendedFloatingActionButton
    lateinit var trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered on childFragmentManager and tied to this fragment's lifecycle; any result
        // under REQUEST_KEY finishes the host activity, whatever the bundle holds.
        childFragmentManager.setFragmentResultListener(REQUEST_KEY, this) {  _, _ ->
            activity?.finish()
        }

        // The cast assumes the application context is App; any other application class makes this
        // throw ClassCastException.
        val app = requireContext().applicationContext as App
        val analytics = ServiceLocator.getAnalytics(app)
        trackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(analytics)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        buttonStart = view.findViewById(R.id.buttonOnboardingStart)

        // These are computed once and handed to the page callback: 10dp icon padding, a 100dp pill
        // radius for the early pages, and a dimension resource radius for the last page.
        val iconPadding = MessageUtils.dpToPx(this, 10)
        val lastCornerRadius = resources.getDimension(R.dimen.onboarding_button_corner_radius).toInt()
        val cornerRadius = MessageUtils.dpToPx(this, 100)
        buttonStart.setOnClickListener(ClickActionDispatcher(9, this))
        // Extended here so the button already matches the wide style used on every page except the
        // last.
        buttonStart.extend()

        // List order sets page order; each pair holds the page title and the drawable shown inside
        // that page.
        val onboardingItems = listOf(
            Pair(getString(R.string.onboarding_page_1_title), R.drawable.onboarding_screen_1),
            Pair(getString(R.string.onboarding_page_2_title), R.drawable.onboarding_screen_2),
            Pair(getString(R.string.onboarding_page_3_title), R.drawable.onboarding_screen_3),
            Pair(getString(R.string.onboarding_page_4_title), R.drawable.onboarding_screen_4)
        )

        // The callback indexes this list by page position, so it needs at least as many entries as
        // onboardingItems, or it throws IndexOutOfBoundsException.
        val imageIds = listOf(
            R.drawable.onboarding_image_1,
            R.drawable.onboarding_image_2,
            R.drawable.onboarding_image_3,
            R.drawable.onboarding_image_4
        )

        onboardingPagerAdapter = OnboardingPagerAdapter(this, onboardingItems)
        val viewPager = view.findViewById<ViewPager2>(R.id.viewPagerOnboarding)
        val pagerIndicator = view.findViewById<PageIndicatorView>(R.id.pageIndicatorOnboarding)
        // The dot count comes from the item list, so the indicator always matches the number of
        // pages.
        pagerIndicator.count = onboardingItems.size
        viewPager.adapter = onboardingPagerAdapter
        val imageView = view.findViewById<ImageView>(R.id.imageViewOnboarding)
        viewPager.registerOnPageChangeCallback(
            OnboardingPageChangeCallback(
                pagerIndicator, onboardingItems, this, lastCornerRadius, iconPadding,
                cornerRadius, imageView, imageIds
            )
        )
    }

    /**
     * The page count follows onboardingItems.size; the list reaches PageFragmentAdapter by
     * overriding its onboardingItems property.
     */
    class OnboardingPagerAdapter(
        fragment: Fragment,
        override val onboardingItems: List<Pair<String, Int>>
    ) : PageFragmentAdapter(
        fragment
    ) {
        override fun getItemCount(): Int {
            return onboardingItems.size
        }
    }

    class OnboardingPageFragment : Fragment() {
        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.fragment_onboarding_page, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The page fills in only when its arguments contain ARG_OBJECT; otherwise the inflated
            // layout stays as it is.
            arguments?.takeIf { it.containsKey(ARG_OBJECT) }?.apply {
                // This is an unchecked cast, so any other type stored under ARG_OBJECT throws
                // ClassCastException here.
                val (title, imageRes) = getSerializable(ARG_OBJECT) as Pair<String, Int>
                view.findViewById<TextView>(R.id.textViewOnboardingPageTitle).text = title
                val imageView = view.findViewById<ImageView>(R.id.imageViewOnboardingPage)
                try {
                    imageView.setImageResource(imageRes)
                    // Screen 1 aligns to the start with 14dp right padding. Screen 2 aligns to the
                    // end with 27dp left padding. Every other drawable keeps the layout's scale
                    // type with 38dp left and 28dp right padding.
                    when (imageRes) {
                        R.drawable.onboarding_screen_1 -> {
                            imageView.scaleType = ImageView.ScaleType.FIT_START
                            imageView.setPadding(
                                0,
                                0,
                                MessageUtils.dpToPx(this@OnboardingPageFragment, 14),
                                0
                            )
                        }
                        R.drawable.onboarding_screen_2 -> {
                            imageView.scaleType = ImageView.ScaleType.FIT_END
                            imageView.setPadding(
                                MessageUtils.dpToPx(this@OnboardingPageFragment, 27),
                                0,
                                0,
                                0
                            )
                        }
                        else -> {
                            imageView.setPadding(
                                MessageUtils.dpToPx(this@OnboardingPageFragment, 38),
                                0,
                                MessageUtils.dpToPx(this@OnboardingPageFragment, 28),
                                0
                            )
                        }
                    }
                } catch (exception: Resources.NotFoundException) {
                    exception.printStackTrace()
                    setFragmentResult(REQUEST_KEY, Bundle(0))
                }
            }
        }
    }

    class OnboardingLastPageFragment : Fragment() {
        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.fragment_onboarding_last_page, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // This is the same title and image handling as OnboardingPageFragment, but without the
            // per-drawable padding.
            arguments?.takeIf { it.containsKey(ARG_OBJECT) }?.apply {
                val (title, imageRes) = getSerializable(ARG_OBJECT) as Pair<String, Int>
                view.findViewById<TextView>(R.id.textViewOnboardingPageTitle).text = title
                try {
                    view.findViewById<ImageView>(R.id.imageViewOnboardingPage)
                        .setImageResource(imageRes)
                } catch (exception: Resources.NotFoundException) {
                    exception.printStackTrace()
                    setFragmentResult(REQUEST_KEY, Bundle(0))
                }
            }
            // This runs even without ARG_OBJECT, so the closing HTML text always appears.
            val textViewLastObject = view.findViewById<TextView>(R.id.textViewOnboardingLastText)
            textViewLastObject.text = Html.fromHtml(getString(R.string.onboarding_last))
        }
    }

    class OnboardingPageChangeCallback(
        private val indicator: PageIndicatorView,
        private val items: List<Pair<String, Int>>,
        private val fragment: OnboardingFragment,
        private val lastCornerRadius: Int,
        private val iconPadding: Int,
        private val cornerRadius: Int,
        private val imageView: ImageView,
        private val imageIds: List<Int>
    ) : ViewPager2.OnPageChangeCallback() {

        /**
         * Keeps the indicator, button, shared image and analytics in step with the selected page.
         */
        override fun onPageSelected(position: Int) {
            indicator.selection = position
            // With four items lastIndex is 3. Position 3 shrinks the button to an icon-only form
            // with the dimension radius, negative padding and a transparent tint. Positions 0 to 2
            // restore the extended 100dp pill with 10dp padding and the on-surface tint.
            if (position == items.lastIndex) {
                fragment.buttonStart.cornerRadius = lastCornerRadius
                fragment.buttonStart.shrink()
                fragment.buttonStart.iconPadding = -iconPadding
                fragment.buttonStart.setIconTintResource(android.R.color.transparent)
            } else {
                fragment.buttonStart.cornerRadius = cornerRadius
                fragment.buttonStart.extend()
                fragment.buttonStart.iconPadding = iconPadding
                fragment.buttonStart.setIconTintResource(R.color.color_on_surface)
            }
            imageView.setImageResource(imageIds[position])
            // Analytics fire on every selection, so going back to page 0 sends the begin event
            // again. The middle pages send nothing. If the list had a single item, position 0
            // would match only the first branch, so the complete event would never be sent.
            when (position) {
                0 -> fragment.trackAnalyticsEventUseCase(AnalyticsEventFactory.createOnboardingBeginEvent())
                items.lastIndex -> fragment.trackAnalyticsEventUseCase(AnalyticsEventFactory.createOnboardingCompleteEvent())
            }
        }
    }
}
