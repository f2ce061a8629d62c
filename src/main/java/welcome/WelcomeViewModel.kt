package welcome

import androidx.lifecycle.ViewModel

/**
 * The welcome screen's view model; it holds no state.
 */
class WelcomeViewModel : ViewModel()
