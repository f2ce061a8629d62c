/*
 * Runs decoding on a dedicated thread that is fed from fixed pools of input and output buffers.
 * The caller takes one input buffer with dequeueInputBuffer, fills it, and hands it back with
 * queueInputBuffer. The thread pairs each queued input with a free output buffer, calls the
 * subclass's decode, and queues the result for dequeueOutputBuffer. Decoded buffers return to the
 * pool through releaseOutputBuffer. A single lock guards all shared state. Only the decode thread
 * waits on that lock, so one notify is enough to wake it. A decode error is stored and rethrown
 * from the caller-facing methods.
 */
package decoder;

import androidx.media3.decoder.DecoderException;
import androidx.media3.decoder.DecoderInputBuffer;

import java.util.ArrayDeque;

import media.DecoderInputBuffer2;

public abstract class SimpleDecoder<I extends DecoderInputBuffer, O extends OutputBuffer, E extends DecoderException> implements Decoder {
    /**
     * Used as a stack: slots 0 to availableInputBufferCount - 1 hold free buffers, and the top one
     * is handed out first.
     */
    public final I[] availableInputBuffers;
    public int availableInputBufferCount;
    public final O[] availableOutputBuffers;
    public int availableOutputBufferCount;
    public final Thread decodeThread;
    /**
     * Set by the decode thread when decoding fails. While it is non-null, each dequeue or queue
     * call throws it.
     */
    public E exception;
    /**
     * The single input buffer currently lent to the caller, or null if none is out.
     */
    public I inputBuffer;
    public boolean released;
    public final Object lock = new Object();
    public final ArrayDeque<I> queuedInputBuffers = new ArrayDeque<>();
    public final ArrayDeque<O> queuedOutputBuffers = new ArrayDeque<>();
    /**
     * Tells the next decode call to reset. It also lets an in-flight decode know that a flush
     * happened while it ran.
     */
    public boolean flushed;

    /**
     * createInputBuffer and createOutputBuffer run inside this constructor, before any subclass
     * field initialisers have run. Implementations therefore must not depend on their own instance
     * fields.
     */
    public SimpleDecoder(I[] inputBuffers, O[] outputBuffers) {
        this.availableInputBuffers = inputBuffers;
        this.availableInputBufferCount = inputBuffers.length;
        for (int i = 0; i < this.availableInputBufferCount; i++) {
            this.availableInputBuffers[i] = createInputBuffer();
        }
        this.availableOutputBuffers = outputBuffers;
        this.availableOutputBufferCount = outputBuffers.length;
        for (int i = 0; i < this.availableOutputBufferCount; i++) {
            this.availableOutputBuffers[i] = createOutputBuffer();
        }
        Thread thread = new Thread("ExoPlayer:SimpleDecoder") {
            @Override
            public final void run() {
                try {
                    while (SimpleDecoder.this.decodeBuffer()) {
                        // Keeps decoding until released or an error is stored.
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the decode thread with an unchecked exception instead of a
                    // quiet exit.
                    throw new IllegalStateException(e);
                }
            }
        };
        this.decodeThread = thread;
        thread.start();
    }

    @Override
    public final void release() {
        synchronized (this.lock) {
            // decodeBuffer checks released before it looks for work. The woken thread therefore
            // exits even when input is still queued.
            this.released = true;
            this.lock.notify();
        }
        try {
            this.decodeThread.join();
        } catch (InterruptedException e) {
            // If the join is interrupted, the interrupt status is restored and release returns
            // without waiting for the thread to finish.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public final Object dequeueInputBuffer() throws DecoderException {
        I buffer = null;
        synchronized (this.lock) {
            E exception = this.exception;
            if (exception != null) {
                throw exception;
            }
            io.sentry.config.b_2.y(this.inputBuffer == null);
            // Example: with 3 free buffers, the one at index 2 is returned and the count drops to
            // 2. With 0 free buffers, null is returned and inputBuffer stays null.
            int count = this.availableInputBufferCount;
            if (count != 0) {
                I[] buffers = this.availableInputBuffers;
                int index = count - 1;
                this.availableInputBufferCount = index;
                buffer = buffers[index];
            }
            this.inputBuffer = buffer;
        }
        return buffer;
    }

    @Override
    public final void queueInputBuffer(DecoderInputBuffer2 inputBuffer) throws DecoderException {
        // The parameter is cast to the subclass's input type without any check.
        queueInputBufferChecked((I) inputBuffer);
    }

    @Override
    public final void flush() {
        synchronized (this.lock) {
            // The decode thread reads and clears this flag when it takes its next buffer. If it is
            // already decoding, it sees the flag afterwards and drops that output.
            this.flushed = true;
            I buffer = this.inputBuffer;
            if (buffer != null) {
                buffer.k();
                I[] buffers = this.availableInputBuffers;
                int count = this.availableInputBufferCount;
                this.availableInputBufferCount = count + 1;
                buffers[count] = buffer;
                this.inputBuffer = null;
            }
            while (!this.queuedInputBuffers.isEmpty()) {
                I queuedBuffer = this.queuedInputBuffers.removeFirst();
                queuedBuffer.k();
                I[] buffers = this.availableInputBuffers;
                int count = this.availableInputBufferCount;
                this.availableInputBufferCount = count + 1;
                buffers[count] = queuedBuffer;
            }
            while (!this.queuedOutputBuffers.isEmpty()) {
                // Decoded but undelivered outputs are passed to their own release method, not back
                // into the free pool.
                this.queuedOutputBuffers.removeFirst().release();
            }
        }
    }

    public final boolean decodeBuffer() throws InterruptedException {
        I inputBuffer;
        O outputBuffer;
        boolean wasFlushed;
        synchronized (this.lock) {
            // The thread waits for both a queued input and a free output buffer, or for release.
            while (!this.released && (this.queuedInputBuffers.isEmpty() || this.availableOutputBufferCount <= 0)) {
                this.lock.wait();
            }
            if (this.released) {
                return false;
            }
            inputBuffer = this.queuedInputBuffers.removeFirst();
            O[] outputBuffers = this.availableOutputBuffers;
            int index = this.availableOutputBufferCount - 1;
            this.availableOutputBufferCount = index;
            outputBuffer = outputBuffers[index];
            // The flag is taken and cleared under the lock, so exactly one decode call receives
            // reset = true after each flush.
            wasFlushed = this.flushed;
            this.flushed = false;
        }
        // An input with flag 4 is not decoded. Its output buffer just gets flag 4 and no
        // timestamp.
        if (inputBuffer.j(4)) {
            outputBuffer.addFlag(4);
        } else {
            outputBuffer.timeUs = inputBuffer.f;
            synchronized (this.lock) {
            }
            if (inputBuffer.j(Integer.MIN_VALUE)) {
                outputBuffer.addFlag(Integer.MIN_VALUE);
            }
            if (inputBuffer.j(134217728)) {
                outputBuffer.addFlag(134217728);
            }
            E exception;
            try {
                // RuntimeException and OutOfMemoryError are turned into the subclass's exception
                // type, so every failure ends up in the same stored field.
                exception = decode(inputBuffer, outputBuffer, wasFlushed);
            } catch (RuntimeException e) {
                exception = createUnexpectedDecodeException(e);
            } catch (OutOfMemoryError e) {
                exception = createUnexpectedDecodeException(e);
            }
            if (exception != null) {
                synchronized (this.lock) {
                    this.exception = exception;
                }
                // Returning false stops the decode loop. Later caller calls then throw the stored
                // exception.
                return false;
            }
        }
        synchronized (this.lock) {
            // Set again only if flush ran during this decode, and it stays set so the following
            // decode also resets.
            if (this.flushed) {
                outputBuffer.release();
            } else {
                if (!outputBuffer.hasFlag(4)) {
                    synchronized (this.lock) {
                    }
                }
                // Outputs carrying the Integer.MIN_VALUE flag are released instead of being
                // delivered.
                if (outputBuffer.hasFlag(Integer.MIN_VALUE)) {
                    outputBuffer.release();
                } else {
                    this.queuedOutputBuffers.addLast(outputBuffer);
                }
            }
            // Whatever happened to the output, the input buffer always goes back to the free pool.
            inputBuffer.k();
            I[] inputBuffers = this.availableInputBuffers;
            int count = this.availableInputBufferCount;
            this.availableInputBufferCount = count + 1;
            inputBuffers[count] = inputBuffer;
        }
        return true;
    }

    @Override
    public final O dequeueOutputBuffer() throws E {
        synchronized (this.lock) {
            E exception = this.exception;
            if (exception != null) {
                throw exception;
            }
            if (this.queuedOutputBuffers.isEmpty()) {
                // A null return means nothing is decoded yet. It does not signal an error.
                return null;
            }
            return this.queuedOutputBuffers.removeFirst();
        }
    }

    public abstract I createInputBuffer();

    public abstract O createOutputBuffer();

    public abstract E decode(I inputBuffer, O outputBuffer, boolean reset);

    public abstract E createUnexpectedDecodeException(Throwable throwable);

    public final void releaseOutputBuffer(O outputBuffer) {
        synchronized (this.lock) {
            outputBuffer.clear();
            O[] outputBuffers = this.availableOutputBuffers;
            int count = this.availableOutputBufferCount;
            this.availableOutputBufferCount = count + 1;
            outputBuffers[count] = outputBuffer;
            // After the push the count is always positive, so this wakes the decode thread
            // whenever queued input was waiting only for an output buffer.
            if (!this.queuedInputBuffers.isEmpty() && this.availableOutputBufferCount > 0) {
                this.lock.notify();
            }
        }
    }

    public final void queueInputBufferChecked(I buffer) throws E {
        synchronized (this.lock) {
            E exception = this.exception;
            if (exception != null) {
                throw exception;
            }
            io.sentry.config.b_2.m(buffer == this.inputBuffer);
            // The buffer goes to the back of the FIFO, so buffers are decoded in the order they
            // were queued.
            this.queuedInputBuffers.addLast(buffer);
            if (!this.queuedInputBuffers.isEmpty() && this.availableOutputBufferCount > 0) {
                this.lock.notify();
            }
            // Clearing the lent buffer lets the next dequeueInputBuffer hand out another one.
            this.inputBuffer = null;
        }
    }
}
