/*
 * A dialog on a black background that inflates dialog_image_viewer and uses Glide to load the
 * image from the path or URL in its arguments; a tap anywhere on the root view dismisses it.
 */
package app.photo.crop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.ui.base.BaseDialogFragment
import com.bumptech.glide.Glide
import net.zennorel.R

/**
 * Shows a chat image full screen; a tap closes it. The image's path or URL comes under
 * [EXTRA_IMAGE_PATH].
 */
class CropDialogFragment : BaseDialogFragment() {

    override fun getBackgroundColorRes(): Int = android.R.color.black

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_image_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val image = view.findViewById<ImageView>(R.id.image_viewer)
        // requireArguments throws when the fragment was created without arguments; a missing key
        // passes null to load.
        Glide.with(this)
            .load(requireArguments().getString(EXTRA_IMAGE_PATH))
            .into(image)
        view.setOnClickListener { dismiss() }
    }

    companion object {
        const val EXTRA_IMAGE_PATH = "net.zennorel.extra.EXTRA_IMAGE_PATH"
    }
}
