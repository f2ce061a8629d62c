/*
 * Shows how far a dream's image has progressed through up to four steps. Each step that has been
 * reached gets a tinted icon, a filled background in the theme colour and a set label alpha. The
 * read button is constrained below the last step reached. setDream turns the ImageState into a
 * step count. Null or NEW reaches step 1. IN_PROCESS reaches 2 or 3, depending on whether
 * interpretation text exists. COMPLETED and ERROR reach all four and reveal the read button.
 * setDream only adds marks and never clears earlier ones. The read and question-mark buttons both
 * call onCheckClick.
 */
package net.zennorel.ui.garrodex

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import dream.api.Dream
import dream.api.ImageState
import net.zennorel.R

class DreamAnalysisView(context: Context, attrs: AttributeSet?) :
	FrameLayout(context, attrs, 0) {

	private lateinit var imageState1: ImageView
	private lateinit var imageState2: ImageView
	private lateinit var imageState3: ImageView
	private lateinit var imageState4: ImageView
	private lateinit var textState1: TextView
	private lateinit var textState2: TextView
	private lateinit var textState3: TextView
	private lateinit var textState4: TextView
	private lateinit var buttonRead: View
	var onCheckClick: (() -> Unit)? = null

	private lateinit var constraintLayout: ConstraintLayout
	/**
	 * This single ConstraintSet is reused by every setDream call. clone copies the layout's
	 * current constraints first, so only the read button's top anchor changes.
	 */
	private val constraintSet = ConstraintSet()
	private val tintList: ColorStateList = ColorStateList.valueOf(-0x1)
	private val dimmedAlpha: Float = 1f
	/**
	 * The colour is resolved once, on first use, from the night mode at that moment: blue_bright
	 * for the dark theme, primary otherwise.
	 */
	private val backgroundFilled: Int by lazy {
		val isDarkTheme =
			context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
		ContextCompat.getColor(context, if (isDarkTheme) R.color.blue_bright else R.color.primary)
	}

	init {
		// The child views are only inflated here. The lateinit fields are assigned in
		// onFinishInflate, so setDream must not run before that.
		inflate(context, R.layout.fragment_dream_analysis, this)
	}

	override fun onFinishInflate() {
		super.onFinishInflate()
		imageState1 = findViewById(R.id.imageViewState1)
		imageState2 = findViewById(R.id.imageViewState2)
		imageState3 = findViewById(R.id.imageViewState3)
		imageState4 = findViewById(R.id.imageViewState4)
		textState1 = findViewById(R.id.textState1)
		textState2 = findViewById(R.id.textState2)
		textState3 = findViewById(R.id.textState3)
		textState4 = findViewById(R.id.textState4)
		constraintLayout = findViewById(R.id.constraintToChange)
		// A null onCheckClick turns clicks on either button into no-ops.
		buttonRead = findViewById<View>(R.id.garrodexButtonRead).apply {
			setOnClickListener { onCheckClick?.invoke() }
		}
		findViewById<View>(R.id.buttonQuestionMark).apply {
			setOnClickListener { onCheckClick?.invoke() }
		}
	}

	fun setDream(dream: Dream) {
		when (dream.interpretation.getImageState()) {
			// A missing state is treated like NEW: only step 1 is marked, and the button sits
			// under its icon.
			null, ImageState.NEW -> {
				imageState1.imageTintList = tintList
				imageState1.setBackgroundColor(backgroundFilled)
				textState1.alpha = dimmedAlpha
				constraintSet.clone(constraintLayout)
				constraintSet.connect(R.id.garrodexButtonRead, ConstraintSet.TOP, R.id.imageViewState1, ConstraintSet.BOTTOM)
				constraintSet.applyTo(constraintLayout)
			}
			ImageState.IN_PROCESS -> {
				imageState1.imageTintList = tintList
				imageState1.setBackgroundColor(backgroundFilled)
				textState1.alpha = dimmedAlpha
				imageState2.imageTintList = tintList
				imageState2.setBackgroundColor(backgroundFilled)
				textState2.alpha = dimmedAlpha
				// For example, IN_PROCESS with empty interpretation text marks steps 1 and 2 and
				// anchors the button under icon 2. With non-empty text it marks steps 1 to 3 and
				// anchors the button under icon 3.
				val hasInterpretation = dream.interpretation.getInterpretation().isNotEmpty()
				if (hasInterpretation) {
					imageState3.imageTintList = tintList
					imageState3.setBackgroundColor(backgroundFilled)
					textState3.alpha = dimmedAlpha
				}
				constraintSet.clone(constraintLayout)
				if (hasInterpretation) {
					constraintSet.connect(R.id.garrodexButtonRead, ConstraintSet.TOP, R.id.imageViewState3, ConstraintSet.BOTTOM)
				} else {
					constraintSet.connect(R.id.garrodexButtonRead, ConstraintSet.TOP, R.id.imageViewState2, ConstraintSet.BOTTOM)
				}
				constraintSet.applyTo(constraintLayout)
			}
			// ERROR is displayed exactly like COMPLETED, with all four steps marked.
			ImageState.COMPLETED, ImageState.ERROR -> {
				imageState1.imageTintList = tintList
				imageState1.setBackgroundColor(backgroundFilled)
				textState1.alpha = dimmedAlpha
				imageState2.imageTintList = tintList
				imageState2.setBackgroundColor(backgroundFilled)
				textState2.alpha = dimmedAlpha
				imageState3.imageTintList = tintList
				imageState3.setBackgroundColor(backgroundFilled)
				textState3.alpha = dimmedAlpha
				imageState4.imageTintList = tintList
				imageState4.setBackgroundColor(backgroundFilled)
				textState4.alpha = dimmedAlpha
				constraintSet.clone(constraintLayout)
				constraintSet.connect(R.id.garrodexButtonRead, ConstraintSet.TOP, R.id.imageViewState4, ConstraintSet.BOTTOM)
				constraintSet.applyTo(constraintLayout)
				// Only this branch makes the read button visible, and nothing in this view hides
				// it again.
				buttonRead.visibility = View.VISIBLE
			}
		}
	}
}
