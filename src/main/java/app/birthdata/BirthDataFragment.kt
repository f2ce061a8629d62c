package app.birthdata

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import app.lazy.Lazy
import kotlin.jvm.internal.FunctionAdapter

internal class BirthDataFragment {
	internal class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
		override fun invoke(): Fragment {
			return fragment
		}
	}

	internal class ViewModelOwnerProvider(private val provider: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
		override fun invoke(): ViewModelStoreOwner {
			return provider()
		}
	}

	internal class ViewModelStoreProvider(private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
		override fun invoke(): ViewModelStore {
			return owner.value.viewModelStore
		}
	}

	/**
	 * Falls back to empty extras when the owner supplies no default factory.
	 */
	internal class ViewModelExtrasProvider(private val owner: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
		override fun invoke(): CreationExtras {
			val storeOwner = owner.value
			val owner = storeOwner as? HasDefaultViewModelProviderFactory
			return if (owner != null) owner.defaultViewModelCreationExtras else CreationExtras.Empty
		}
	}

	/**
	 * Pushes the back button down by the inset, and the top layout by its base margin plus the
	 * inset.
	 */
	internal class LayoutMarginUpdater(private val buttonBack: ImageView, private val layoutTop: View, private val baseTop: Int) : (Any) -> Unit {
		override fun invoke(value: Any) {
			val inset = (value as Number).toInt()
			val backParams = buttonBack.getLayoutParams() as ViewGroup.MarginLayoutParams
			backParams.setMargins(backParams.leftMargin, inset, backParams.rightMargin, backParams.bottomMargin)
			buttonBack.setLayoutParams(backParams)
			val topParams = layoutTop.getLayoutParams() as ViewGroup.MarginLayoutParams
			topParams.setMargins(topParams.leftMargin, baseTop + inset, topParams.rightMargin, topParams.bottomMargin)
			layoutTop.setLayoutParams(topParams)
		}
	}

	internal class ObserverAdapter(private val function: (Any) -> Unit) : Observer<Any>, FunctionAdapter {
		override val functionDelegate: Function<*>
			get() = function

		override fun onChanged(value: Any) {
			function(value)
		}

		override fun equals(other: Any?): Boolean {
			// Equality goes by the wrapped function, so removing an observer matches an equal
			// adapter.
			return other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
		}

		override fun hashCode(): Int {
			return function.hashCode()
		}
	}
}
