/*
 * Callback that hands a received image path to the navigator's crop screen.
 */
package app.callback

internal class ImagePathHandler(private val owner: AvatarFragment) : Function1<String, Unit> {
    override fun invoke(path: String) {
        owner.navigator().showImageCrop(owner, path)
    }
}
