/*
 * A unit of session work whose result runLocked returns while holding the store lock.
 */
package app.extractor;

public interface SessionTask {
    Object run();
}
