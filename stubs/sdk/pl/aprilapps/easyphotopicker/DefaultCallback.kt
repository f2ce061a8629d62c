// Stand-in for EasyImage's DefaultCallback (see EasyImage.kt): errors and cancels are ignored.
package pl.aprilapps.easyphotopicker

abstract class DefaultCallback : EasyImage.Callbacks {
    override fun onImagePickerError(error: Throwable, source: MediaSource) {}

    override fun onCanceled(source: MediaSource) {}
}
