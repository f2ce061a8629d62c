/*
 * Passes each slider value on unchanged to the fragment's playback controller.
 */
package net.zennorel.ui.chat

class SliderValueCallback(private val fragment: ChatFragment) : Function1<Float, Unit> {
    override fun invoke(value: Float) {
        fragment.playbackController.setSliderValue(value)
    }
}
