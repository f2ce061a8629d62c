package app.account

import android.view.View
import app.util.showMessage

class LanguageClickListener(
    private val host: AccountFragment,
    private val opCode: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (opCode) {
            AccountFragment.DEFAULT_CODE -> {
                val languageSettings = host.viewModel.languageSettings
                val locale = languageSettings.localeProvider.currentLocale()
                languageSettings.localeChanger.changeLocale(locale)
            }
            else ->{
               val title = host.getString(R.string.logout_title)
               host.showMessage(title, host.getString(R.string.logout_message), { host.viewModel.logout() }, true)
            }
        }
    }


}
