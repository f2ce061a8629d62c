/*
 * Holds a FileManager and a recording file path. The path property reads and writes the same
 * filePath field.
 */
package app.media2

import storage.FileManager

class RecordingSession(val fileManager: FileManager) {
    var filePath: String? = null
    var path: String?
        get() = filePath
        set(value) { filePath = value }
}
