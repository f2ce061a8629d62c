package app.helpers

import android.net.Uri
import androidx.fragment.app.Fragment
import extensions.MessageUtils

/** Downloads the uri into the public downloads folder under fileName. */
fun Uri.download(fragment: Fragment, fileName: String) = MessageUtils.startDownload(this, fragment, fileName)

/** Offers the uri to the apps that take mimeType. */
fun Uri.share(fragment: Fragment, mimeType: String) = MessageUtils.openUri(this, fragment, mimeType)
