package app.callback

class ImageSelectionHandler(private val fragment: ProfileEditFragment) : (String) -> Unit {

    /**
     * Opens a preview of the selected image through the fragment's navigator.
     */
    override fun invoke(imagePath: String) {
        fragment.navigator().openImagePreview(fragment, imagePath)
    }
}
