/*
 * Installs a toolbar as the activity's action bar with the title hidden and the up arrow shown,
 * and makes the arrow perform the activity's back action.
 */
package app.navigation

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class ToolbarController(val activity: AppCompatActivity) {

    fun setupToolbar(toolbar: Toolbar?): Unit = activity.run {

        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // The navigation icon acts as back.
        toolbar?.setNavigationOnClickListener { activity.onBackPressed() }
    }
}
