/*
 * Records packs by name with a starting value of 0.0; registering a name again resets it.
 */
package app.extractor;

import java.util.HashMap;

public final class PackStatusMap {
    public final HashMap entries = new HashMap();

    public final synchronized void registerPack(String packName) {
        this.entries.put(packName, 0.0d);
    }
}
