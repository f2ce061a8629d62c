/*
 * Shared fragment helpers for pixel sizes, back navigation, the keyboard and the status bar, share
 * and download intents, and message sheets built on showBottomSheet, plus a few calls into
 * particular screens. Everything acts through the fragment passed in, so most helpers need it
 * attached: requireContext, requireActivity and requireView throw otherwise. The top-level
 * functions at the end are extension shorthands over the same sheet and keyboard code.
 */
package extensions

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import kotlin.math.roundToInt
import android.widget.Toast
import analytics.AnalyticsEventFactory
import app.callback.AvatarFragment
import app.home.HomeFragment
import app.ui.base.BaseFragment
import app.util.showMessage
import com.google.android.material.snackbar.Snackbar
import net.zennorel.R
import net.zennorel.ui.main.MainActivity
import net.zennorel.ui.main.ReviewRequestAction
import net.zennorel.ui.tvshows.EpisodeFragment
import onboarding.OnboardingFragment
import smsverify.ConfirmSmsFragment

/**
 * Small screen helpers the fragments and their listeners call.
 */
object MessageUtils {

    /** Converts dp to whole pixels with the fragment's display metrics. */
    fun dpToPx(fragment: Fragment, value: Int): Int = TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), fragment.resources.displayMetrics)
        .roundToInt()

    /**
     * Same as dpToPx; for example, 10 dp at density 2.75 gives 27.5, which rounds to 28.
     */
    fun dp(fragment: Fragment, value: Int): Int = dpToPx(fragment, value)

    /** Leaves the screen: the top entry of the back stack is popped. */
    fun navigateBack(fragment: Fragment) {
        // popBackStack only schedules the pop, so the fragment is still on screen when this
        // returns, unlike popBackStrict.
        fragment.parentFragmentManager.popBackStack()
    }

    fun closeScreen(fragment: Fragment) = navigateBack(fragment)

    /** Hides the soft keyboard shown for the fragment's window, if any. */
    fun hideKeyboard(fragment: Fragment) {
        // Without a view there is no window token, so nothing is done.
        val view = fragment.view ?: return
        val inputMethodManager =
            fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 hides the keyboard even when it was opened explicitly.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** A stopped screen leaves no keyboard open over the next one. */
    fun onFragmentStopped(fragment: Fragment) = hideKeyboard(fragment)

    fun setStatusBarColor(fragment: Fragment, color: Int) {
        // This sets the colour for the whole activity window, so it stays after this fragment
        // leaves until another screen sets it.
        fragment.requireActivity().window.statusBarColor = color
    }

    /** Passes the status bar height to action each time insets reach the fragment's view. */
    fun observeStatusBarHeight(fragment: Fragment, action: (statusBarHeight: Int) -> Unit) {
        // The view must already exist, so call this from onViewCreated or later.
        val view = fragment.requireView()
        // This replaces any inset listener already set on this view.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            action(insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
            // Passed on unchanged so the child views still receive them.
            insets
        }
        // Asks for a fresh inset pass, so action runs even when insets were dispatched before the
        // listener was attached.
        ViewCompat.requestApplyInsets(view)
    }

    fun applyTopInset(fragment: Fragment, action: (top: Int) -> Unit) = observeStatusBarHeight(fragment, action)

    /** Offers the text to the apps that take plain text. */
    fun sendText(fragment: Fragment, message: String) {
        // A null chooser title leaves the system's default heading.
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, message)
        fragment.startActivity(Intent.createChooser(intent, null))
    }

    /** Shares the file behind a content uri with the apps that take its type. */
    fun openUri(uri: Uri, fragment: Fragment, mimeType: String) {
        // The read grant lets the receiving app open the content uri, which it could not read
        // otherwise.
        val intent = Intent(Intent.ACTION_SEND)
            .setType(mimeType)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.startActivity(Intent.createChooser(intent, null))
    }

    /** Downloads the uri into the public downloads folder under fileName, with a notification. */
    fun startDownload(uri: Uri, fragment: Fragment, fileName: String) {
        // The file lands in the public Downloads folder under fileName, and its notification stays
        // visible after completion.
        val request = DownloadManager.Request(uri)
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        val downloadManager =
            fragment.requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns at once; the download runs in the system service, even after the
        // fragment is gone.
        downloadManager.enqueue(request)
    }
    /** A message sheet: the title (else the message, else a generic error) over the message. */
    fun showMessage(fragment: Fragment, message: String? = null, title: String? = null) = fragment.showMessage(
        title ?: message ?: fragment.getString(R.string.something_went_wrong),
        if (title != null) message else null
    )

    /**
     * No title is passed, so the message becomes the sheet's title. For example, showError with
     * "Timeout" shows a sheet titled Timeout with no description.
     */
    fun showError(fragment: Fragment, message: String) = showMessage(fragment, message)

    /** A sheet that runs action on confirm; when cancelable, a cancel button closes it. */
    fun showDialog(
        fragment: Fragment,
        title: String,
        message: String?,
        action: () -> Unit,
        cancelable: Boolean,
        confirmText: String?,
        cancelText: String?
    ) = fragment.requireActivity().showBottomSheet(title, confirmText, action, cancelable, cancelText, null, message)

    /**
     * The overload for the avatar screen only calls the fragment's own showPhotoOptions and shows
     * no message sheet.
     */
    fun showDialog(fragment: AvatarFragment) = fragment.showPhotoOptions()

    /** Asks for the in-app review, as the activity does for a five-star rating. */
    fun handleRefresh(fragment: HomeFragment) = ReviewRequestAction(fragment.requireActivity() as MainActivity)(Unit)

    fun shouldHideHeader(fragment: BaseFragment): Boolean = !fragment.isHeaderVisible()

    /**
     * Only sends the onboarding-complete analytics event through the fragment's tracking use case;
     * nothing is stored here.
     */
    fun setOnboardingSeen(fragment: OnboardingFragment) =
        fragment.trackAnalyticsEventUseCase(AnalyticsEventFactory.createOnboardingCompleteEvent())

    /**
     * Asks the confirm-SMS screen's view model to send the code again.
     */
    fun handleMessage(fragment: ConfirmSmsFragment) = fragment.viewModel.sendCodeAgain()

    /**
     * Launches the fragment's permission request for writing external storage; the answer goes to
     * that launcher's callback.
     */
    fun showPermissionDialog(fragment: EpisodeFragment) =
        fragment.permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE")
}

/**
 * A short toast from a string resource; it needs an attached context.
 */
fun Fragment.showToast(resId: Int) = Toast.makeText(requireContext(), resId, Toast.LENGTH_SHORT).show()

/**
 * A long snackbar anchored to the fragment's view, so it throws if called before the view exists.
 */
fun Fragment.showSnackbar(message: String) = Snackbar.make(requireView(), message, Snackbar.LENGTH_LONG).show()

/** A sheet with the title and message; action runs on confirm, and a cancelable one can be closed. */
fun Fragment.showDialog(
    title: String,
    message: String? = null,
    action: (() -> Unit)? = null,
    cancelable: Boolean = false,
    confirmText: String? = null
) = requireActivity().showBottomSheet(title, confirmText, action, cancelable, null, null, message)

fun Fragment.hideKeyboard() = MessageUtils.hideKeyboard(this)

/**
 * The plain-function form of the showDialog extension, with the same defaults: no message, no
 * action, not cancelable and the default confirm text.
 */
fun showConfirmation(
    fragment: Fragment,
    title: String,
    message: String? = null,
    action: (() -> Unit)? = null,
    cancelable: Boolean = false,
    confirmText: String? = null
) = fragment.showDialog(title, message, action, cancelable, confirmText)
