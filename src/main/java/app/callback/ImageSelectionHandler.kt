package app.callback

class ImageSelectionHandler(private val fragment: ProfileEditFragment) : (String) -> Unit {

    /**
     * Opens the crop dialog for the selected image through the fragment's navigator.
     */
    override fun invoke(imagePath: String) {
        fragment.navigator().showImageCrop(fragment, imagePath)
    }
}
