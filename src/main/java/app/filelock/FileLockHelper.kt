/*
 * Serializes work on a named resource across threads and, optionally, processes. Every helper
 * built with the same name shares one ReentrantLock, and acquire(true) also takes an OS lock on
 * the name plus ".lck" file in dir. The same thread must call acquire and then release, because a
 * ReentrantLock belongs to the thread that locked it; release closes any channel, which frees the
 * file lock, and then unlocks.
 */
package app.filelock

import app.helpers.ConstantMappers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class FileLockHelper(name: String, dir: File?, val shared: Boolean) {
    companion object {
        // One in-process lock per name, shared by all helpers
        val locks = hashMapOf<String, Lock>()
    }
    val lockFile = dir?.let { File(it, ConstantMappers.concatPair(name, ".lck")) }
    /**
     * The map is a plain HashMap, so lookup and insert happen under its monitor so that two
     * helpers with the same name always get the same lock.
     */
    val lock = synchronized(locks) { locks.getOrPut(name) { ReentrantLock() } }
    var channel: FileChannel? = null
    fun acquire(file: Boolean) {
        // The in-process lock comes first because Java file locks are held for the whole JVM and
        // do not separate threads in one process.
        lock.lock()
        if (file) {
            // Also lock the .lck file; on failure the channel stays null
            try {
                (lockFile ?: throw IOException("No lock directory was provided.")).also {
                    it.parentFile?.mkdirs()
                    val lockChannel = FileOutputStream(it).channel
                    // FileChannel.lock() blocks until an exclusive lock on the whole file is
                    // granted.
                    lockChannel.lock()
                    channel = lockChannel
                }
            } catch (exception: IOException) {
                channel = null
            }
        }
    }
    fun release() {
        try {
            channel?.close()
        } catch (exception: IOException) {

        }
        lock.unlock()
    }
}
