/*
 * Collects the chat screen's small callbacks. Each handler class is a function object holding the
 * fragment or views it acts on, so it can be passed wherever a function of its type is expected.
 * Event.post unwraps one-shot events into such handlers, and previewUrl picks a reply's preview
 * image. The three session observers each act only on true, so the status views show whatever the
 * last true state set.
 */
package net.zennorel.ui.chat

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.chat2.Identifiable
import app.chat2.PhotoReplyMessage
import app.chat2.VideoReplyMessage
import app.util.Event
import extensions.showSnackbar
import net.zennorel.R
import net.zennorel.ui.main.MainActivity
import net.zennorel.ui.main.UrlOpener

// The chat screen's observers under the names ChatFragment registers them by.
typealias OpenFileHandler = OpenAttachmentHandler
typealias DownloadFileHandler = SaveAttachmentHandler
typealias FileExistsHandler = DownloadsLauncher
typealias ScrollToMessageHandler = UuidCallback
typealias SessionRequestHandler = SessionSheetLauncher
typealias BookingHandler = ProfileBookingAction
typealias ProfileHandler = ViewItemHandler
typealias BookButtonTextHandler = ToggleSessionStatus
typealias BookButtonVisibilityObserver = ButtonVisibilityAction
typealias SessionTimerVisibilityObserver = TextVisibilityObserver
typealias ScrollDateHandler = ShowDateBanner
typealias OpenImageHandler = OpenImageViewer
typealias OpenVideoHandler = OpenVideoPlayer
typealias PlayAudioHandler = PlayAudioAction
/**
 * internal limits this alias to the module, while the other aliases are public.
 */
internal typealias RecordingStateHandler = AudioStateHandler
typealias ScrollToPositionHandler = RestoreScrollPosition
typealias ActionClickHandler = ShowConfirmDialogCallback

/**
 * Hands the event's content to [handler] the first time; the name the first copy of the chat
 * screen used for [Event.handle].
 */
fun <T> Event<T>.post(handler: (T) -> Unit) = handle(handler)

/**
 * The image a reply shows as its preview.
 */
val Identifiable.previewUrl: String?
    get() = when (this) {
        is PhotoReplyMessage -> url
        is VideoReplyMessage -> url
        else -> null
    }

/**
 * Does exactly what InfoEventHandler does: the text goes to the fragment's snackbar.
 */
class ErrorEventHandler(private val fragment: ChatFragment) : (String) -> Unit {
    override fun invoke(message: String) {
        fragment.showSnackbar(message)
    }
}

class InfoEventHandler(private val fragment: ChatFragment) : (String) -> Unit {
    override fun invoke(message: String) {
        fragment.showSnackbar(message)
    }
}

/**
 * Takes a string resource id rather than text and shows it through showMessage.
 */
class NoticeHandler(private val fragment: ChatFragment) : (Int) -> Unit {
    override fun invoke(resId: Int) {
        fragment.showMessage(resId)
    }
}

class NavigateBackHandler(private val fragment: ChatFragment) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        // Goes through the activity's OnBackPressedDispatcher, so enabled back callbacks get the
        // press before the default behaviour. requireActivity throws if the fragment is detached.
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
    }
}

/**
 * Opens a link from a message with the app's link opener.
 */
class OpenLinkHandler(private val fragment: ChatFragment) : (String) -> Unit {
    override fun invoke(link: String) {
        // The cast requires the host activity to be MainActivity and throws ClassCastException
        // otherwise. A new UrlOpener is built for each link.
        UrlOpener(fragment.requireActivity() as MainActivity).invoke(link)
    }
}

/**
 * Scrolls to the message and marks it.
 */
class HighlightMessageHandler(private val fragment: ChatFragment) : (String) -> Unit {
    override fun invoke(uuid: String) {
        fragment.scrollToMessage(uuid)
    }
}

class PauseAudioHandler(private val fragment: ChatFragment) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        // Unlike StopAudioHandler, this leaves the input's player untouched.
        fragment.stopAudioPlayback()
    }
}

/**
 * Stops playback for good (the recording it played is gone) and resets the input's player.
 */
class StopAudioHandler(private val fragment: ChatFragment) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        fragment.audioPlayer.stopAndReset()
        fragment.chatInputView.resetAudioPlayback()
    }
}

class RecordingErrorHandler(private val fragment: ChatFragment) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        // Shows the generic error text, not a recording-specific one.
        fragment.showMessage(R.string.something_went_wrong)
    }
}

class RecordingTooShortHandler(private val fragment: ChatFragment) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        fragment.showMessage(R.string.chat_recording_too_short)
    }
}

/**
 * Shows the chat's header (therapist name, status and call button) unless the chat is hidden.
 */
class ChatHeaderObserver(private val view: View) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        // The view is looked up on every call and must contain layout_chat_toolbar. GONE frees the
        // header's space rather than leaving a blank area.
        view.findViewById<View>(R.id.layout_chat_toolbar).visibility = if (visible) View.VISIBLE else View.GONE
    }
}

/**
 * The call button shows only where the chat has a session.
 */
class CallButtonObserver(
    private val view: View,
    private val fragment: ChatFragment,
    private val imageCall: ImageView
) : (Boolean) -> Unit {
    override fun invoke(hasCall: Boolean) {
        // Uses GONE, so the hidden call button takes no room in the layout.
        imageCall.visibility = if (hasCall) View.VISIBLE else View.GONE
    }
}

/**
 * While the session runs, the status says so and the start button is hidden.
 */
class SessionActiveObserver(
    private val button: Button,
    private val textView: TextView,
    private val fragment: ChatFragment
) : (Boolean) -> Unit {
    override fun invoke(active: Boolean) {
        // On false nothing changes: the status text and button keep what an earlier observer set.
        if (active) {
            textView.text = fragment.getString(R.string.chat_session_active)
            button.visibility = View.GONE
        }
    }
}

/**
 * An opened session waits for the user: the button starts it.
 */
class SessionPausedObserver(
    private val button: Button,
    private val textView: TextView,
    private val fragment: ChatFragment
) : (Boolean) -> Unit {
    override fun invoke(paused: Boolean) {
        // Both text and visibility are set, since SessionActiveObserver may have hidden the
        // button.
        if (paused) {
            textView.text = fragment.getString(R.string.chat_session_waiting)
            button.text = fragment.getString(R.string.chat_start_session)
            button.visibility = View.VISIBLE
        }
    }
}

/**
 * After a closed session the button books the next one.
 */
class SessionEndedObserver(
    private val button: Button,
    private val textView: TextView,
    private val fragment: ChatFragment
) : (Boolean) -> Unit {
    override fun invoke(ended: Boolean) {
        // Same as the paused case but with the ended texts; on false the views are left as they
        // are.
        if (ended) {
            textView.text = fragment.getString(R.string.chat_session_ended)
            button.text = fragment.getString(R.string.chat_book_session)
            button.visibility = View.VISIBLE
        }
    }
}
