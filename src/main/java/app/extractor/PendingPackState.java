/*
 * Holds a pack's status, total bytes and name alongside the code and message kept by
 * PurchaseSlotsRequest; all fields are final once constructed.
 */
package app.extractor;

import billing.events.PurchaseSlotsRequest;

public final class PendingPackState extends PurchaseSlotsRequest {

    public final int status;
    public final long totalBytes;
    public final String packName;

    public PendingPackState(int code, String message, int status, long totalBytes, String packName) {
        super(code, message);
        this.status = status;
        this.totalBytes = totalBytes;
        this.packName = packName;
    }

}
