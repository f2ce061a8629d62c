/*
 * Callable that replaces the current screen with the SMS confirmation screen and adds it to the
 * back stack.
 */
package app.phone

import app.auth.LoginData
import smsverify.ConfirmSmsFragment

class OpenVerificationAction(
    private val fragment: PhoneEntryFragment
) : (LoginData) -> Unit {

    override fun invoke(loginData: LoginData) {
        fragment.navigator().replaceFragment(
            fragment = ConfirmSmsFragment.newInstance(
                loginData.registeredPhone!!,
                loginData.isNewUser,
                loginData.userUuid
            ),
            addToBackStack = true
        )
    }
}
