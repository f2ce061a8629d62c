/*
 * A share state carrying a file whose content is to be shared.
 */
package app.tvshow.player

import java.io.File

data class ShareFileState constructor(val file: File) : ShareState() {
    override fun toString(): String = "ShareState(file=$file)"
}
