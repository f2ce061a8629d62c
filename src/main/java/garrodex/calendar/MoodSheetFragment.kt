/*
 * Bottom sheet that lets the user set three slider values and returns them to whoever opened it.
 * create packs a request key and the current assessment into the arguments, and onViewCreated
 * preloads the sliders from them. The confirm button's MoodSheetClickListener posts a float array
 * under KEY_RESULTS to the parent fragment manager, using that request key. The sheet is forced
 * fully open when it appears.
 */
package garrodex.calendar

import net.zennorel.R
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import dream.api.Assessment
import extensions.BottomSheetHelper.expandBottomSheet
import app.booking.sheet.DialogExpandOnShowListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.slider.Slider

class MoodSheetFragment : BottomSheetDialogFragment() {

    companion object Factory {

        const val KEY_RESULTS = "KEY_RESULTS"
        const val ARG_MOOD = "ARG_MOOD"
        const val ARG_SLEEP = "ARG_SLEEP"
        const val ARG_CLARITY = "ARG_CLARITY"
        const val ARG_REQUEST_KEY = "ARG_REQUEST_KEY"

        /**
         * A missing assessment leaves the sliders at their layout defaults.
         */
        fun create(requestKey: String, assessment: Assessment?) = MoodSheetFragment().apply {
            // Mood seeds the motivation slider, sleep quality the energy slider and dream clarity
            // the clarity slider. A value of 0 in any slot means that slider is left at its
            // default.
            arguments = bundleOf(
                ARG_REQUEST_KEY to requestKey,
                ARG_MOOD to (assessment?.mood ?: 0),
                ARG_SLEEP to (assessment?.sleepQuality ?: 0),
                ARG_CLARITY to (assessment?.clarityOfDream ?: 0),
            )
        }

    }

    override fun getTheme() = R.style.GarroDex_BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Expansion is requested in two ways: the show listener acts once the dialog appears, and
        // expandBottomSheet is applied to the new dialog right away.
        dialog.setOnShowListener(DialogExpandOnShowListener(dialog, 2))
        expandBottomSheet(dialog as BottomSheetDialog)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.sheet_mood_sliders, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val motivationSlider = view.findViewById<Slider>(R.id.motivation_slider)
        val energySlider = view.findViewById<Slider>(R.id.energy_slider)
        val clarityNapSlider = view.findViewById<Slider>(R.id.clarity_nap_slider)

        val args = requireArguments()

        // Only positive values override the layout default. A stored 0, for example from a null
        // assessment, leaves the slider where the layout put it.
        val motivationRank = args.getInt(ARG_MOOD, 0)
        if (motivationRank > 0) {
            motivationSlider.value = motivationRank.toFloat()
        }

        val energyLevel = args.getInt(ARG_SLEEP, 0)
        if (energyLevel > 0) {
            energySlider.value = energyLevel.toFloat()
        }

        val clarityNap = args.getInt(ARG_CLARITY, 0)
        if (clarityNap > 0) {
            clarityNapSlider.value = clarityNap.toFloat()
        }

        val confirmButton = view.findViewById<View>(R.id.confirm)
        // Passes action 0 and the sliders in motivation, energy, clarity order, which
        // MoodSheetClickListener casts back and packs into its result array in that same order.
        confirmButton.setOnClickListener(
            MoodSheetClickListener(
                this,
                motivationSlider,
                energySlider,
                clarityNapSlider,
                0
            )
        )

    }

}
