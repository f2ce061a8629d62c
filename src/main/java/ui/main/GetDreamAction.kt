/*
 * Requests a dream by its id and ignores the returned result.
 */
package ui.main

internal class GetDreamAction(private val viewModel: MainViewModel, private val dreamId: Int) {

    suspend fun run() {
        viewModel.getDreamUseCase.getDream(dreamId)
    }
}
