/*
 * Shows an information page that reuses the account policy layout and toolbar but sets its own
 * title. The layout is inflated in onCreateView. onViewCreated then fills in the title and sends
 * taps on the car container to a ClickActionDispatcher bound to this fragment.
 */
package app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.ui.base.BaseFragment
import app.click.ClickActionDispatcher
import net.zennorel.R

class InfoFragment : BaseFragment() {


    /**
     * Looked up through requireView, so calling this before onCreateView has returned throws.
     */
    override fun getToolbar(): Toolbar = requireView().findViewById(R.id.account_policy_toolbar)

    override fun shouldShowBottomNav(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        = inflater.inflate(R.layout.layout_account_policy, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.policy_title).text = getString(R.string.info_screen_title)

        view.findViewById<View>(R.id.car_container).setOnClickListener(ClickActionDispatcher(16, this))
    }



    companion object {
        const val DEFAULT_TAG = 0
    }
}
