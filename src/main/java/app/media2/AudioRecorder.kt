/*
 * Holds an Android context and a MediaRecorder reference that starts out null.
 */
package app.media2

import android.content.Context
import android.media.MediaRecorder

class AudioRecorder(val context: Context) {
    var recorder: MediaRecorder? = null
}
