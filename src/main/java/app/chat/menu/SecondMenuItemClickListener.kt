/*
 * Adapts a MenuItem click lambda to Android's MenuItem.OnMenuItemClickListener interface.
 */
package app.chat.menu

import android.view.MenuItem

class SecondMenuItemClickListener(
    private val listener: (MenuItem) -> Boolean
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean = listener(item)
}
