/*
 * Contract for a decoder: callers take an empty input buffer, fill it and queue it, take decoded
 * output buffers, and can flush or release the decoder.
 */
package decoder;

import androidx.media3.decoder.DecoderException;

import media.DecoderInputBuffer2;

public interface Decoder<I, O, E extends DecoderException> {
    O dequeueOutputBuffer() throws E;

    I dequeueInputBuffer() throws E;

    void flush();

    void queueInputBuffer(DecoderInputBuffer2 inputBuffer) throws DecoderException;

    void release();
}
