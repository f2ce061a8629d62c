/*
 * Drives buying end to end, against a StandInServer for the account side and PlayBilling for the
 * store's answers. It covers the coin and session price screens with their offers, promo codes and
 * the store's cancel answer. It also covers the resend of a stored unsent purchase when the
 * activity returns to the foreground, the server refusing the same purchase again, and coupon
 * refusals through the repositories alone. start() signs up, creates a profile and sets the
 * account's balanceType on the server before launching MainActivity, and that type decides whether
 * top-up opens PurchasesDialog or PurchasesFragment. Each test uses its own phone number so the
 * shared log can be matched per user, and PlayBilling.launched records the product ids sent to the
 * store.
 */
package app.purchases

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountFragment
import app.di.Result
import app.di.ServiceLocator
import billing.model.UnsentPurchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.model.exception.CouponAlreadyUsedException
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.signUpThroughRepositories
import net.zennorel.startApp
import net.zennorel.texts
import net.zennorel.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ActivityReflector
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.reflector.Reflector.reflector
import standin.StandInServer
import standin.billing.PlayBilling

/** Buying sessions or coins from the account tab, and purchases delivered to the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PurchasesTest {

    private val app = RuntimeEnvironment.getApplication() as App

    // A signed-up user with a profile, whose balance counts as the server says; the app then starts
    private fun start(phone: String, balanceType: String = "MINUTE"): MainActivity {
        runBlocking {
            // The number is passed without a country code, and the server keys the account as +34
            // followed by it, as the lookup below shows.
            signUpThroughRepositories(app, server, phone)
            val created = ServiceLocator.getUserProfileRepository(app).createProfile("Ana", "ana@example.com", null, LocalDate.of(1990, 5, 17), 2, false)
            assertTrue(created is Result.Success)
        }
        // The balance type is set on the server's account after sign-up and before the activity
        // starts.
        server.accounts.accountByPhone("+34$phone").balanceType = balanceType
        val activity = startApp()
        // The wait does not assert, so a timeout is left for the next step to reveal.
        idleUntil { activity.fragmentNavigator.getCurrentFragment() != null }
        return activity
    }

    private fun MainActivity.accountTab(): Fragment {
        // Selecting the item runs the same listener a tap would.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.destinationAccount
        shadowOf(Looper.getMainLooper()).idle()
        // The wait needs both the AccountFragment and its view, because the caller reads views
        // from it straight away.
        idleUntil { fragmentNavigator.getCurrentFragment().let { it is AccountFragment && it.view != null } }
        return fragmentNavigator.getCurrentFragment()!!
    }

    // Account -> "Top up the balance": the price screen picks the purchase screen
    private inline fun <reified T : DialogFragment> MainActivity.topUp(): T {
        // support_container is the account tab's entry for topping up the balance.
        accountTab().requireView().findViewById<View>(R.id.support_container).performClick()
        // T is reified, which lets the inline function test is T at runtime.
        idleUntil { supportFragmentManager.fragments.any { it is T && it.view != null } }
        // single throws if there is no T or more than one.
        return supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    // The user leaves the app (home) and comes back to it: the activity stops, then restarts
    private fun comesBack(activity: MainActivity) = reflector(ActivityReflector::class.java, activity).run {
        // Robolectric's ActivityReflector calls the activity's lifecycle in the order pause, stop,
        // restart, resume, as leaving for home and coming back would, without creating the
        // activity again.
        performPause()
        performStop(false, "home")
        performRestart(true)
        performResume(true, "back")
    }

    // The purchase status sheet's message once it says [text]
    private fun MainActivity.paymentStatus(text: String): String? {
        // The wait is for the exact text, and whatever is then shown is returned, so assertEquals
        // reports the actual message on failure.
        idleUntil { statusMessage() == text }
        return statusMessage()
    }

    /**
     * singleOrNull returns null if there is no ErrorHandler or more than one, and the chain of
     * safe calls then yields null too.
     */
    private fun MainActivity.statusMessage() = supportFragmentManager.fragments.filterIsInstance<ErrorHandler>().singleOrNull()
        ?.view?.findViewById<TextView>(R.id.message)?.text?.toString()

    @Test
    fun coinsWithAPromoCodeAndTheDiscountCountdown_aPurchaseIsCancelledInTheStore() {
        // A CURRENCY balance opens the coins dialog.
        val activity = start("600100001", balanceType = "CURRENCY")
        val view = activity.topUp<PurchasesDialog>().requireView()

        // The server's packages (a first purchase: the welcome price of 100 coins) with the store's titles and prices
        idleUntil { "$24.99" in texts(view) }
        // containsAll ignores order, and the full text list is the failure message.
        assertTrue(texts(view).toString(), texts(view).containsAll(listOf("50 coins", "$4.99", "100 coins", "$6.99", "300 coins", "$24.99")))
        assertEquals("Special offer", view.findViewById<TextView>(R.id.textOffer).text.toString())
        val timer = view.findViewById<TextView>(R.id.textTimer)
        // Two or three groups of two digits separated by colons, such as 05:30 or 01:05:30.
        assertTrue(timer.isShown && timer.text.matches(Regex("\\d\\d:\\d\\d(:\\d\\d)?")))

        // A code the server does not know shows its refusal; a top-up coupon's code shows its bonus
        view.findViewById<View>(R.id.buttonDeposit).performClick()
        val code = view.findViewById<EditText>(R.id.input_edit_text)
        // The server knows no such code.
        code.setText("NOPE")
        view.findViewById<View>(R.id.button_apply).performClick()
        // The refusal appears in a dialog, so its texts are read from that dialog's decor view.
        idleUntil { "The code NOPE is not valid" in texts(ShadowDialog.getLatestDialog()?.window?.decorView) }
        assertTrue("The code NOPE is not valid" in texts(ShadowDialog.getLatestDialog()?.window?.decorView))
        code.setText("WELCOME10")
        view.findViewById<View>(R.id.button_apply).performClick()
        val applied = view.findViewById<TextView>(R.id.textCodeApplied)
        idleUntil { applied.isShown }
        // The bonus text is checked only once the view showing it is visible.
        assertEquals("Bonus applied: 10% more coins", applied.text.toString())

        // The package picked at the start is bought: the store answers that the user cancelled, nothing is delivered
        val buy = view.findViewById<TextView>(R.id.buttonPurchase)
        idleUntil { buy.isShown }
        // The package picked at the start is the $24.99 one.
        assertEquals("Buy for $24.99", buy.text.toString())
        buy.performClick()
        // paymentStatus waits for the status sheet to show this message.
        assertEquals("The purchase was canceled.", activity.paymentStatus("The purchase was canceled."))
        // The store was asked for 20_coins_300, the id behind the $24.99 package.
        assertEquals("20_coins_300", PlayBilling.launched.last())
        // The cancel in the store means the server got no purchase.
        assertFalse(server.log.any { it.startsWith("purchase of") })
    }

    @Test
    fun sessionsInTheListOfPackages_aPurchaseIsCancelledInTheStore() {
        // The default MINUTE balance opens the sessions fragment.
        val activity = start("600100002")
        val view = activity.topUp<PurchasesFragment>().requireView()

        val list = view.findViewById<RecyclerView>(R.id.purchases_recycler)
        idleUntil { "5 sessions" in texts(view) }
        assertTrue(texts(view).toString(), texts(view).containsAll(listOf("1 session", "$9.99", "5 sessions", "$34.99")))
        // The adapter's items, read in order, as name and price pairs.
        assertEquals(listOf("1 session" to "$9.99", "5 sessions" to "$34.99", "20 sessions" to "$159.99"), (list.adapter as PurchaseAdapter).items.map { it.name to it.price })
        assertTrue(view.findViewById<TextView>(R.id.timer).isShown)

        // A package tapped goes to the store, which answers that the user cancelled
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.container).performClick()
        // The first row's container was tapped, and the store answered with a cancel.
        assertEquals("The purchase was canceled.", activity.paymentStatus("The purchase was canceled."))
        // The first row goes to the store as sessions_1.
        assertEquals("sessions_1", PlayBilling.launched.last())
    }

    @Test
    fun anUnsentPurchaseIsResentWhenTheAppComesBack_theBalanceShows_aDuplicateIsCountedDelivered() {
        // A purchase the store reports carries no valid signature: the app drops it
        val reported = PlayBilling.reportPurchase("sessions_5")
        val activity = start("600100003")
        // A purchase stored unsent, as the app stores one before it reaches the server
        val billing = ServiceLocator.getBillingRepository(app, app.applicationScope)
        // Called under runBlocking, so the purchase is stored before the balance is read.
        runBlocking { billing.startChat(UnsentPurchase("token-1", "sessions_5", 1_700_000_000_000)) }
        val balance = activity.accountTab().requireView().findViewById<TextView>(R.id.balance_active)
        idleUntil { balance.text.isNotEmpty() }
        // Nothing has reached the server yet, so the MINUTE balance is zero.
        assertEquals("0 minutes", balance.text.toString())

        // The app leaves and comes back: the unsent purchase goes to the server, which credits it
        comesBack(activity)
        // Waits until getActiveChatIds returns an empty list.
        idleUntil { runBlocking { billing.getActiveChatIds() }.isEmpty() }
        assertTrue(server.log.contains("purchase of +34600100003: sessions_5 (token-1)"))
        // The purchase the app dropped never reached the server.
        assertFalse(server.log.any { it.contains(reported) })
        // Switching to home and back to account makes the next balance read come from a freshly
        // shown view.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.destinationHome
        shadowOf(Looper.getMainLooper()).idle()
        val shown = activity.accountTab().requireView().findViewById<TextView>(R.id.balance_active)
        // The delivered sessions_5 purchase shows as 50 minutes.
        idleUntil { shown.text.toString() == "50 minutes" }
        assertEquals("50 minutes", shown.text.toString())

        // The same purchase stored again is refused by the server as a duplicate: the app counts it delivered, the balance stays
        runBlocking { billing.startChat(UnsentPurchase("token-1", "sessions_5", 1_700_000_000_000)) }
        // The same token and product are sent again when the activity comes back.
        comesBack(activity)
        idleUntil { runBlocking { billing.getActiveChatIds() }.isEmpty() }
        assertTrue(runBlocking { billing.getActiveChatIds() }.isEmpty())
        // Only the first delivery is logged as a purchase, so the resend was not credited a second
        // time.
        assertEquals(1, server.log.count { it.startsWith("purchase of +34600100003") })
        // The account still holds the 5 sessions from the first delivery.
        assertEquals(5, server.accounts.accountByPhone("+34600100003").sessionCount)
    }

    @Test
    fun couponRefusals_anUnknownCodeAndAUsedCoupon() {
        // Repositories only: no activity is started in this test.
        runBlocking { signUpThroughRepositories(app, server, "600100004") }
        // The server's account object is held so its amount can be read after the delivery.
        val account = server.accounts.accountByPhone("+34600100004")
        val coupons = ServiceLocator.getCouponsRepository(app)
        val billing = ServiceLocator.getBillingRepository(app, app.applicationScope)
        runBlocking {
            val unknown = coupons.redeemCoupon("NOPE")
            // The cast to Result.Failure throws if the unknown code was accepted.
            assertEquals("The code NOPE is not valid", (unknown as Result.Failure).exception.message)
            // The top-up coupon's code is accepted at this point.
            assertTrue(coupons.redeemCoupon("WELCOME10") is Result.Success)

            // A purchase delivered gets the top-up bonus, which uses the coupon up
            assertTrue(billing.createChatRemote("coins_100", "token-2", 1_700_000_000_000) is Result.Success)
            // The coins_100 package with the 10% bonus: 100 + 100 × 0.10 = 110.
            assertEquals(110f, account.amount)

            val used = coupons.redeemCoupon("WELCOME10")
            // The coupon is used up by the delivery, so a second redeem fails with
            // CouponAlreadyUsedException.
            assertTrue((used as Result.Failure).exception is CouponAlreadyUsedException)
            // Looking up the same coupon by its id fails with the same message.
            assertEquals("This coupon has already been used", (coupons.getCoupon("coupon-welcome") as Result.Failure).exception.message)
        }
    }

    companion object {
        /**
         * A single server is shared by the class, so accounts and log entries from earlier tests
         * remain.
         */
        private val server = StandInServer()

        // Before App starts, so that ServiceLocator builds its clients for the stand-in
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
