/*
 * Turns billing broadcast action strings into F1_2 values and builds the billing log messages
 * x1_2, A1_2 and I1_2. Each builder method takes a fresh i0_2 from the message's static factory,
 * calls f() before every field write made through the builder's b field, and then returns c() cast
 * to the message type. Any exception during building is caught and the method returns null, so
 * callers can receive null.
 */
package billing.events;

import android.util.Log;

import com.google.android.gms.internal.play_billing.A1_2;
import com.google.android.gms.internal.play_billing.D1_2;
import com.google.android.gms.internal.play_billing.F1_2;
import com.google.android.gms.internal.play_billing.I1_2;
import com.google.android.gms.internal.play_billing.i0_2;
import com.google.android.gms.internal.play_billing.x1_2;

public final class BillingLogFactory {
    public static final int UNSPECIFIED = 0;

    static {
        // Loads the broadcast action map together with this class.
        com.google.android.gms.internal.play_billing.s_2 actionMap = BroadcastActions.BROADCAST_ACTION_MAP;
    }

    /**
     * An action that is not one of the table's three keys falls back to
     * F1_2.BROADCAST_ACTION_UNSPECIFIED rather than null.
     */
    public static F1_2 fromAction(String action) {
        Object value = BroadcastActions.BROADCAST_ACTION_MAP.get(action);
        return (F1_2) (value != null ? value : F1_2.BROADCAST_ACTION_UNSPECIFIED);
    }

    /**
     * Copies result.a, result.b and purchaseType into a nested D1_2, then puts that inside an x1_2
     * along with responseCode. For example, BillingTask kind 0 passes 24, 6 and b_2.i, which gives
     * a D1_2 holding b_2.i's a and b and the value 24, wrapped with response code 6.
     */
    public static x1_2 buildPurchaseEvent(int purchaseType, int responseCode, com.android.billingclient.api.a_2 result) {
        try {
            i0_2 logProto = x1_2.t();

            i0_2 purchaseLog = D1_2.s();
            int b2 = result.a;
            purchaseLog.f();
            D1_2.p((D1_2) purchaseLog.b, b2);

            String str = result.b;
            purchaseLog.f();
            D1_2.q((D1_2) purchaseLog.b, str);

            purchaseLog.f();
            D1_2.r((D1_2) purchaseLog.b, purchaseType);

            D1_2 pLog = (D1_2) purchaseLog.c();

            logProto.f();
            x1_2.q((x1_2) logProto.b, pLog);

            logProto.f();
            x1_2.s((x1_2) logProto.b, responseCode);

            return (x1_2) logProto.c();
        } catch (Exception e) {
            int loggingState = com.google.android.gms.internal.play_billing.v_2.a;
            Log.isLoggable("BillingLogger", 5);
        }
        return null;
    }

    /**
     * Builds an A1_2 whose only field is the given status, or returns null if building throws.
     */
    public static A1_2 buildStatusEvent(int status) {
        try {
            i0_2 statusLog = A1_2.r();
            statusLog.f();
            A1_2.q((A1_2) statusLog.b, status);
            return (A1_2) statusLog.c();
        } catch (Exception e) {
            int loggingState = com.google.android.gms.internal.play_billing.v_2.a;
            Log.isLoggable("BillingLogger", 5);
        }
        return null;
    }

    public static I1_2 buildSetupEvent(com.google.android.gms.internal.play_billing.n_2 setupResult) {
        try {
            i0_2 trackData = I1_2.w();
            trackData.f();
            // The first field is always set to the fixed value 3, whatever setupResult holds.
            I1_2.v((I1_2) trackData.b, 3);
            trackData.f();
            I1_2.u((I1_2) trackData.b, setupResult);
            return (I1_2) trackData.c();
        } catch (Exception e) {
            int loggingState = com.google.android.gms.internal.play_billing.v_2.a;
            Log.isLoggable("BillingLogger", 5);
        }
        return null;
    }
}
