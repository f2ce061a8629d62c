/*
 * Dismisses the sheet before navigating, and uses the picked sign's id as the index of the
 * horoscope to open.
 */
package app.birthdata

import app.horoscope.model.ZodiacSign
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A sign picked in the horoscope's sign sheet: the sheet closes and that sign's horoscope opens.
 */
class SignPickListener(private val fragment: HoroscopeFragment, private val dialog: BottomSheetDialog) : (ZodiacSign) -> Unit {

    override fun invoke(sign: ZodiacSign) {
        dialog.dismiss()
        fragment.navigator.showZodiacSign(index = sign.id)
    }
}
