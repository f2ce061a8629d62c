/*
 * Keeps an integer bitmask that subclasses set and test bit by bit.
 */
package decoder;

public abstract class BufferFlags {

    public int flags;

    public final void addFlag(int flag) {
        flags = flag | flags;
    }

    public final boolean hasFlag(int flag) {
        // True only when every bit of the argument is set. For example, with flags 5, hasFlag(4)
        // is true and hasFlag(6) is false.
        return (flag & flags) == flag;
    }
}
