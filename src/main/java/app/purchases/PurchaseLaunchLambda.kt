package app.purchases

import app.di.ServiceLocator
import app.navigation.FragmentNavigator
import com.android.billingclient.api.SkuDetails
import net.zennorel.App

/**
 * Starts the store flow for one SKU, setting the waiting status first so it is shown before the
 * billing flow is bound.
 */
class PurchaseLaunchLambda(
    private val viewModel: FragmentNavigator,
    private val fragment: PurchasesDialog
) : (SkuDetails) -> Unit {
    override fun invoke(skuDetails: SkuDetails) {
        viewModel.showPaymentStatus(PurchaseStatus.STORE_WAITING)
        // Casting to App fails if the application context is not an App.
        val app = fragment.requireContext().applicationContext as App
        val billingRepository = ServiceLocator.getBillingRepository(app, app.applicationScope)
        billingRepository.bindFragment(fragment.requireActivity(), skuDetails)
    }
}
