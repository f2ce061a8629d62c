/*
 * Holds the fixed table that BillingLogFactory.fromAction uses to map billing broadcast action
 * strings to F1_2 values.
 */
package billing.events;

import com.google.android.gms.internal.play_billing.F1_2;
import com.google.android.gms.internal.play_billing.s_2;

public interface BroadcastActions {
    /**
     * The count 3 matches the flat array, which alternates each action string with its F1_2
     * constant.
     */
    public static final s_2 BROADCAST_ACTION_MAP =
            s_2.a(
                    3,
                    new Object[] {
                        "com.android.vending.billing.PURCHASES_UPDATED",
                        F1_2.PURCHASES_UPDATED_ACTION,
                        "com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED",
                        F1_2.LOCAL_PURCHASES_UPDATED_ACTION,
                        "com.android.vending.billing.ALTERNATIVE_BILLING",
                        F1_2.ALTERNATIVE_BILLING_ACTION
                    },
                    null);
}
