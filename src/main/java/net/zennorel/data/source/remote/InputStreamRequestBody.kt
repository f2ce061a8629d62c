package net.zennorel.data.source.remote

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.io.InputStream

/** A request body that reads its data from an [InputStream].  */
class InputStreamRequestBody(
    private val contentType: MediaType?,
    inputStream: InputStream?
) : RequestBody() {

    /**
     * A null stream is rejected when the body is built, so writeTo never sees one.
     */
    private val inputStream: InputStream =
        inputStream ?: throw NullPointerException("inputStream == null")

    override fun contentType() = contentType

    /**
     * The length is always reported as -1, meaning unknown length. A stream that only
     * reports what it has buffered can give a value from available() below its true size.
     */
    override fun contentLength() = -1L

    override fun writeTo(sink: BufferedSink) {
        // This reads the stream to the end, so the body can only be written once.
        val source = inputStream.source()
        sink.writeAll(source)
    }
}
