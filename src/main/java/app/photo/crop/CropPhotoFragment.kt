/*
 * Shows a dialog where the user positions a photo under a crop cutter, then returns the saved
 * crop's path to the caller through the fragment result API. The path argument is loaded with
 * Glide into CutterImageView via CutterImageTarget. Tapping select takes the view's bitmap and
 * hands it to CropPhotoViewModel. Its resultEvent carries the saved path back, and the fragment
 * then publishes it under the request key given to create and dismisses itself.
 */
package app.photo.crop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import app.birthdata.BirthInputTouchListener
import app.ui.base.BaseDialogFragment
import extensions.viewModelFactory
import com.bumptech.glide.Glide
import net.zennorel.R
import net.zennorel.ui.view.CutterImageView

class CropPhotoFragment : BaseDialogFragment() {
    val viewModel: CropPhotoViewModel by viewModels { viewModelFactory() }
    lateinit var cutterImageView: CutterImageView

    override fun getBackgroundColorRes(): Int = android.R.color.transparent

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_crop_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cutterImageView = view.findViewById(R.id.civCutter)
        // Drag and pinch move the photo under the crop circle.
        cutterImageView.setOnTouchListener(BirthInputTouchListener(1, cutterImageView))

        view.findViewById<View>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        view.findViewById<View>(R.id.tvSelect).setOnClickListener {
            // getBitmapFromView may return null; then the tap does nothing and the dialog stays
            // open.
            cutterImageView.getBitmapFromView()?.let {
                viewModel.onSetImageClicked(it)
            }
        }
        viewModel.imagePathLiveData.observe(viewLifecycleOwner) { path ->
            Glide.with(this)
                .asBitmap()
                .load(path)
                .into(CutterImageTarget(this, cutterImageView))
        }

        viewModel.resultEvent.observe(viewLifecycleOwner) { event ->
            event.handle { imagePath ->
                setFragmentResult(
                    requireArguments().getString(ARG_REQUEST_KEY)!!,
                    bundleOf(KEY_IMAGE to imagePath)
                )
                dismiss()
            }
        }

        // Runs on every view creation, so the use case path and the displayed image are set again
        // from the arguments each time the view is rebuilt.
        val imagePath = requireArguments().getString(ARG_IMAGE_PATH, "")
        viewModel.cropPhotoUseCase.imagePath = imagePath
        viewModel.imagePathLiveData.postValue(imagePath)
    }

    companion object Factory {
        const val ARG_IMAGE_PATH = "ARG_IMAGE_PATH"
        const val ARG_REQUEST_KEY = "ARG_REQUEST_KEY"
        const val KEY_IMAGE = "KEY_IMAGE"

        fun create(requestKey: String, path: String) = CropPhotoFragment().apply {
            arguments = bundleOf(ARG_REQUEST_KEY to requestKey, ARG_IMAGE_PATH to path)
        }
    }
}
