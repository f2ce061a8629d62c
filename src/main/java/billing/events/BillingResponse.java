/*
 * Carries a billing outcome as an integer code plus a payload, which is either a billing result
 * object or a plain text message.
 */
package billing.events;

public class BillingResponse {
    public final int code;
    public final Object payload;

    public BillingResponse(com.android.billingclient.api.a_2 responseResult, int requestCode) {
        this.payload = responseResult;
        this.code = requestCode;
    }

    public BillingResponse(int code, String message) {
        this.code = code;
        this.payload = message;
    }
}
