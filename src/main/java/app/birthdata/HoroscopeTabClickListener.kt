/*
 * When clicked, finds the horoscope for the selected tab and downloads its share image as a bitmap
 * through Glide into a SaveBitmapTarget under a generated file name; without an image it shows a
 * message instead.
 */
package app.birthdata

import net.zennorel.R
import android.view.View
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import extensions.MessageUtils
import app.horoscope.model.Horoscope

class HoroscopeTabClickListener(
    private val horoscopes: LinkedHashMap<Any, Horoscope>,
    private val tabLayout: TabLayout,
    private val fragment: HoroscopeFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val initialTab = HoroscopeFragment.initialTab
        // The selected tab's tag is the map key; if no tab is selected or the tag has no entry,
        // the click does nothing.
        val zodiacSignHoroscope = horoscopes[tabLayout.getTabAt(tabLayout.selectedTabPosition)?.tag]
        if (zodiacSignHoroscope != null) {
            val shareImage = zodiacSignHoroscope.shareImage
            if (shareImage == null) {
                MessageUtils.showMessage(fragment, fragment.getString(R.string.may_not_have_a_image))
            } else {
                // Joining sign name and date makes the same sign and day always produce the same
                // file name.
                val name =
                    "${zodiacSignHoroscope.zodiacSign.name}_${zodiacSignHoroscope.date}.jpeg"
                Glide.with(fragment).asBitmap()
                    .load(shareImage)
                    .into(SaveBitmapTarget(fragment, name))
            }
        }
    }
}
