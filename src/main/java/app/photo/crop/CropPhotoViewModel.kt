/*
 * Saves the cropped bitmap through CropPhotoUseCase in viewModelScope and reports the saved path
 * as an Event in resultEvent; imagePathLiveData holds the source path the fragment loads.
 */
package app.photo.crop

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.Result
import imaging.CropPhotoUseCase
import app.util.Event
import kotlinx.coroutines.launch

class CropPhotoViewModel constructor(
    val cropPhotoUseCase: CropPhotoUseCase
) : ViewModel() {
    val imagePathLiveData = MutableLiveData<String>()
    val resultEvent = MutableLiveData<Event<String>>()


    fun onSetImageClicked(bitmap: Bitmap) {
        viewModelScope.launch {
            val result = cropPhotoUseCase.saveCroppedImage(bitmap)
            // Only a success posts a result; any other outcome is dropped silently, so the dialog
            // stays open.
            when (result) {
                is Result.Success -> {
                    resultEvent.postValue(Event(result.data))
                }

                else -> {}
            }
        }
    }
}
