package app.callback

import ui.main.FilterType
import ui.main.MainViewModel

class CategoryResetAction(private val viewModel: ProfileEditFragment) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        (viewModel.imageViewModel.value as MainViewModel).startScreen = FilterType.CATEGORIES
        viewModel.navigator().openStartScreen()
    }
}
