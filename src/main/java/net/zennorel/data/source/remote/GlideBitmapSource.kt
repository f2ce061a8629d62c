/*
 * Loads a URL into a Bitmap through Glide and hands the outcome to a suspending caller as a
 * Result. loadBitmap suspends, submits the request with a listener that holds the continuation,
 * and the listener resumes that continuation with either success or failure.
 */
package net.zennorel.data.source.remote

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.di.Result

class GlideBitmapSource(private val context: Context) {

    suspend fun loadBitmap(url: String) = suspendCancellableCoroutine<Result<Bitmap>> {
        val request =
            Glide.with(context).asBitmap().load(url).listener(BitmapLoadListener(it))
        request.submit()
    }

    private class BitmapLoadListener(private val continuation: CancellableContinuation<Result<Bitmap>>) : RequestListener<Bitmap> {
        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            continuation.resume(Result.Success(resource))
            // Returning false lets Glide still deliver the bitmap to the request's target.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // Wraps the GlideException's cause, which may be null, in a new Exception.
            continuation.resume(Result.failure(Exception(e?.cause)))
            return false
        }

    }
}
