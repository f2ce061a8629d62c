/*
 * Wraps one EasyImage instance. A fragment opens the camera or the gallery through it, then passes
 * its activity result to handleActivityResult, which hands the picked files to the given
 * callbacks. takeProfilePhoto turns a missing camera app into a string resource id instead of
 * letting the exception escape.
 */
package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.fragment.app.Fragment
import net.zennorel.R
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * The photo picker of the profile and chat screens, over EasyImage: the camera or the gallery, and
 * the picked files read back from the fragment's activity result.
 */
class ImageHelper(private val easyImage: EasyImage) {

    fun openCameraForImage(fragment: Fragment) = easyImage.openCameraForImage(fragment)

    fun openGallery(fragment: Fragment) = easyImage.openGallery(fragment)

    /**
     * Opens the camera for a profile photo; returns the string id of why it cannot, or 0.
     */
    fun takeProfilePhoto(fragment: Fragment): Int = try {
        easyImage.openCameraForImage(fragment)
        // Zero means the camera intent started, because no valid resource id is 0; any other value
        // is a string resource.
        0
    } catch (e: ActivityNotFoundException) {
        // Thrown when no app on the device can handle the camera intent.
        R.string.profile_no_camera
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, callbacks: EasyImage.Callbacks) =
        easyImage.handleActivityResult(requestCode, resultCode, data, activity, callbacks)

    /** Takes the profile photo; a nonzero result is the text to show instead. */
    fun permissionRationaleRes(fragment: Fragment): Int = takeProfilePhoto(fragment)
}
