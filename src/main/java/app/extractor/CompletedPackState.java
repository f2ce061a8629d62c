/*
 * Immutable result that carries a status, a total byte count and a pack name on top of the code
 * and message kept by its PurchaseSlotsRequest base.
 */
package app.extractor;

import billing.events.PurchaseSlotsRequest;

public final class CompletedPackState extends PurchaseSlotsRequest {
    public final int status;

    public final long totalBytes;

    public final String packName;


    public CompletedPackState(int code, String message, int status, long totalBytes, String packName) {
        super(code, message);

        this.status = status;
        this.totalBytes = totalBytes;

        this.packName = packName;
    }
}
