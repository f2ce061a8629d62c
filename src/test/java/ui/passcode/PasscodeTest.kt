/*
 * Tests the passcode view models against the profile repository from ServiceLocator, whose token
 * holds the passcode as "pin:flag". In the first test, entering the same pin twice stores it with
 * the flag false, and the app's ACTION_PASSCODE_SET broadcast turns the flag true. The setup view
 * model then rejects a wrong pin and accepts the right one, which sets the flag back to false. In
 * the second test, with a passcode stored, one wrong pin yields the error with 2 and the right pin
 * clears the token.
 */
package ui.passcode

import android.content.Intent
import android.os.Looper
import app.di.ServiceLocator
import domain.passcode.GetPasscodeUseCase
import domain.passcode.PasscodeManager
import net.zennorel.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PasscodeTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val profileRepository = ServiceLocator.getProfileRepository(app)

    /**
     * Each call builds a new view model over the same shared repository, so state carries only
     * through the stored token.
     */
    private fun entry() = PasscodeEntryViewModel(GetPasscodeUseCase(profileRepository), PasscodeManager(profileRepository))

    @Test
    fun setPasscodeLocksOnTheAlarmAndTheRightPinUnlocks() {
        val setting = entry()
        setting.submitPin("1234")
        setting.submitPin("1234")
        assertEquals(PasscodeStateMatched, setting.state.value)
        assertEquals("1234:false", profileRepository.getToken())

        // setPackage makes the broadcast explicit to the app. Idling the main looper then lets the
        // receiver run before the token is read.
        app.sendBroadcast(Intent("net.zennorel.ACTION_PASSCODE_SET").setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1234:true", profileRepository.getToken())

        val dialog = PasscodeSetupViewModel(GetPasscodeUseCase(profileRepository), PasscodeManager(profileRepository))
        dialog.applyPasscode("9999")
        assertEquals(false, dialog.hasPasscode.value)
        dialog.applyPasscode("1234")
        assertEquals(true, dialog.hasPasscode.value)
        assertEquals("1234:false", profileRepository.getToken())
    }

    @Test
    fun aMismatchCountsDownAndTheRightPinRemovesThePasscode() {
        profileRepository.setToken("1234:false")
        val removal = entry()

        removal.submitPin("1111")
        assertEquals(PasscodeStateMatchError(2), removal.state.value)
        removal.submitPin("1234")

        assertEquals(null, profileRepository.getToken())
    }
}
