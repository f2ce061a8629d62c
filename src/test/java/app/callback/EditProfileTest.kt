/*
 * Runs the profile editor from start to finish with native graphics, so real bitmaps can be
 * encoded, cropped and decoded. openEditor and saveAndReturn are the two halves of each edit. The
 * first opens the editor from the account screen and waits until it holds the current nickname.
 * The second waits for the save button, taps it and waits to be back on the account screen. The
 * test feeds a generated PNG in as the gallery result, crops it, saves a new nickname and email,
 * reads the uploaded avatar back from its URL to check it is square, and finally deletes the
 * photo.
 */
package app.callback

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.account.AccountFragment
import app.di.Result
import app.di.ServiceLocator
import app.photo.crop.CropPhotoFragment
import java.io.File
import kotlinx.coroutines.runBlocking
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.tab
import net.zennorel.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** Editing the profile: a photo picked, cropped and uploaded with a new nickname and e-mail, then the photo removed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditProfileTest {

    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * Assumes a fragment is shown, and throws if none is.
     */
    private fun MainActivity.screen() = fragmentNavigator.getCurrentFragment()!!

    private fun MainActivity.openEditor(): AvatarFragment {
        screen().requireView().findViewById<View>(R.id.edit_button_card).performClick()
        // Waits until the loaded profile's nickname is in the field before handing the editor
        // back.
        assertTrue(idleUntil { (screen() as? AvatarFragment)?.textNicknameInput?.text?.isNotEmpty() == true })
        return screen() as AvatarFragment
    }

    private fun saveAndReturn(activity: MainActivity, editor: AvatarFragment) {
        // Waits for the save button to become visible before tapping it.
        assertTrue(idleUntil { editor.requireView().findViewById<View>(R.id.save_btn).visibility == View.VISIBLE })
        editor.requireView().findViewById<View>(R.id.save_btn).performClick()
        assertTrue(idleUntil(20) { activity.fragmentNavigator.getCurrentFragment() is AccountFragment })
    }

    @Test
    fun aPickedPhotoIsCroppedAndUploadedWithTheNewNameAndEmailThenRemoved() {
        signUpWithProfile(app, server, "600123456")
        val activity = startApp()
        activity.tab<AccountFragment>(R.id.destinationAccount)
        assertTrue(idleUntil { activity.findViewById<TextView>(R.id.profile_display_name)?.text == "Ana" })

        // The gallery answers with a photo of the device's
        val photo = File(app.filesDir, "beach.png")
        // A 400 by 300 image, which is not square, so a square upload shows the crop ran.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, photo.outputStream())
        var editor = activity.openEditor()
        editor.requireView().findViewById<View>(R.id.empty_avatar).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.option_choose_photo).performClick()
        // Takes the picker intent the editor started and answers it as a gallery would, with the
        // file's URI.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // The crop: the photo under the circle, then "select"
        val tag = CropPhotoFragment::class.java.canonicalName
        // The crop fragment is found under its class's canonical name used as the tag.
        assertTrue(idleUntil { (activity.supportFragmentManager.findFragmentByTag(tag) as? CropPhotoFragment)?.cutterImageView?.drawable != null })
        val crop = activity.supportFragmentManager.findFragmentByTag(tag) as CropPhotoFragment
        crop.requireView().findViewById<View>(R.id.tvSelect).performClick()
        // The crop fragment is gone once the selection has been taken.
        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentByTag(tag) == null })

        editor.textNicknameInput.setText("Ana Maria")
        editor.textEmailInput.setText("ana@example.com")
        saveAndReturn(activity, editor)
        assertTrue(idleUntil { activity.findViewById<TextView>(R.id.profile_display_name)?.text == "Ana Maria" })
        assertEquals("ana@example.com", activity.findViewById<TextView>(R.id.profile_display_email).text)
        // Reads the profile from the repository rather than the screen, to get the URL the upload
        // produced.
        val uploaded = runBlocking { (ServiceLocator.getUserProfileRepository(app).getCurrentProfile() as Result.Success).data.avatarUrl }!!
        // The uploaded photo is the crop: a square
        val avatar = android.graphics.BitmapFactory.decodeStream(java.net.URL(uploaded).openStream())
        // The source was 400 by 300, so equal sides show that the cropped image was the one
        // uploaded.
        assertEquals(avatar.width, avatar.height)

        // The photo removed
        editor = activity.openEditor()
        editor.requireView().findViewById<View>(R.id.image_avatar).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.option_delete_photo).performClick()
        saveAndReturn(activity, editor)
        // After removal, the profile has no avatar URL.
        assertNull(runBlocking { (ServiceLocator.getUserProfileRepository(app).getCurrentProfile() as Result.Success).data.avatarUrl })
        assertTrue(idleUntil { activity.findViewById<View>(R.id.profile_text_active)?.visibility == View.VISIBLE })
    }

    companion object {
        private val server = StandInServer()

        // Before App starts, so that ServiceLocator builds its clients for the stand-in
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
