/*
 * Points the start screen at categories before asking the fragment's navigator to open it.
 */
package app.callback

import ui.main.StartScreen
import ui.main.MainViewModel

class CategoryResetAction(private val viewModel: ProfileEditFragment) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        viewModel.imageViewModel.startScreen = StartScreen.CATEGORIES
        viewModel.navigator().openStartScreen()
    }
}
