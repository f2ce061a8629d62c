/*
 * Builds the horoscope screen from two date-tagged tabs, a text view fed from a local
 * date-to-horoscope map, and the sign's name and icon, all driven by observers on
 * BirthDataConfirmViewModel. The horoscope observer refills the map and resets to the first tab,
 * the tab listener reads the same map, and the save button's listener receives it too, so all
 * three share one map for the life of the view. Sign icons load through a Glide builder prepared
 * before any observer is registered.
 */
package app.birthdata

import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import app.click.ClickActionDispatcher
import app.click.ViewClickDispatcher
import app.horoscope.model.Horoscope
import app.image.PictureLayerListener
import app.ui.base.BaseFragment
import app.util.StateError
import app.util.StateSuccess
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.material.tabs.TabLayout
import extensions.MessageUtils
import extensions.viewModelFactory
import net.zennorel.R
import java.time.LocalDate

/**
 * Today's and tomorrow's horoscope of one zodiac sign (ARG_SIGN_ID), one tab each; the sign can be
 * changed from the sign sheet, and the image of the shown horoscope saved.
 */
class HoroscopeFragment : BaseFragment() {

    companion object Factory {
        /** The tab shown first: today. */
        const val initialTab = 0

        /**
         * Stores index under the same ARG_SIGN_ID key the ViewModel reads, so the sign to show
         * travels only through the arguments.
         */
        fun create(index: Int) = HoroscopeFragment().apply {
            arguments = bundleOf("ARG_SIGN_ID" to index)
        }
    }

    val viewModel: BirthDataConfirmViewModel by viewModels(
        factoryProducer = { viewModelFactory(this) }
    )

    /**
     * Assigned in onViewCreated before the observers are attached, so the sign observer always
     * finds it set.
     */
    lateinit var requestBuilder: RequestBuilder<PictureDrawable>

    override fun shouldShowBottomNav() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_horoscope, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestBuilder = Glide.with(this)
            .`as`(PictureDrawable::class.java)
            .listener(PictureLayerListener())
        val tabs = view.findViewById<TabLayout>(R.id.tabs)
        val textHoroscope = view.findViewById<TextView>(R.id.textHoroscope)
        val textSign = view.findViewById<TextView>(R.id.textSign)
        val imageSign = view.findViewById<ImageView>(R.id.imageSign)
        // Keys are LocalDate values matched against the tabs' LocalDate tags, so lookups rely on
        // value equality between a tab's tag and the ViewModel's date keys.
        val horoscopes = LinkedHashMap<Any, Horoscope>()

        view.findViewById<View>(R.id.back_button).setOnClickListener(ClickActionDispatcher(8, this))
        view.findViewById<View>(R.id.buttonChangeSign).setOnClickListener(ViewClickDispatcher(11, this))
        view.findViewById<View>(R.id.buttonSave).setOnClickListener(HoroscopeTabClickListener(horoscopes, tabs, this))

        // The first added tab is selected at once, before the listener below exists, so no text is
        // set from here.
        tabs.addTab(tabs.newTab().setText(R.string.today).setTag(LocalDate.now()))
        tabs.addTab(tabs.newTab().setText(R.string.tomorrow).setTag(LocalDate.now().plusDays(1)))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A date with no loaded horoscope clears the text, since the lookup yields null.
                textHoroscope.text = horoscopes[tab?.tag]?.text
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        viewModel.horoscopeState.observe(viewLifecycleOwner) { state ->
            if (state is StateSuccess) {
                horoscopes.clear()
                // A date whose horoscope failed to load is left out, so its tab shows no text.
                state.value.forEach { (date, horoscope) -> if (horoscope != null) horoscopes[date] = horoscope }
                // If today's tab is already selected, select() counts as a reselect and the
                // listener does not set the text, so the next line sets it directly.
                tabs.getTabAt(initialTab)?.select()
                textHoroscope.text = horoscopes[tabs.getTabAt(tabs.selectedTabPosition)?.tag]?.text
            }
        }
        viewModel.zodiacSignState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is StateSuccess -> {
                    textSign.text = state.value.name
                    // The icon string is parsed as a Uri and decoded through requestBuilder into a
                    // PictureDrawable.
                    requestBuilder.load(Uri.parse(state.value.icon)).into(imageSign)
                }
                is StateError -> MessageUtils.showMessage(this, state.message ?: getString(R.string.something_went_wrong))
                else -> {}
            }
        }
    }
}
