package crop

import androidx.lifecycle.ViewModel

/**
 * The crop result screen's view model; it holds no state.
 */
class CropResultViewModel : ViewModel()
