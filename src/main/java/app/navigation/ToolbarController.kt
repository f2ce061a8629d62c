package app.navigation

import androidx.appcompat.widget.Toolbar
import i.c_2

class ToolbarController(val activity: c_2) {

    /**
     * Installs the toolbar as the activity's action bar; a null toolbar clears it and sets no
     * listener.
     */
    fun setupToolbar(toolbar: Toolbar?): Unit = activity.run {

        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            p()
            n(true)
            o()
        }

        // The navigation icon acts as back.
        toolbar?.setNavigationOnClickListener { activity.onBackPressed() }
    }
}
