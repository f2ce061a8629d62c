/*
 * Starts the store purchase for a chosen product. It first shows the STORE_WAITING payment status,
 * then gets the billing repository from ServiceLocator using the App instance and its scope. The
 * repository is then bound to the hosting activity and product. The fragment must be attached, or
 * requireContext and requireActivity throw.
 */
package app.purchases

import app.di.ServiceLocator
import app.navigation.FragmentNavigator
import com.android.billingclient.api.ProductDetails
import net.zennorel.App

class PurchaseLaunchLambda(
    private val viewModel: FragmentNavigator,
    private val fragment: PurchasesDialog
) : (ProductDetails) -> Unit {
    override fun invoke(skuDetails: ProductDetails) {
        viewModel.showPaymentStatus(PaymentState.STORE_WAITING)
        val app = fragment.requireContext().applicationContext as App
        val billingRepository = ServiceLocator.getBillingRepository(app, app.applicationScope)
        billingRepository.bindFragment(fragment.requireActivity(), skuDetails)
    }
}
