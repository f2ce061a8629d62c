/*
 * Two test classes check coupons against the StandInServer. CouponsTest opens the coupon screen
 * from the account tab, checks the list, applies an unknown and then a known promo code, and opens
 * a coupon's detail. ChatCouponTest, with its own class and server, has the server offer a coupon
 * in a chat and checks the chat's banner and history. Each class starts its server in a
 * @BeforeClass so the app's clients are built against it.
 */
package app.coupons

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountFragment
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.openChatFromChatsTab
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.tab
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
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** The user's coupons: the list and a promo code on the account's coupon screen, a coupon's detail, a coupon in a chat. */
@RunWith(RobolectricTestRunner::class)
class CouponsTest {

    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * Signs up, starts the app, and waits for its first fragment before handing back the activity.
     */
    private fun start(phone: String): MainActivity {
        signUpWithProfile(app, server, phone)
        val activity = startApp()
        idleUntil { activity.fragmentNavigator.getCurrentFragment() != null }
        return activity
    }

    @Test
    fun theCouponsAPromoCodeAndACouponsDetail() {
        val activity = start("600200001")
        val account = activity.tab<AccountFragment>(R.id.destinationAccount)
        // This container on the account screen opens the coupon screen.
        account.requireView().findViewById<View>(R.id.theme_container).performClick()
        idleUntil { activity.fragmentNavigator.getCurrentFragment() is SubscriptionFragment }
        val view = activity.fragmentNavigator.getCurrentFragment()!!.requireView()

        // The coupons on offer
        idleUntil { "20% off a session with Laura" in texts(view) }
        assertTrue(texts(view).toString(), texts(view).containsAll(listOf("10% more coins", "20% off a session with Laura")))
        // A coupon granted only by a promo code is absent until that code is applied.
        assertFalse("15% more coins in spring" in texts(view))

        // A code the server does not know is refused under the field; a known one is applied and joins the list
        val code = view.findViewById<EditText>(R.id.edit_text_promo_code)
        val error = view.findViewById<TextView>(R.id.text_error)
        // An unknown code shows the error under the field, naming the code.
        code.setText("NOPE")
        view.findViewById<View>(R.id.button_apply_promo).performClick()
        idleUntil { error.isShown }
        assertEquals("The code NOPE is not valid", error.text.toString())
        code.setText("SPRING15")
        view.findViewById<View>(R.id.button_apply_promo).performClick()
        idleUntil { "15% more coins in spring" in texts(view) }
        assertTrue("15% more coins in spring" in texts(view))
        // A successful apply hides the earlier error and confirms in a dialog.
        assertFalse(error.isShown)
        assertTrue("The code was applied." in texts(ShadowDialog.getLatestDialog()?.window?.decorView))
        ShadowDialog.getLatestDialog().dismiss()

        // A coupon tapped opens its detail
        val list = view.findViewById<RecyclerView>(R.id.recycler_view_coupons)
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { "20% off a session with Laura" in texts(it) }.performClick()
        // Waits until the detail fragment exists and already shows the coupon's text.
        idleUntil { activity.supportFragmentManager.fragments.any { it is CouponDetailFragment && "Book a session with Laura Vidal at 20% off." in texts(it.view) } }
        val detail = activity.supportFragmentManager.fragments.filterIsInstance<CouponDetailFragment>().single().requireView()
        assertTrue(texts(detail).toString(), "Book a session with Laura Vidal at 20% off." in texts(detail))
        // Only the prefix is checked, because the time remaining depends on when the test runs.
        assertTrue(detail.findViewById<TextView>(R.id.expiration_text).text.startsWith("Expires in "))
    }

    companion object {
        private val server = StandInServer()

        // Before App starts, so that ServiceLocator builds its clients for the stand-in
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}

/** A coupon the therapist offers in a chat, in a class of its own: the chat follows the app's socket, one per JVM. */
@RunWith(RobolectricTestRunner::class)
class ChatCouponTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun aCouponOfferedInAChat() {
        signUpWithProfile(app, server, "600200002")
        val activity = startApp()
        // The offer is made on the server before the chat is opened, so the chat has to receive it
        // through the app.
        server.purchases.offerInChat(server.accounts.accountByPhone("+34600200002"), "chat-1", "LAURA20")

        // The chat, opened from the chats tab, carries the therapist's coupon and shows it in its history
        val chat = openChatFromChatsTab(activity).requireView()
        val banner = chat.findViewById<View>(R.id.coupon)
        // Polls with a longer wait until the banner is shown with the coupon's text.
        assertTrue(texts(banner).toString(), idleUntil(20) { banner.isShown && "20% off a session with Laura" in texts(banner) })
        val history = chat.findViewById<View>(R.id.recycler_chat_messages)
        assertTrue(texts(history).toString(), idleUntil(20) { "20% off a session with Laura" in texts(history) })
    }

    companion object {
        /**
         * This class's own server, started before its app is created.
         */
        private val server = StandInServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
