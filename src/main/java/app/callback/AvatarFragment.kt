/*
 * Runs a profile edit screen: the nickname, email, birth date, newsletter checkbox and avatar
 * image each push their edits into AvatarViewModel's LiveData, and observers on that view model
 * redraw the form, errors, progress, save button and avatar. A new avatar arrives by one of three
 * routes: a camera photo through ImageHelper and onActivityResult, the system photo picker through
 * galleryLauncher, or a fragment result keyed by this class's simple name. The view fields are
 * lateinit and are assigned at the start of onViewCreated, before any listener or observer that
 * reads them is attached. Saving shows the progress layer and then runs SaveUserCoroutine in the
 * view model's scope.
 */
package app.callback

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import java.time.LocalDate
import kotlinx.coroutines.launch
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource
import app.ui.base.BaseFragment
import app.util.ClickListener
import app.account.InfoFragment
import app.util.Event
import app.util.ImageHelper
import app.util.StateError
import app.util.StateSuccess
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.RequestOptions
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import extensions.createImageHelper
import extensions.viewModelFactory
import net.zennorel.R

class AvatarFragment : BaseFragment() {
    /**
     * Only valid while the fragment has a view; before onCreateView or after the view is
     * destroyed, view is null and the cast to the non-null Toolbar throws.
     */
    override fun getToolbar(): Toolbar = view?.findViewById<View>(R.id.activity_toolbar) as Toolbar

    override fun shouldShowBottomNav() = false

    /**
     * Created on first access through viewModelFactory and kept by the fragment across
     * configuration changes, so entered values and pending events outlive a recreated view.
     */
    internal val viewModel: AvatarViewModel by viewModels { viewModelFactory() }

    /**
     * The lateinit fields below are assigned in onViewCreated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var textNicknameInput: TextInputEditText

    lateinit var textEmailInput: TextInputEditText

    lateinit var imageAvatar: ImageView

    lateinit var imageHelper: ImageHelper

    /**
     * Lazy because requireContext only works once the fragment is attached; the first use is the
     * email error observer.
     */
    private val errorColorList: ColorStateList by lazy {
        ColorStateList.valueOf(ContextCompat.getColor(
            requireContext(),
            R.color.error
        ))
    }

    /**
     * Fully transparent, so setting it as the card stroke hides the error outline once the email
     * is valid again.
     */
    private val noStrokeColorList = ColorStateList.valueOf(0x00000000)

    lateinit var textDate: EditText

    /**
     * Its callback maps the typed date into birthdateLiveData.
     */
    private lateinit var dateListener: DateInputMask

    /**
     * Result launchers must be registered before the fragment reaches STARTED; doing it in a
     * property initializer meets that. A null uri means nothing was chosen, so the current image
     * is left unchanged.
     */
    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) viewModel.onImagePicked(uri)
    }

    /**
     * A new sheet is built on each call, so the delete option's visibility reflects the avatar URL
     * at the moment the sheet opens.
     */
    private fun showAvatarOptions() {
        val chooserView = View.inflate(context, R.layout.bottom_sheet_avatar_options, null)
        val chooserSheet = BottomSheetDialog(requireContext()).apply {
            setContentView(chooserView)
        }

        with(chooserView) {
            findViewById<View>(R.id.option_delete_photo).apply {
                // Deleting only makes sense when an avatar URL is set, so the option is hidden
                // while the value is null.
                visibility = if (viewModel.avatarUrlLiveData.value != null) View.VISIBLE else View.GONE
                setOnClickListener {
                    viewModel.onDeleteImage()
                    chooserSheet.cancel()
                }
            }
            findViewById<View>(R.id.option_take_photo).setOnClickListener {
                // The sheet is closed once the camera starts, so it is not left open when the
                // user returns; the photo comes back through onActivityResult.
                imageHelper.openCameraForImage(this@AvatarFragment)
                chooserSheet.cancel()
            }
            findViewById<View>(R.id.option_choose_photo).setOnClickListener {
                // ImageOnly limits the picker to pictures; the chosen uri comes back through
                // galleryLauncher's callback.
                galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                chooserSheet.cancel()
            }
        }
        chooserSheet.show()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ImageHelper decides from requestCode and resultCode whether this result belongs to it;
        // only then does the callback run.
        imageHelper.handleActivityResult(requestCode, resultCode, data, requireActivity(), object : DefaultCallback() {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                viewModel.onImagePicked(Uri.fromFile(imageFiles[0].file))
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sender must use this exact key, for example "AvatarFragment", or the listener is
        // never called.
        val requestKey = AvatarFragment::class.java.simpleName
        setFragmentResultListener(requestKey) { key, result ->
            if (requestKey == key) {
                // The !! throws if the result bundle has no KEY_RESULT_IMAGE string. The value
                // becomes the avatar URL directly and skips onImagePicked.
                viewModel.avatarUrlLiveData.value = result.getString(KEY_RESULT_IMAGE)!!
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_avatar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageHelper = createImageHelper()
        textNicknameInput = view.findViewById(R.id.text_nickname_input)
        textEmailInput = view.findViewById(R.id.text_email_input)
        imageAvatar = view.findViewById(R.id.image_avatar)

        textDate = view.findViewById(R.id.text_date_input)
        // Callback mapping: a complete date gives StateSuccess(date), an empty field gives
        // StateSuccess(null) for no birth date, and any partial text gives StateError.
        dateListener = DateInputMask(textDate).also {
            it.listener = object : DateInputCallback {
                override fun onDateParsed(date: LocalDate) {
                    viewModel.birthdateLiveData.value = StateSuccess(date)
                }

                override fun onPartialDateInput(date: String) {
                    if (date.isEmpty()) {
                        viewModel.birthdateLiveData.value = StateSuccess(null)
                    } else {
                        viewModel.birthdateLiveData.value = StateError("", null)
                    }
                }
            }
        }

        textNicknameInput.run {
            addTextChangedListener(object  : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    // The text is read from the field rather than from the Editable argument, and
                    // the nickname is updated on every edit.
                    viewModel.nicknameLiveData.value = textNicknameInput.text.toString()
                }
            })
        }
        view.findViewById<TextView>(R.id.other_add_name).setText(getString(R.string.informations_nickname_hint))
        textNicknameInput.setSingleLine()
        textEmailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                viewModel.emailLiveData.value = textEmailInput.text.toString()
            }
        })
        val saveButton = view.findViewById<View>(R.id.save_btn)
        saveButton.setOnClickListener(saveClickListener)
        val nameInitial = view.findViewById<TextView>(R.id.preview_name_initial)
        val emptyImage = view.findViewById<ImageView>(R.id.empty_avatar)
        val checkboxNewsletter = view.findViewById<CheckBox>(R.id.checkbox_newsletter)
        // The click handler runs after the checkbox has toggled, so isChecked is already the new
        // value.
        checkboxNewsletter.setOnClickListener {
            viewModel.onNewsletterClick(checkboxNewsletter.isChecked)
        }
        viewModel.profileLiveData.observe(viewLifecycleOwner) {
            it.handle(ProfileBinder(this, nameInitial, view, checkboxNewsletter))
        }
        viewModel.saveCompleteLiveData.observe(viewLifecycleOwner) {
            // handle wraps the value in an Event, so the screen is closed on a completed save
            // rather than left open.
            it.handle {
                requireActivity().onBackPressed()
            }
        }
        viewModel.imagePathLiveData.observe(viewLifecycleOwner) {
            it.handle(ImagePathHandler(this))
        }
        viewModel.errorMessageLiveData.observe(viewLifecycleOwner) {
            it.handle {
                Snackbar.make(requireView(), R.string.error_save_user, Snackbar.LENGTH_LONG).apply {
                    // Retry clicks the real save button, so it goes back through saveClickListener
                    // and its id check.
                    setAction(R.string.retry) {
                        requireView().findViewById<View>(R.id.save_btn).performClick()
                    }
                }.show()
            }
        }
        viewModel.imageErrorLiveData.observe(viewLifecycleOwner) {
            it.handle {
                Snackbar.make(requireView(), R.string.error_save_image, Snackbar.LENGTH_LONG).show()
            }
        }
        val emailError = view.findViewById<TextView>(R.id.text_email_error)
        val emailCard = view.findViewById<MaterialCardView>(R.id.card_email)
        viewModel.emailErrorLiveData.observe(viewLifecycleOwner) {
            // An error sets the message, shows it, and outlines the email card in the error color;
            // clearing the error reverses all three.
            it.handle { hasError: Boolean ->
                if (hasError) {
                    emailError.setText(getString(R.string.sek))
                    emailError.visibility = View.VISIBLE
                    emailCard.setStrokeColor(errorColorList)
                } else {
                    emailError.visibility = View.GONE
                    emailCard.setStrokeColor(noStrokeColorList)
                }
            }
        }
        viewModel.saveFailedLiveData.observe(viewLifecycleOwner) {
            // Only a failed save turns the save button's listener on again.
            it.handle(FlagSetterAction(this))
        }
        // Observed without handle, so the avatar is redrawn from the latest value each time
        // the view is recreated. A null value shows the placeholder and the name initial instead.
        viewModel.avatarUrlLiveData.observe(viewLifecycleOwner) { value ->
            if (value != null) {
                // A circle crop makes the loaded image fit the round avatar frame; the placeholder
                // and initial are hidden beneath it.
                Glide.with(requireContext())
                    .load(value)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageAvatar)

                emptyImage.visibility = View.GONE
                nameInitial.visibility = View.GONE
            } else {
                emptyImage.visibility = View.VISIBLE
                nameInitial.visibility = View.VISIBLE
            }
        }
        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            it.handle {
                view.findViewById<View>(R.id.progress_layout).run {
                    visibility = if (it) View.VISIBLE else View.GONE
                }
            }
        }
        // mediator's boolean alone decides whether the save button is shown.
        viewModel.mediator.observe(viewLifecycleOwner) {
            saveButton.visibility = if (it) View.VISIBLE else View.GONE
        }
        // The toolbar starts flat at the top of the page and rises to TOOLBAR_ELEVATION as soon as
        // the scroll offset y is above 0.
        setToolbarElevation(0F)
        view.findViewById<NestedScrollView>(R.id.scroll_view)
            .setOnScrollChangeListener  { _, _, y, _, _ ->
                setToolbarElevation(if (y > 0) TOOLBAR_ELEVATION else 0F)
            }
        view.findViewById<View>(R.id.btn_account_settings).setOnClickListener { navigator.replaceFragment(InfoFragment(), true) }
        // The avatar image and the empty placeholder both open the same options sheet, so the user
        // can pick a photo whether or not one is set.
        imageAvatar.setOnClickListener { showAvatarOptions() }
        emptyImage.setOnClickListener { showAvatarOptions() }
        view.findViewById<View>(R.id.btn_back).setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    /**
     * Built when the fragment is constructed, so it already exists when onViewCreated attaches it
     * to the save button.
     */
    val saveClickListener = object : ClickListener() {
        override fun onSingleClick(v: View) {
            // The id guard stops the save from running if this listener is attached to another
            // view.
            if (v.id != R.id.save_btn) return
            // Progress is shown before the coroutine starts, so it is visible for the whole save.
            viewModel.loadingLiveData.value = Event(true)
            // Launched in viewModelScope rather than the view's scope, so the save keeps going if
            // the view is destroyed midway.
            viewModel.viewModelScope.launch {
                SaveUserCoroutine(viewModel).save()
            }
        }
    }

    companion object {
        /**
         * Bundle key that onCreate reads the new avatar URL from in the fragment result.
         */
        const val KEY_RESULT_IMAGE = "KEY_IMAGE"

        const val ZERO_KEY: Int = 0

        /**
         * Toolbar elevation used while the scroll view is scrolled away from the top.
         */
        const val TOOLBAR_ELEVATION = 4F

    }

    /**
     * Both this function and the property's getter are internal and would get the same JVM name,
     * so the annotation gives this one a distinct name.
     */
    @JvmName("avatarViewModel")
    internal fun getViewModel(): AvatarViewModel = viewModel
    fun showPhotoOptions() = showAvatarOptions()

    /**
     * Exposes the private picker launcher so code outside the class can start the same gallery
     * flow.
     */
    val pickImageLauncher get() = galleryLauncher

    /**
     * Registered while the fragment is constructed, which comes before STARTED as registration
     * requires; the result callback is empty, so the grant outcome is ignored here.
     */
    val permissionRequester = PermissionRequester(registerForActivityResult(ActivityResultContracts.RequestPermission()) { })

    /**
     * Wraps the launcher so callers can only ask for one permission string at a time.
     */
    class PermissionRequester(private val launcher: ActivityResultLauncher<String>) {
        fun requestPermission(permission: String) = launcher.launch(permission)
    }
}
