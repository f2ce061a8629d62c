/*
 * A concrete OutputBuffer with no fields or behaviour of its own beyond its release method.
 */
package decoder;

public final class EmptyOutputBuffer extends OutputBuffer {
    @Override
    public final void release() {
        throw null;
    }
}
