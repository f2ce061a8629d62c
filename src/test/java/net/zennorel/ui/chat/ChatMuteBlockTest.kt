/*
 * Mutes a chat from its row on the chats tab and blocks it from the therapist's profile menu,
 * checking each change both in the server log and on screen. The profile's menu is not in the
 * activity's view tree. The test therefore collects the root view of every window from
 * WindowManagerGlobal, walks them with views and picks the ListView that offers Block chat. A
 * confirmation dialog follows, and back in the chat the input must hide.
 */
package net.zennorel.ui.chat

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.profile.therapists.TherapistListFragment
import app.profile.therapists.TherapistProfileFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.openChatFromChatsTab
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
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

/** Muting a chat from its row on the chats tab, blocking it from the therapist's profile: the server has it, the app shows it. */
@RunWith(RobolectricTestRunner::class)
class ChatMuteBlockTest {

    private val app = RuntimeEnvironment.getApplication() as App

    // The views of every window on screen
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun aChatIsMutedFromItsRowAndBlockedFromTheTherapistsProfile() {
        signUpWithProfile(app, server, "600123484")
        val activity = startApp()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is TherapistListFragment })
        // Setting the selected item on the bottom navigation behaves as a tap on it would,
        // switching to the chats tab.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.destinationChat
        val chats = { activity.findViewById<RecyclerView>(R.id.chatRecyclerView) }
        // Waits for exactly one row, so child 0 is the only chat, chat-1.
        assertTrue(idleUntil(20) { chats()?.childCount == 1 })
        // The muted icon is hidden before muting, so its later shown state comes from the mute.
        assertFalse(chats().getChildAt(0).findViewById<View>(R.id.imageMuted).isShown)

        // The row's action mutes the chat at the server, and the row shows it muted
        chats().getChildAt(0).findViewById<View>(R.id.action).performClick()
        assertTrue(idleUntil(20) { server.log.contains("chat chat-1 muted true for +34600123484") })
        assertTrue(idleUntil(20) { chats().getChildAt(0).findViewById<View>(R.id.imageMuted).isShown })

        // In the chat, the therapist's picture opens their profile, whose menu blocks the chat (once confirmed)
        openChatFromChatsTab(activity)
        // The input shows before blocking, so its hiding at the end is the block's effect.
        assertTrue(activity.findViewById<View>(R.id.input_chat).isShown)
        activity.findViewById<View>(R.id.image_therapist).performClick()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is TherapistProfileFragment })
        val profile = activity.fragmentNavigator.getCurrentFragment() as TherapistProfileFragment
        // Waited for so that the profile has its chat before the menu is opened.
        assertTrue(idleUntil(20) { profile.profileViewModel.chat != null })
        profile.requireView().findViewById<View>(R.id.right).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val windows = WindowManagerGlobal.getInstance().let { manager -> manager.viewRootNames.map { manager.getRootView(it) } }
        // Takes the first ListView on any window whose adapter has an item that reads Block chat,
        // matched by toString.
        val menu = windows.flatMap { views(it) }.filterIsInstance<ListView>().first { list ->
            (0 until list.adapter.count).any { list.adapter.getItem(it).toString() == "Block chat" }
        }
        val block = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == "Block chat" }
        // performItemClick with a null view runs the list's item click listener for that position
        // and id.
        menu.performItemClick(null, block, menu.adapter.getItemId(block))
        shadowOf(Looper.getMainLooper()).idle()
        // The newest dialog is the confirmation, and its confirm button sends the block.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_confirm).performClick()
        assertTrue(idleUntil(20) { server.log.contains("chat chat-1 blocked true for +34600123484") })

        // Back in the chat, its input is gone
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is ChatFragment })
        assertTrue(idleUntil(20) { !activity.findViewById<View>(R.id.input_chat).isShown })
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
