/*
 * Builds a profile edit screen whose nickname, email, date of birth and image inputs are pushed
 * into CreateUserViewModel as the user types or picks. The view model's LiveData drives the screen
 * back: the submit button's enabled state, the progress bar, error displays and the avatar loaded
 * with Glide. An image can arrive from the visual media picker, from the camera helper's activity
 * result, or as a fragment result, and each route ends by updating the view model's image state.
 * Submitting shows the progress bar and calls viewModel.submit, and submitFinishedEvent hides it
 * again. imageHelper is created in onCreate, so it exists before the camera permission callback or
 * onActivityResult can use it.
 */
package app.callback

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import app.ui.base.BaseFragment
import app.booking.sheet.ActionClickListener
import app.chat.MultiActionClickListener
import app.chat.ViewActionClickListener
import app.click.ClickActionDispatcher
import app.click.ClickDispatcher
import app.click.ViewClickRouter
import extensions.MessageUtils
import extensions.createImageHelper
import extensions.dpToPx
import extensions.viewModelFactory
import app.util.ClickListener
import app.util.ImageHelper
import app.util.StateError
import app.util.StateSuccess
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.TextInputEditText
import java.time.LocalDate
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource
import ui.main.MainViewModel
import net.zennorel.R

class ProfileEditFragment: BaseFragment() {

    companion object {
        /**
         * Index of the picked file that is used when the image helper returns an array of media
         * files.
         */
        const val IMAGE_INDEX = 0
    }

    private lateinit var textNicknameInput: TextInputEditText
    private lateinit var textEmailInput: TextInputEditText
    private lateinit var progressBar: View
    lateinit var textDate: EditText
    /**
     * Scoped to this fragment, so form state lasts only as long as the fragment; imageViewModel is
     * shared with the host activity.
     */
    val viewModel: CreateUserViewModel by viewModels { viewModelFactory(this) }
    val imageViewModel: MainViewModel by activityViewModels()
    lateinit var imageHelper: ImageHelper
    var dateWatcher: DateInputMask? = null

    /**
     * PickVisualMedia gives a null uri when nothing is chosen, so a cancel leaves the current
     * image unchanged.
     */
    val pictureLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { viewModel.setImageUri(it) }
    }
    // On a grant the camera opens; a reason it cannot is shown.
    val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // A non-zero result is a string resource id explaining why the camera could not open;
            // 0 means no message.
            val error = imageHelper.takeProfilePhoto(this)
            if (error != 0) MessageUtils.showMessage(this, getString(error))
        }
    }

    /**
     * Lazy because requireContext only works once the fragment is attached, which is not yet true
     * while fields are initialised.
     */
    val placeholderTint: ColorStateList by lazy {
        val primary = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
        ColorStateList.valueOf(primary)
    }

    val noTint = ColorStateList.valueOf(Color.TRANSPARENT)

    override fun shouldShowBottomNav(): Boolean {
        return false
    }

    private val submitClickListener = object : ClickListener() {
        override fun onSingleClick(view: View) {
            if (view.id == R.id.boSubmit) {
                progressBar.visibility = View.VISIBLE
                // The checkbox may be absent from the layout, and then the submit flag defaults to
                // false.
                val notistackProvider = this@ProfileEditFragment.view?.findViewById<CheckBox>(R.id.cbNotistackProvider)
                viewModel.submit(notistackProvider?.isChecked ?: false)
            }
        }
    }

    fun showPhotoOptions() {
        val view = View.inflate(context, R.layout.photo_options_dialog, null)
        val picker = BottomSheetDialog(requireContext())

        val removeIcon = view.findViewById<View>(R.id.removeIcon)!!
        // The remove action is shown only when an image path is already set, so there is nothing
        // to remove otherwise.
        removeIcon.visibility = viewModel.imagePath.value?.let { View.VISIBLE } ?: View.GONE
        // The numeric codes and the dialog are passed to the listener classes, which decide what
        // each code does; the dialog is handed over so they can act on it.
        removeIcon.setOnClickListener(MultiActionClickListener(this, 12, picker))
        view.findViewById<View>(R.id.boCamera).setOnClickListener(ViewActionClickListener(this, 10, picker))
        view.findViewById<View>(R.id.backIcon).setOnClickListener(ActionClickListener(this, 11, picker))

        picker.setContentView(view)
        picker.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The helper decodes the returned intent, and only a successful pick reaches the callback,
        // which then updates the view model.
        imageHelper.handleActivityResult(requestCode, resultCode, data, requireActivity(), object : DefaultCallback() {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                viewModel.setImageUri(Uri.fromFile(imageFiles[IMAGE_INDEX].file))
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imageHelper = createImageHelper()
        val className = ProfileEditFragment::class.java.simpleName
        // Listens under the class's simple name, and the key is checked again before use. The
        // bundle must carry a KEY_IMAGE string, because a missing one throws at the non-null
        // assertion.
        setFragmentResultListener(className) { requestKey, bundle ->
            if (className == requestKey) {
                viewModel.imagePath.value = bundle.getString("KEY_IMAGE")!!
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_user_detail_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        textNicknameInput = view.findViewById<TextInputEditText>(R.id.etNickname).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    // Leading and trailing spaces are removed before storing, but the field's
                    // visible text is left as typed.
                    viewModel.nickname.value = textNicknameInput.text.toString().trim()
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            })
            setSingleLine()
        }

        textEmailInput = view.findViewById<TextInputEditText>(R.id.etEmail).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    val trimmed = p0.toString().replace(" ", "")
                    if (p0.toString() != trimmed) {
                        textEmailInput.setText(trimmed)
                        textEmailInput.setSelection(trimmed.length)
                    }
                    viewModel.email.value = textEmailInput.text.toString()
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            })
        }

        progressBar = view.findViewById(R.id.progressBar)

        textDate = view.findViewById(R.id.etDob)
        // The mask reports dates to the view model: a full date becomes StateSuccess(date), an
        // empty field becomes StateSuccess(null), and any partial input becomes StateError so the
        // form sees it as invalid.
        dateWatcher = DateInputMask(textDate).apply {
            listener = object : DateInputCallback {
                override fun onDateParsed(date: LocalDate) {
                    viewModel.dateOfBirth.value = StateSuccess(date)
                }

                override fun onPartialDateInput(date: String) {
                    if (date.isEmpty()) {
                        viewModel.dateOfBirth.value = StateSuccess(null)
                    } else {
                        viewModel.dateOfBirth.value = StateError("", null)
                    }
                }
            }
        }

        // Each one-shot event is handled by a handler object bound to this fragment, and observing
        // with viewLifecycleOwner stops delivery once the view is destroyed.
        viewModel.categoryResetEvent.observe(viewLifecycleOwner) { it.handle(CategoryResetAction(this)) }
        viewModel.errorMessageEvent.observe(viewLifecycleOwner) { it.handle(ErrorMessageHandler(this)) }
        viewModel.resourceErrorEvent.observe(viewLifecycleOwner) { it.handle(ResourceErrorHandler(this)) }

        val tvNicknameError = view.findViewById<TextView>(R.id.tvNicknameError)
        val tilEmail = view.findViewById<MaterialCardView>(R.id.tilEmail)
        viewModel.emailErrorEvent.observe(viewLifecycleOwner) {
            // The nickname error text and the email card are both passed in, so the handler can
            // change how they appear together.
            it.handle(EmailErrorVisibilityHandler(tvNicknameError, this, tilEmail))
        }

        viewModel.submitFinishedEvent.observe(viewLifecycleOwner) {
            // Sets the listener's enabled flag back to true and hides the progress bar that was
            // shown when submit was clicked.
            submitClickListener.enabled = true
            progressBar.visibility = View.GONE
        }

        val button = view.findViewById<View>(R.id.boSubmit)
        // The view model must never post null here, since the assertion would throw.
        viewModel.submitEnabled.observe(viewLifecycleOwner) { button.isEnabled = it!! }
        button.setOnClickListener(submitClickListener)

        view.findViewById<View>(R.id.tvLogout).setOnClickListener(ViewClickRouter(11, this))

        view.findViewById<View>(R.id.paTakePhoto).setOnClickListener(ClickDispatcher(12, this))

        // A selected image opens the crop step through ImageSelectionHandler.
        viewModel.imageSelectedEvent.observe(viewLifecycleOwner) { it.handle(ImageSelectionHandler(this)) }

        val imageView = view.findViewById<ShapeableImageView>(R.id.profile_image)
        view.findViewById<View>(R.id.paGallery).setOnClickListener(ClickActionDispatcher(13, this))
        imageView.setOnClickListener { showPhotoOptions() }

        // A 17 dp inset is used only for the placeholder icon; a real photo is drawn with zero
        // padding so it fills the round frame.
        val padding = 17.dpToPx
        viewModel.imagePath.observe(viewLifecycleOwner) {
            if (it != null) {
                Glide.with(requireContext()).load(it).into(imageView)
                imageView.setContentPadding(0, 0, 0, 0)
            } else {
                Glide.with(requireContext()).load(R.drawable.ic_profile).into(imageView)
                imageView.setContentPadding(padding, padding, padding, padding)
            }
        }
    }
}
