/*
 * Opens a therapist's profile in two ways and checks each. Opened from the therapist list, the
 * profile shows the therapist's details, loads reviews a page at a time as it scrolls, and its
 * button starts the chat. Opened from the chat header, the book button is hidden and the overflow
 * menu deletes the chat. Reviewer names are filtered through REVIEWERS so their order can be
 * compared. menuItem finds the popup menu's ListView with listIn and clicks the item with the
 * wanted id, because the popup lives in its own window and is reached through the application's
 * shadow.
 */
package app.profile.therapists

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.chat.HomeFragment as ChatsFragment
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.profileFromList
import net.zennorel.rowWith
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.tab
import net.zennorel.texts
import net.zennorel.ui.chat.ChatFragment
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

/** A therapist's profile, chosen from the list (choose mode) and opened from their chat (view mode), against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TherapistProfileTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun chooseModeShowsTheDetailsAndReviewsByPageAndStartsTheChat() {
        signUpWithProfile(app, server, "600300301")
        val activity = startApp()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is TherapistListFragment })
        val profile = activity.profileFromList("Laura Vidal")

        // The details, and the first page of her seven reviews
        assertTrue(idleUntil { "Marta" in texts(profile) })
        val shown = texts(profile)
        // Each expected text must equal a whole TextView text, since in on a list compares
        // complete strings.
        for (text in listOf("Laura Vidal", "Online", "Cognitive behavioural", "Anxiety", "Couples", "CBT", "Mindfulness", "4.4", "7 reviews")) {
            assertTrue("$text in $shown", text in shown)
        }
        // The description is matched only by its opening words.
        assertTrue(shown.any { it.startsWith("Clinical psychologist.") })
        // The sixth name in the full order below is not shown yet, so the first page ends before
        // it.
        assertFalse("Carlos" in shown)

        // Scrolled to the end, the second page follows
        profile.findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 100000)
        assertTrue(idleUntil { "Sofia" in texts(profile) })
        // All seven reviewers, in order, across both pages.
        assertEquals(listOf("Marta", "Jon", "Lucia", "Pablo", "Irene", "Carlos", "Sofia"),
            texts(profile.findViewById(R.id.rv_reviews)).filter { it in REVIEWERS })

        // Her chat (the seeded chat-1) opens
        val start = profile.findViewById<TextView>(R.id.btn_book)
        // Opened from the list, the button reads "Start chat".
        assertEquals("Start chat", start.text.toString())
        start.performClick()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is ChatFragment })
    }

    @Test
    fun viewModeDeletesTheChatFromItsMenu() {
        signUpWithProfile(app, server, "600300302")
        val activity = startApp()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is TherapistListFragment })
        activity.tab<ChatsFragment>(R.id.destinationChat)
        val chats = activity.fragmentNavigator.getCurrentFragment()!!.requireView().findViewById<View>(R.id.chatRecyclerView)
        assertTrue(idleUntil { rowWith(chats, "Laura Vidal") != null })
        // Tapping the row opens that therapist's chat.
        rowWith(chats, "Laura Vidal")!!.performClick()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is ChatFragment })

        // Her picture in the chat's header (once the chat is loaded) opens her profile in view mode
        val chat = activity.fragmentNavigator.getCurrentFragment() as ChatFragment
        // The header picture is tapped only after the chat view model's session holds a current
        // chat.
        assertTrue(idleUntil { chat.chatViewModel.session.currentChat != null })
        chat.requireView().findViewById<View>(R.id.image_therapist).performClick()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is TherapistProfileFragment })
        val profile = activity.fragmentNavigator.getCurrentFragment()!!.requireView()
        // Loaded (the loader hides once her chat is looked up too)
        assertTrue(idleUntil { "Laura Vidal" in texts(profile) && !profile.findViewById<View>(R.id.loader).isShown })
        // Opened from the chat, the profile hides the book button.
        assertFalse(profile.findViewById<View>(R.id.btn_book).isShown)

        // Delete (asked first): the chats tab follows (blocking from this menu: ChatMuteBlockTest)
        menuItem(profile, R.id.action_delete_chat)
        // menuItem has already waited for this confirmation dialog to show.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_confirm).performClick()
        // After the deletion the navigator returns to the chats tab.
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is ChatsFragment })
        assertTrue(server.log.contains("chat chat-1 cleared for +34600300302"))
    }

    // The overflow button's menu (a popup list), and one of its items tapped
    private fun menuItem(profile: View, id: Int) {
        // The overflow button opens the menu as a popup window.
        profile.findViewById<View>(R.id.right).performClick()
        // latestPopupWindow is the most recent PopupWindow Robolectric has recorded, so the test
        // waits until it is showing.
        assertTrue(idleUntil(2) { shadowOf(app).latestPopupWindow?.isShowing == true })
        // The popup's content is searched for its ListView, and !! fails if it has none.
        val items = listIn(shadowOf(app).latestPopupWindow.contentView)!!
        // The adapter's items are MenuItems, and first throws NoSuchElementException if none has
        // the wanted id.
        val position = (0 until items.adapter.count).first { (items.adapter.getItem(it) as MenuItem).itemId == id }
        // performItemClick calls the list's item click listener just as a tap on that row would.
        items.performItemClick(items, position, items.adapter.getItemId(position))
        // The item picked is expected to ask for confirmation in a dialog before acting.
        assertTrue(idleUntil(2) { ShadowDialog.getLatestDialog()?.isShowing == true })
    }

    /**
     * Searches depth first and returns the first ListView found, or null if the tree has none.
     */
    private fun listIn(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { listIn(view.getChildAt(it)) }
        else -> null
    }

    companion object {
        private val server = StandInServer()

        /**
         * Filtering through this set leaves only reviewer names in the profile's texts.
         */
        private val REVIEWERS = setOf("Marta", "Jon", "Lucia", "Pablo", "Irene", "Carlos", "Sofia")

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
