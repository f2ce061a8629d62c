/*
 * A mutable boolean holder, false until set, with no synchronization.
 */
package app.extractor;

public final class MutableFlag {
    public boolean value;
}
