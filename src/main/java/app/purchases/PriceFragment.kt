/*
 * Loads the cached profile once the fragment is started, opens the next purchase screen and then
 * dismisses itself. When the profile loads and its balance type is CURRENCY, the price stored by
 * the factory goes to PurchasesDialog. In every other case PurchasesFragment is opened. The
 * factory and loadPrice share one argument key, and the key is written only when a price is given.
 * The dialog window is created without the dim behind it.
 */
package app.purchases

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStateAtLeast
import app.di.Result
import app.di.ServiceLocator
import app.dispatchers.DefaultDispatchers
import app.model.BalanceType
import app.ui.base.NavigatorDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.zennorel.App
import profile.GetCachedProfileUseCase

class PriceFragment : NavigatorDialogFragment() {
    
    init {
        // Waits once for the fragment to be started, then loads the profile
        lifecycleScope.launch {
            // withStateAtLeast runs the block once the lifecycle is at least STARTED. loadPrice
            // needs this because it calls requireContext and requireArguments, which throw while
            // the fragment is detached.
            lifecycle.withStateAtLeast(Lifecycle.State.STARTED) {
                loadPrice(this)
            }
        }
    }
    
    /**
     * The scope is the coroutine launched from lifecycleScope in init, so the profile load below
     * runs as a child of that lifecycle-bound work.
     */
    private fun loadPrice(scope: CoroutineScope) {
        // The `as` cast throws ClassCastException if the application object is not App.
        val app = requireContext().applicationContext as App
        val getCachedProfileUseCase = GetCachedProfileUseCase(
            ServiceLocator.getUserProfileRepository(app), DefaultDispatchers
        )
        scope.launch {
            val profile = getCachedProfileUseCase.getProfile()
            // The price is non-null only when the load succeeded, the balance is CURRENCY and
            // ARG_PRICE exists. For example, a failed load or any other balance type gives null.
            // The containsKey check is needed because Bundle.getFloat returns 0f for a missing
            // key.
            val price: Float? = if (profile is Result.Success) {
                if (profile.data.balanceType == BalanceType.CURRENCY) {
                    if (requireArguments().containsKey("ARG_PRICE")) {
                        requireArguments().getFloat("ARG_PRICE")
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
            
            // This repeats the price condition. A CURRENCY profile with no stored price still
            // reaches PurchasesDialog, with a null price.
            if (profile is Result.Success && profile.data.balanceType == BalanceType.CURRENCY) {
                navigator.showDialog(PurchasesDialog.getInstance(price))
            } else {
                navigator.showDialog(PurchasesFragment())
            }
            // The fragment dismisses itself only after the next dialog has been handed to the
            // navigator.
            dismiss()
        }
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The flag is cleared so this dialog does not darken the screen behind it.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return dialog
    }

    companion object Factory {
        /**
         * The price is stored only when given; loadPrice checks for the key.
         */
        fun create(price: Float?) = PriceFragment().apply {
            // A null price leaves the Bundle empty, so loadPrice treats it as absent rather than
            // as 0f.
            arguments = Bundle().apply { price?.let { putFloat("ARG_PRICE", it) } }
        }
    }
}
