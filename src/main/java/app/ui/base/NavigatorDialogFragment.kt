/*
 * Dialog base that takes MainActivity's fragment navigator on attach. Subclasses can use navigator
 * only after onAttach. A different host activity fails the cast.
 */
package app.ui.base

import android.content.Context
import androidx.fragment.app.DialogFragment
import app.navigation.FragmentNavigator
import net.zennorel.ui.main.MainActivity

abstract class NavigatorDialogFragment : DialogFragment() {

    protected lateinit var navigator: FragmentNavigator

    override fun onAttach(context: Context) {
        super.onAttach(context)
        navigator = (requireActivity() as MainActivity).fragmentNavigator
    }
}
