/*
 * Forwards menu item selections from a MenuBuilder to the function held by the host's callback,
 * and returns false when no callback is set; mode changes are ignored.
 */
package app.dispatch2

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.a0_2

class MenuItemClickAdapter(val host: MenuHost) : MenuBuilder.Callback {

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val callback = host.callback

        if (callback != null) {
            // The listener wraps a Kotlin function that handles the click
            @Suppress("UNCHECKED_CAST")
            val handler = (callback as a0_2).b as (MenuItem) -> Boolean
            return handler(item)
        }
        return false
    }

    override fun onMenuModeChange(menu: MenuBuilder) = Unit
}
