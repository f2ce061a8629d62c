/*
 * Shared UI helpers for dp-to-pixel conversion, view-model factories and a confirm/cancel bottom
 * sheet. buildContainer builds a fresh AppViewModel from ServiceLocator dependencies, and every
 * viewModelFactory overload returns it as the factory. showBottomSheet inflates the layout, fills
 * in text and click handlers, installs the expand behaviour, then shows the sheet.
 */
package extensions

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.lifecycle.AppViewModel
import app.di.ServiceLocator
import app.dispatchers.DefaultDispatchers
import app.booking.sheet.SheetExpandOnShowListener
import app.media2.AudioRecorder
import net.zennorel.App
import net.zennorel.R
import net.zennorel.ui.main.MainActivity
import kotlin.math.roundToInt

/**
 * Uses the system display metrics, so no Context is needed. For example, at density 2.75, a value
 * of 16 gives 44.0 and 1 gives 2.75, which rounds to 3.
 */
val Number.dpToPx: Int
    get() = TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics)
        .roundToInt()

/** The dp value in pixels, as [Number.dpToPx]. */
fun dpToPx(dp: Int): Int = dp.dpToPx

/** The message sheet of [MessageUtils.showMessage]. */
fun Fragment.showMessage(message: String) = MessageUtils.showMessage(this, message)

/** Opens the sheet fully expanded. */
fun BottomSheetDialog.setupBottomSheet() = BottomSheetHelper.expandBottomSheet(this)

object BottomSheetUtils {
    fun dpToPx(dp: Int): Int = dp.dpToPx
}

/**
 * Builds a new AppViewModel, with its own AudioRecorder, on every read of this property. It is
 * returned as a ViewModelProvider.Factory.
 */
val FragmentActivity.buildContainer: AppViewModel
    get() = this@buildContainer.run {
        // The cast throws if the application is not App. The app's applicationScope is shared by
        // several dependencies and by the view model itself.
        val app = applicationContext as App
        AppViewModel(
            application = app,
            messageRepository = ServiceLocator.getMessageRepository(app),
            couponsRepository = ServiceLocator.getCouponsRepository(app),
            webLinksRepository = ServiceLocator.getWebLinksRepository(app),
            chatRepository = ServiceLocator.getChatRepository(app),
            supportManager = ServiceLocator.getSupportManager(app),
            registrationRepository = ServiceLocator.getRegistrationRepository(app),
            billingRepository = ServiceLocator.getBillingRepository(app, app.applicationScope),
            userProfileRepository = ServiceLocator.getUserProfileRepository(app),
            authRepository = ServiceLocator.getAuthRepository(app),
            profileRepository = ServiceLocator.getProfileRepository(app),
            socketRepository = ServiceLocator.getSocketRepository(app, app.applicationScope),
            calendarRepository = ServiceLocator.getCalendarRepository(app),
            questionnaireRepository = ServiceLocator.getQuestionnaireRepository(app),
            therapistRepository = ServiceLocator.getTherapistRepository(app, app.applicationScope),
            garrodexRepository = ServiceLocator.getGarrodexRepository(app),
            horoscopeRepository = ServiceLocator.getHoroscopeRepository(app),
            tvShowsRepository = ServiceLocator.getTvShowsRepository(app),
            languageRepository = ServiceLocator.getLanguageRepository(app),
            analytics = ServiceLocator.getAnalytics(app),
            networkManager = ServiceLocator.getNetworkManager(app),
            fileManager = ServiceLocator.getFileManager(app),
            eventSender = ServiceLocator.getCommonEventSender(app.applicationScope),
            errorLogger = ServiceLocator.getErrorLogger(app),
            workManager = ServiceLocator.getWorkManager(app),
            scope = app.applicationScope,
            audioRecorder = AudioRecorder(applicationContext),
            schedulerProvider = DefaultDispatchers
        )
    }

/**
 * The factory of the app's view models: the component set of the screen's activity.
 */
fun viewModelFactory(activity: FragmentActivity): ViewModelProvider.Factory = activity.buildContainer

/**
 * requireActivity throws IllegalStateException if the fragment is not attached.
 */
fun viewModelFactory(fragment: Fragment): ViewModelProvider.Factory = fragment.requireActivity().buildContainer

// Same JVM signature as viewModelFactory(fragment) without its own JVM name.
@JvmName("fragmentViewModelFactory")
fun Fragment.viewModelFactory(): ViewModelProvider.Factory = requireActivity().buildContainer

/**
 * A null confirm text falls back to the ok string, and a null onConfirm still lets the button
 * dismiss the sheet.
 */
fun FragmentActivity.showBottomSheet(
    title: String,
    confirmButtonText: String?,
    onConfirm: (() -> Unit)?,
    cancelButtonVisible: Boolean = false,
    cancelButtonText: String?,
    onCancel: (() -> Unit)?,
    description: String? = null
) {
    val view = View.inflate(this, R.layout.dialog_fragment_w, null)
    val bottomSheetDialog =
        BottomSheetDialog(this@showBottomSheet, R.style.BottomSheetDialog)
    view.findViewById<TextView>(R.id.title).text = title
    view.findViewById<TextView>(R.id.description).also {
        it.text = description
        // The description is hidden only when it is null.
        it.isVisible = description != null
    }
    view.findViewById<Button>(R.id.button_confirm).also {
        it.text = confirmButtonText ?: getString(R.string.ok)
        it.setOnClickListener { view ->
            onConfirm?.invoke()
            bottomSheetDialog.dismiss()
        }
    }
    view.findViewById<Button>(R.id.button_cancel).also {
        // When the cancel button is not requested, it gets no text or listener, its visibility is
        // left as the layout sets it, and cancelButtonText and onCancel are ignored.
        if (cancelButtonVisible) {
            it.text = cancelButtonText ?: getString(R.string.cancel)
            it.isVisible = true
            it.setOnClickListener { view ->
                onCancel?.invoke()
                bottomSheetDialog.dismiss()
            }
        }
    }
    // The show listener and the corner setting are both installed before show(), because the
    // listener only fires on show.
    bottomSheetDialog.setOnShowListener(SheetExpandOnShowListener(bottomSheetDialog, 1))
    BottomSheetHelper.expandBottomSheet(bottomSheetDialog)

    bottomSheetDialog.apply {
        setContentView(view)
        show()
    }
}

/**
 * A single-button sheet with the message as its title. With a null action, confirm just dismisses
 * the sheet.
 */
fun MainActivity.showSimpleBottomSheet(message: String, action: (() -> Unit)? = null) {
    showBottomSheet(
        title = message,
        onConfirm = action,
        confirmButtonText = null,
        cancelButtonVisible = false,
        cancelButtonText = null,
        onCancel = null,
        description = null
    )
}
