/*
 * An output buffer that carries inherited flags and a timestamp in microseconds. clear zeroes
 * both, and each subclass defines release.
 */
package decoder;

public abstract class OutputBuffer extends BufferFlags {

    public long timeUs;

    public interface OutputBufferListener<S extends OutputBuffer> {
    }

    public void clear() {
        flags = 0;
        this.timeUs = 0L;
    }

    public abstract void release();
}
