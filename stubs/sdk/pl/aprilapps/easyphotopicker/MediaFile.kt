// Stand-in for EasyImage's MediaFile (see EasyImage.kt): a picked image and its file.
package pl.aprilapps.easyphotopicker

import android.net.Uri
import java.io.File

class MediaFile(val uri: Uri, val file: File)
