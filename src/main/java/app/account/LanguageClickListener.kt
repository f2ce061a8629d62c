/*
 * Handles taps on one of two account rows, chosen by opCode. The default code calls
 * languageSettings on the host's view model, and any other code asks the user to confirm logout.
 */
package app.account

import android.view.View
import app.util.showMessage
import net.zennorel.R

class LanguageClickListener(
    private val host: AccountFragment,
    private val opCode: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (opCode) {
            AccountFragment.DEFAULT_CODE -> {
                // Opens the support conversation in the app's current language.
                host.viewModel.languageSettings()
            }
            else ->{
               val title = host.getString(R.string.logout_title)
               // Logout runs only from the callback handed to showMessage, never on the tap
               // itself.
               host.showMessage(title, host.getString(R.string.logout_message), { host.viewModel.logout() }, true)
            }
        }
    }


}
