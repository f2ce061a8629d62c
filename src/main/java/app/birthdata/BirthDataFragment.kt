/*
 * Runs a two-step birth data entry: in DATE mode only the date input shows, and confirming opens a
 * new TIME-mode instance that receives the picked date through its arguments. Picks from touch
 * handlers, picker callbacks and the view model's date of birth land in selectedDate and
 * selectedTime, and these decide whether the confirm button is enabled. submit hands the date and
 * the optional time to SaveBirthInfo. A successful zodiacSignResult goes to ResultCallback, and an
 * error shows a message. The nested classes are small function objects for view model lookup,
 * inset margins and LiveData observation.
 */
package app.birthdata

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.click.ClickActionDispatcher
import app.selection.SelectionEvent
import app.ui.base.BaseFragment
import app.ui2.TouchListener
import app.util.Event
import app.util.StateError
import app.util.StateSuccess
import extensions.MessageUtils
import extensions.viewModelFactory
import kotlinx.coroutines.launch
import net.zennorel.R
import net.zennorel.ui.horoscope.BirthDateInput
import net.zennorel.ui.horoscope.BirthTimeInput
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.FunctionAdapter

class BirthDataFragment : BaseFragment() {
	/**
	 * A function object that returns the fragment it was built with on every call.
	 */
	internal class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
		override fun invoke(): Fragment {
			return fragment
		}
	}

	/**
	 * Calls the wrapped provider on every invocation, so the owner is looked up when asked for and
	 * not when this is built.
	 */
	internal class ViewModelOwnerProvider(private val provider: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
		override fun invoke(): ViewModelStoreOwner {
			return provider()
		}
	}

	/**
	 * Reading owner.value resolves the Lazy on the first call, and later calls reuse that owner.
	 */
	internal class ViewModelStoreProvider(private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
		override fun invoke(): ViewModelStore {
			return owner.value.viewModelStore
		}
	}

	/**
	 * Uses the owner's default creation extras when it implements
	 * HasDefaultViewModelProviderFactory, and CreationExtras.Empty otherwise.
	 */
	internal class ViewModelExtrasProvider(private val owner: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
		override fun invoke(): CreationExtras {
			val storeOwner = owner.value
			val owner = storeOwner as? HasDefaultViewModelProviderFactory
			return if (owner != null) owner.defaultViewModelCreationExtras else CreationExtras.Empty
		}
	}

	/**
	 * Applies a top inset. The back button's top margin becomes the inset, and layoutTop's becomes
	 * baseTop plus the inset. For example, baseTop 16 and inset 24 give 40. Because baseTop is
	 * captured once, repeated calls replace the margin instead of adding to it.
	 */
	internal class LayoutMarginUpdater(private val buttonBack: ImageView, private val layoutTop: View, private val baseTop: Int) : (Any) -> Unit {
		override fun invoke(value: Any) {
			// The value must be a Number, or the cast throws ClassCastException.
			val inset = (value as Number).toInt()
			val backParams = buttonBack.getLayoutParams() as ViewGroup.MarginLayoutParams
			backParams.setMargins(backParams.leftMargin, inset, backParams.rightMargin, backParams.bottomMargin)
			// Setting the params again makes the view pick up the changed margin on its next
			// layout.
			buttonBack.setLayoutParams(backParams)
			val topParams = layoutTop.getLayoutParams() as ViewGroup.MarginLayoutParams
			topParams.setMargins(topParams.leftMargin, baseTop + inset, topParams.rightMargin, topParams.bottomMargin)
			layoutTop.setLayoutParams(topParams)
		}
	}

	/**
	 * Adapts a plain function to a LiveData Observer. Equality and hashCode follow the wrapped
	 * function, so two adapters around the same function compare equal.
	 */
	internal class ObserverAdapter(private val function: (Any) -> Unit) : Observer<Any>, FunctionAdapter {
		override fun getFunctionDelegate(): Function<*> = function

		override fun onChanged(value: Any) {
			function(value)
		}

		override fun equals(other: Any?): Boolean {
			return other is Observer<*> && other is FunctionAdapter && function == other.getFunctionDelegate()
		}

		override fun hashCode(): Int {
			return function.hashCode()
		}
	}

	/** DATE asks for the birth date, TIME (opened with that date) for the birth time. */
	enum class Mode { DATE, TIME }

	/**
	 * Both builders store the mode and date in the arguments as Serializable values under ARG_MODE
	 * and ARG_DATE. create just delegates to newInstance.
	 */
	companion object Factory {
		fun newInstance(mode: Mode, date: LocalDate?) = BirthDataFragment().apply {
			arguments = bundleOf("ARG_MODE" to mode, "ARG_DATE" to date)
		}

		fun create(mode: Mode, date: LocalDate?) = newInstance(mode, date)
	}

	private val viewModel: BirthDataViewModel by viewModels(
		factoryProducer = { viewModelFactory(this) }
	)

	/**
	 * Read from the arguments on each access. requireArguments throws if the fragment was built
	 * without arguments.
	 */
	val mode: Mode
		get() = requireArguments().getSerializable("ARG_MODE") as Mode

	/**
	 * Starts as the ARG_DATE argument, set in onCreate, and can be null in DATE mode. selectedTime
	 * is never taken from arguments, so a TIME screen starts with no time.
	 */
	var selectedDate: LocalDate? = null
	var selectedTime: LocalTime? = null
	/**
	 * These three are assigned in onViewCreated. Handlers that touch them earlier throw
	 * UninitializedPropertyAccessException.
	 */
	lateinit var birthDateInput: BirthDateInput
	lateinit var birthTimeInput: BirthTimeInput
	lateinit var buttonConfirm: Button

	override fun shouldShowBottomNav() = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		selectedDate = requireArguments().getSerializable("ARG_DATE") as LocalDate?
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
		inflater.inflate(R.layout.fragment_birth_data, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val buttonBack = view.findViewById<ImageView>(R.id.back_button)
		val layoutTop = view.findViewById<View>(R.id.layoutTop)
		birthDateInput = view.findViewById(R.id.birthDateInput)
		birthTimeInput = view.findViewById(R.id.birthTimeInput)
		buttonConfirm = view.findViewById(R.id.buttonConfirm)
		// The margin is captured before any inset is applied, so LayoutMarginUpdater can always
		// add to the layout's own value.
		val baseTop = (layoutTop.layoutParams as ViewGroup.MarginLayoutParams).topMargin
		MessageUtils.applyTopInset(this, LayoutMarginUpdater(buttonBack, layoutTop, baseTop))

		buttonBack.setOnClickListener(BirthDataClickListener(this, 0))
		val isDateMode = mode == Mode.DATE
		view.findViewById<TextView>(R.id.textTitle)
			.setText(if (isDateMode) R.string.birth_date_title else R.string.birth_time_title)
		birthDateInput.visibility = if (isDateMode) View.VISIBLE else View.GONE
		birthTimeInput.visibility = if (isDateMode) View.GONE else View.VISIBLE
		// The selections live on the fragment, not the view, so a recreated view shows earlier
		// picks again.
		selectedDate?.let { birthDateInput.setDate(it) }
		selectedTime?.let { birthTimeInput.setTime(it) }
		// Confirm is enabled only when the current mode's value is set. For example, a TIME screen
		// opened with a date but no time starts disabled.
		buttonConfirm.isEnabled = (if (isDateMode) selectedDate else selectedTime) != null
		if (isDateMode) {
			birthDateInput.setOnTouchListener(TouchListener(1, this))
			buttonConfirm.setOnClickListener(BirthDataClickListener(this, 1))
		} else {
			// Kind 0 opens a time picker on finger-down.
			birthTimeInput.setOnTouchListener(BirthInputTouchListener(0, this))
			buttonConfirm.setOnClickListener(ClickActionDispatcher(7, this))
		}

		// The profile's birthday fills the entry when nothing is chosen yet.
		viewModel.dateOfBirth.observe(viewLifecycleOwner, ObserverAdapter { event ->
			@Suppress("UNCHECKED_CAST")
			(event as Event<LocalDateTime>).handle(BirthDateTimeHandler(this))
		})
		// On success, the sign's id is wrapped in a SelectionEvent for ResultCallback. On error,
		// the message falls back to something_went_wrong. Other states are ignored.
		viewModel.zodiacSignResult.observe(viewLifecycleOwner) { state ->
			when (state) {
				is StateSuccess -> state.value.handle { sign -> ResultCallback(this)(SelectionEvent(sign.id)) }
				is StateError -> MessageUtils.showMessage(this, state.message ?: getString(R.string.something_went_wrong))
				else -> {}
			}
		}
	}

	/** Saves the birth date and time and finds the zodiac sign; the result opens its horoscope. */
	fun submit() {
		// Without a date nothing is saved. A null selectedTime is passed on as it is.
		val date = selectedDate ?: return
		// Runs in lifecycleScope, so the work is cancelled when the fragment's lifecycle is
		// destroyed.
		lifecycleScope.launch { SaveBirthInfo(viewModel, date, selectedTime).run() }
	}
}
