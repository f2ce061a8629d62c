/*
 * Covers buying a service the therapist offers in the chat, in two cases. When the balance covers
 * the price, the server takes the price from the account and the row shows the service as
 * available. When it does not, the app opens PriceFragment with the price and buys nothing. The
 * account's amount is set on the server's account object and read back from that same object. The
 * row helper searches bound rows by their shown texts, and buy taps a row's buy button and then
 * the confirm dialog's positive button. In the short case, a fragment lifecycle callback collects
 * created fragments while the main looper is stepped one task at a time.
 */
package net.zennorel.ui.chat

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.purchases.PriceFragment
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.openChatFromChatsTab
import net.zennorel.rows
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** A service the therapist offers in the chat, bought from the chat: the price dialog while the balance is short, the service once it is paid for. */
@RunWith(RobolectricTestRunner::class)
class ChatServiceTest {

    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * Null when no bound row shows the text, so callers either poll it or assert it with !!.
     */
    private fun row(chat: ChatFragment, text: String) = rows(chat.recyclerMessages).firstOrNull { text in texts(it) }

    // Buys the offer in the row showing [text]: its buy button, then the confirmation
    private fun buy(chat: ChatFragment, text: String) {
        val button = row(chat, text)!!.findViewById<Button>(R.id.item_buy_product_button)
        // The buy button must be visible before it is tapped.
        assertTrue(button.isShown)
        button.performClick()
        // Idling shows the confirmation, so getLatestDialog returns it as an AlertDialog.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun aServiceOfferedInTheChatIsBought() {
        signUpWithProfile(app, server, "600123482")
        val account = server.accounts.accountByPhone("+34600123482")
        // A balance of 20 covers offer 7 at 15, leaving 5 as asserted below, and falls short of
        // offer 8 at 40.
        account.amount = 20f
        val activity = startApp()
        val chat = openChatFromChatsTab(activity)

        // The therapist offers a dream reading; its row has a buy button with the price
        server.chatLive.therapistOffers("chat-1", 7)
        assertTrue(idleUntil(20) { row(chat, "Dream reading") != null })
        val price = row(chat, "Dream reading")!!.findViewById<Button>(R.id.item_buy_product_button).text.toString()
        // The price text ends in 15.00 or 15,00 according to the locale's decimal separator; only
        // the end is compared, so a currency sign before it does not matter.
        assertTrue(price, price.endsWith("15.00") || price.endsWith("15,00"))

        // Bought from the balance: the row shows it is available
        buy(chat, "Dream reading")
        // The server logs the paid price as a float, hence 15.0.
        assertTrue(idleUntil(20) { server.log.contains("service 7 bought by +34600123482 for 15.0") })
        // 20 - 15 leaves 5 on the server's account.
        assertEquals(5f, account.amount)
        assertTrue(idleUntil(20) { row(chat, "Dream reading")?.let { "Available" in texts(it) } == true })

        // A dearer offer than the balance left: the app hands its price to the price dialog, where
        // the purchase goes on (the purchases screens and the billing stand-in, not this test's)
        val created = mutableListOf<Fragment>()
        // Registered before the second offer arrives; the true flag also reports fragments created
        // by child fragment managers.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                created += f
            }
        }, true)
        server.chatLive.therapistOffers("chat-1", 8)
        // Scrolls to the newest row so the new offer is bound and the row helper can find it.
        activity.findViewById<View>(R.id.fab_scroll_down).performClick()
        assertTrue(idleUntil(20) { row(chat, "Sleep plan") != null })
        buy(chat, "Sleep plan")
        // One task at a time, up to the price dialog and no further
        val looper = shadowOf(Looper.getMainLooper())
        // A 20000 ms wall-clock limit ends the loop if no PriceFragment is ever created; the
        // single below then fails.
        val end = System.currentTimeMillis() + 20000
        while (created.none { it is PriceFragment } && System.currentTimeMillis() < end) {
            // With nothing queued the thread sleeps so background work can post more; otherwise
            // one task runs, so the loop stops as soon as the fragment exists.
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        }
        // single fails unless exactly one PriceFragment was created, and its ARG_PRICE must be
        // offer 8's price of 40.
        assertEquals(40f, (created.single { it is PriceFragment }).requireArguments().getFloat("ARG_PRICE"))
        // No purchase line for offer 8 in the log shows the short balance did not lead to a
        // purchase.
        assertFalse(server.log.any { it.startsWith("service 8 bought") })
    }

    companion object {
        private val server = StandInServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
