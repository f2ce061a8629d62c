/*
 * Abstract read-only view of a pack: its name, version code and path.
 */
package app.extractor;

public abstract class PackInfo {
    static {
        new PurchaseStatus(1, null, null);
    }

    public abstract String getName();

    public abstract int getVersionCode();

    public abstract String getPath();
}
